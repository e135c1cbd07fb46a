/*
 * Builds the view for each kind of journal page element, and gives every new view the stored
 * context and the journal path, plus any scale, pager or saved state that kind needs. Most
 * overloads map one model type straight to one view class. The link overload picks a view from the
 * url's scheme, and the PageObject overload sends an object to the matching typed overload based
 * on its runtime type. The factory keeps no state beyond the context, so the overloads can be
 * called in any order.
 */
package net.lanlemex.viewer.ui.journal.elements;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import java.util.List;

import net.lanlemex.viewer.data.model.journal.Audio;
import net.lanlemex.viewer.data.model.journal.FormattedTextBlock;
import net.lanlemex.viewer.data.model.journal.HtmlBlock;
import net.lanlemex.viewer.data.model.journal.InfoBlock;
import net.lanlemex.viewer.data.model.journal.JournalMap;
import net.lanlemex.viewer.data.model.journal.Layer;
import net.lanlemex.viewer.data.model.journal.LayerButton;
import net.lanlemex.viewer.data.model.journal.LayerGroup;
import net.lanlemex.viewer.data.model.journal.Link;
import net.lanlemex.viewer.data.model.journal.PageObject;
import net.lanlemex.viewer.data.model.journal.SingleImage;
import net.lanlemex.viewer.data.model.journal.SlideShow;
import net.lanlemex.viewer.data.model.journal.Video;
import net.lanlemex.viewer.ui.journal.elements.htmlblock.HtmlBlockView;
import net.lanlemex.viewer.ui.journal.elements.journalmap.JournalMapView;
import net.lanlemex.viewer.ui.journal.elements.links.MailLinkView;
import net.lanlemex.viewer.ui.journal.elements.links.SkypeLinkView;
import net.lanlemex.viewer.ui.journal.elements.links.TelLinkView;
import net.lanlemex.viewer.ui.journal.elements.links.UrlLinkView;
import net.lanlemex.viewer.ui.journal.elements.slideshow.SlideShowView;
import net.lanlemex.viewer.ui.journal.elements.video.VideoPlayerView;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.CustomViewPager;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Scale;

public class PageElementViewFactory
{
    /**
     * Context handed to every view the factory creates; set once in the constructor.
     */
    private Context context;

    public PageElementViewFactory(Context context)
    {
        this.context = context;
    }

    public PageElementView create(
            CustomViewPager customViewPager,
            String journalPath,
            Link link)
    {
        PageElementView linkView = null;
        // Prefixes are compared case-sensitively against the trimmed url in the order mailto, tel,
        // skype. The first match wins, and any other non-empty url becomes a plain url link.
        final String mailToPrefix = "mailto:";
        final String telPrefix = "tel:";
        final String skypePrefix = "skype:";
        String url = link.getLink();

        // A link without a url gets an in-journal link view. That view takes the pager and the
        // whole link, while the other link views take only the image path and url.
        if (url == null) {
            linkView = new InternalLinkView(context, customViewPager, journalPath, link);
        } else {
            // Trimming first means a url made only of spaces counts as empty, and the views
            // receive the trimmed string; for example "  tel:123 " becomes "tel:123" and yields a
            // TelLinkView.
            url = url.trim();

            if (url.length() == 0) {
                linkView = new InternalLinkView(context, customViewPager,  journalPath, link);
            } else if (url.startsWith(mailToPrefix)) {
                linkView = new MailLinkView(context, journalPath, link.getImagePath(), url);
            } else if (url.startsWith(telPrefix)) {
                linkView = new TelLinkView(context, journalPath, link.getImagePath(), url);
            } else if (url.startsWith(skypePrefix)) {
                linkView = new SkypeLinkView(context, journalPath, link.getImagePath(), url);
            } else {
                // Any non-empty url without one of the three prefixes, such as one starting with
                // http, ends up here.
                linkView = new UrlLinkView(context, journalPath, link.getImagePath(), url);
            }
        }

        return linkView;
    }



    public PageElementView create(
    		String journalPath,
    		LayerButton layerButton,
    		LayerGroup layerGroup)
    {
        // A single button bound to its layer group; unlike the group overload below, it takes no
        // scale, pager or saved state.
        return new CombinedButtonLayerView(context, journalPath, layerButton, layerGroup);
    }

