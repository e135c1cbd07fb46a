/*
 * Builds one layer of page elements: a light gray container holds a full-size RelativeLayout, and
 * each audio, video, info block, slide show, map, HTML block, text block and layer button of the
 * layer is added to it as its own element view. Lists that are null are skipped, and each element
 * is sized and placed by createLayoutParams from its coordinates for the current orientation.
 * Later children draw over earlier ones, so the loop order sets the stacking and layer buttons end
 * up on top. The layer's visibility flag decides whether the container starts visible or gone.
 */
package net.lanlemex.viewer.ui.journal.elements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.List;

import net.lanlemex.viewer.data.model.journal.Audio;
import net.lanlemex.viewer.data.model.journal.FormattedTextBlock;
import net.lanlemex.viewer.data.model.journal.HtmlBlock;
import net.lanlemex.viewer.data.model.journal.InfoBlock;
import net.lanlemex.viewer.data.model.journal.JournalMap;
import net.lanlemex.viewer.data.model.journal.Layer;
import net.lanlemex.viewer.data.model.journal.LayerButton;
import net.lanlemex.viewer.data.model.journal.PageObject;
import net.lanlemex.viewer.data.model.journal.SlideShow;
import net.lanlemex.viewer.data.model.journal.Video;
import net.lanlemex.viewer.ui.journal.elements.htmlblock.HtmlBlockView;
import net.lanlemex.viewer.ui.journal.elements.journalmap.JournalMapView;
import net.lanlemex.viewer.ui.journal.elements.slideshow.SlideShowView;
import net.lanlemex.viewer.ui.journal.elements.video.VideoPlayerView;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Scale;
import net.lanlemex.viewer.utils.DeviceUtils;

@SuppressLint("ViewConstructor")
public class LayerView extends PageElementView {
    public boolean fullScreen;