    /**
     * A whole layer group. groupButtons is shared so buttons and layers can find each other, and
     * instanceState lets the view restore its state.
     */
    public PageElementView create(
            String journalPath,
            LayerGroup layerGroup,
            ViewPager backgroundViewPager,
            List<CombinedButtonLayerView> groupButtons,
            Scale scale, boolean is2PPSMode,
            Bundle instanceState)
    {
        return new CombinedLayerView(
                context,
                journalPath,
                layerGroup,
                backgroundViewPager,
                groupButtons,
                scale, is2PPSMode,
                instanceState
        );
    }

    public PageElementView create(
            String journalPath,
            Layer layer,
            Scale scale, boolean is2PPSMode,
            Bundle instanceState)
    {
        // A single layer; the scale, the two-page mode flag and any saved state bundle are all
        // passed into the view.
        return new LayerView(context, journalPath, layer, scale, is2PPSMode, instanceState);
    }

    public PageElementView create(
            CustomViewPager customViewPager,
            String journalPath, Audio audio)
    {
        return new MusicPlayerView(context, journalPath, audio);
    }

    public PageElementView create(
            CustomViewPager customViewPager,
            String journalPath,
            Video video,
            Bundle savedInstanceState)
    {
        // Video is the only pager-taking overload that also passes the saved state bundle into its
        // view.
        return new VideoPlayerView(context, journalPath, video, savedInstanceState);
    }

    public PageElementView create(
            String journalPath,
            SlideShow slideShow)
    {
        return new SlideShowView(context, journalPath, slideShow);
    }

    public PageElementView create(
            String journalPath,
            SingleImage slideShow)
    {
        // Uses the three-argument constructor, so the image is shown in its inline mode, where its
        // button opens the full-screen activity.
        return new SingleSlideShowView(context, journalPath, slideShow);
    }

    public PageElementView create(
            String journalPath,
            JournalMap map, Bundle instanceState)
    {
        // Maps and HTML blocks receive the saved state bundle, while slide shows, single images
        // and text blocks are built without one.
        return new JournalMapView(context, journalPath, map,instanceState);
    }

    public PageElementView create(
            String journalPath,
            InfoBlock infoBlock,
            Scale scale, boolean is2PPSMode)
    {
        // Info blocks take the page scale and the two-page flag but no saved state.
        return new InfoBlockView(context, journalPath, infoBlock, scale, is2PPSMode);
    }

    public PageElementView create(
            String journalPath,
            HtmlBlock htmlBlock,
            Bundle instanceState)
    {
        return new HtmlBlockView(context, journalPath, htmlBlock, instanceState);
    }

    public PageElementView create(
            String journalPath,
            FormattedTextBlock formattedTextBlock)
    {
        return new FormattedTextView(context, journalPath, formattedTextBlock);
    }

    /**
     * Sends a generic page object to a typed overload by testing Audio, Video, SlideShow,
     * SingleImage, JournalMap, HtmlBlock and then InfoBlock; the first instanceof match wins.
     * Arguments that the chosen overload doesn't take, such as the scale for an Audio, are
     * dropped.
     */
    public PageElementView create(
            CustomViewPager customViewPager,
            String journalPath,
            PageObject object,
            Scale scale,
            Bundle savedInstanceState,
            boolean is2PPSMode)
    {
        if (object instanceof Audio) {
            return create(customViewPager, journalPath, (Audio) object);
        } else if (object instanceof Video) {
            return create(customViewPager, journalPath, (Video) object, savedInstanceState);
        } else if (object instanceof SlideShow) {
            return create(journalPath, (SlideShow) object);
        } else if (object instanceof SingleImage) {
            return create(journalPath, (SingleImage) object);
        } else if (object instanceof JournalMap) {
            return create(journalPath, (JournalMap) object, savedInstanceState);
        } else if (object instanceof HtmlBlock) {
            return create(journalPath, (HtmlBlock) object, savedInstanceState);
        } else if (object instanceof InfoBlock) {
            return create(journalPath, (InfoBlock) object, scale, is2PPSMode);
        } else {
            // Any other type, for example a FormattedTextBlock, Link or LayerButton, is not
            // handled by this overload and fails with the object's string form in the message.
            throw new IllegalStateException("No view for " + object);
        }
    }

}