    /**
     * scale and is2PPSMode go only to info blocks, and savedInstanceState only to videos and maps.
     */
    public LayerView(Context context, String journalPath, Layer layer, Scale scale, boolean is2PPSMode, Bundle savedInstanceState) {
        super(context);
        // Gray backdrop that takes the layer's visibility below, so hiding it hides every element
        // at once.
        ViewGroup unitingView = new RelativeLayout(context);
        unitingView.setBackgroundColor(Color.LTGRAY);

        RelativeLayout relativeLayout = new RelativeLayout(context);
        // The inner layout fills the container, so element margins are measured from the
        // container's top left corner.
        FrameLayout.LayoutParams relLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        relativeLayout.setLayoutParams(relLayoutParam);
        layer.getLinks();
        List<Audio> audios = layer.getAudios();
        List<Video> videos = layer.getVideos();
        List<InfoBlock> infoBlocks = layer.getSlideObjects();
        List<SlideShow> slideShows = layer.getSlideShows();
        List<JournalMap> journalMaps = layer.getJournalMaps();
        List<HtmlBlock> htmlBlocks = layer.getHtmlBlocks();
        List<FormattedTextBlock> formattedTextBlocks = layer.getTextBlocks();
        // Any of these getters may return null, and each loop below checks for that first.
        List<LayerButton> buttons = layer.getLayerButtons();


        if (audios != null) {
            for (Audio audio : audios) {
                // Each element goes through the same three steps: build the view, give it params
                // from createLayoutParams, then add it.
                PageElementView audioView = new MusicPlayerView(context, journalPath, audio);
                RelativeLayout.LayoutParams rl = createLayoutParams(audio);
                audioView.setLayoutParams(rl);
                relativeLayout.addView(audioView);
            }
        }

        if (videos != null) {
            for (Video video : videos) {
                PageElementView videoView = new VideoPlayerView(context, journalPath, video, savedInstanceState);
                RelativeLayout.LayoutParams rl = createLayoutParams(video);
                videoView.setLayoutParams(rl);
                relativeLayout.addView(videoView);
            }
        }
        if (infoBlocks != null) {
            for (InfoBlock infoBlock : infoBlocks) {
                // Info blocks also get the page scale, so their inner offsets scale, but the outer
                // frame from createLayoutParams uses unscaled coordinates.
                PageElementView slideObjectView = new InfoBlockView(context, journalPath, infoBlock, scale, is2PPSMode);

                RelativeLayout.LayoutParams rl = createLayoutParams(infoBlock);
                slideObjectView.setLayoutParams(rl);
                relativeLayout.addView(slideObjectView);
            }
        }
        if (slideShows != null) {
            for (SlideShow slideShow : slideShows) {
                PageElementView slideShowView = new SlideShowView(context, journalPath, slideShow);

                RelativeLayout.LayoutParams rl = createLayoutParams(slideShow);
                slideShowView.setLayoutParams(rl);
                relativeLayout.addView(slideShowView);
            }
        }
        if (journalMaps != null) {
            for (JournalMap journalMap : journalMaps) {
                PageElementView mapView = new JournalMapView(context, journalPath, journalMap, savedInstanceState);
                RelativeLayout.LayoutParams rl = createLayoutParams(journalMap);
                mapView.setLayoutParams(rl);
                relativeLayout.addView(mapView);
            }
        }
        if (htmlBlocks != null) {
            for (HtmlBlock htmlBlock : htmlBlocks) {
                PageElementView htmlView = new HtmlBlockView(context, journalPath, htmlBlock, null);
                RelativeLayout.LayoutParams rl = createLayoutParams(htmlBlock);
                htmlView.setLayoutParams(rl);
                relativeLayout.addView(htmlView);
            }
        }

        if (formattedTextBlocks != null) {
            for (FormattedTextBlock formattedTextBlock : formattedTextBlocks) {
                PageElementView textView = new FormattedTextView(context, journalPath, formattedTextBlock);

                RelativeLayout.LayoutParams rl = createLayoutParams(formattedTextBlock);
                textView.setLayoutParams(rl);
                relativeLayout.addView(textView);
            }
        }
        // Added last, so the buttons draw over all the other elements.
        if (buttons != null) {
            for (LayerButton button : buttons) {
                // Uses the short constructor, so these buttons have no layer, group buttons or
                // layer page, and a click on one changes nothing.
                PageElementView buttonView = new LayerButtonView(context, journalPath, button);

                RelativeLayout.LayoutParams rl = createLayoutParams(button);
                buttonView.setLayoutParams(rl);
                relativeLayout.addView(buttonView);
            }
        }

        unitingView.addView(relativeLayout);

        // GONE removes the container from layout as well as from drawing.
        if (layer.isVisibility()) {
            unitingView.setVisibility(View.VISIBLE);
        } else {
            unitingView.setVisibility(View.GONE);
        }
        addView(unitingView);
    }

    /**
     * Turns an element's box for the current orientation into a size and top-left margins:
     * landscape x1 100, x2 300, y1 50 and y2 150 give a 200 by 100 box with left margin 100 and
     * top margin 50. The right and bottom margins are always zero. If the orientation is neither
     * landscape nor portrait, the size stays 0 by 0 with no margins.
     */
    private RelativeLayout.LayoutParams createLayoutParams(PageObject object) {
        int width = 0;
        int height = 0;
        int deviceOrientation = DeviceUtils.getOrientation();
        if (deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = object.getLandscapeX2() - object.getLandscapeX1();
            height = object.getLandscapeY2() - object.getLandscapeY1();
        } else if (deviceOrientation == Configuration.ORIENTATION_PORTRAIT) {
            width = object.getPortraitX2() - object.getPortraitX1();
            height = object.getPortraitY2() - object.getPortraitY1();
        }

        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(width, height);
        // Uses the same orientation test as the size, so the size and margins come from one
        // coordinate set.
        if (deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            rl.setMargins(object.getLandscapeX1(), object.getLandscapeY1(), 0, 0);
        } else if (deviceOrientation == Configuration.ORIENTATION_PORTRAIT) {
            rl.setMargins(object.getPortraitX1(), object.getPortraitY1(), 0, 0);
        }
        return rl;
    }

    @Override
    public void clear() {
    }
}
