/*
 * Pager adapter with one page per layer of a layer group. Each page is a RelativeLayout holding
 * views for that layer's links, audio, video, info blocks, slide shows, maps, HTML blocks, text
 * blocks and layer buttons, and each view is placed by its scaled, orientation-specific
 * coordinates. Pages are built when instantiateItem asks for them and removed in destroyItem. Map
 * views are recorded per page position in maps and mapPositions, so that a page-change listener,
 * installed on the pager while pages are built, can show a page's maps when it is selected and
 * hide the recorded maps otherwise.
 */
package net.lanlemex.viewer.ui.journal.elements;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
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
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Scale;
import net.lanlemex.viewer.utils.DeviceUtils;

public class UnitingBlockPageAdapter extends PagerAdapter implements View.OnClickListener {

    private Context context;
    private String journalPath;
    private LayerGroup layerGroup;
    /**
     * The pager, taken from the first instantiateItem call and then reused to install the listener
     * and to add pages.
     */
    private ViewPager viewPager;
    /**
     * These lists are refilled from the current layer on every instantiateItem call, so they hold
     * only the page built last.
     */
    List<Link> links;
    List<Audio> audios;
    List<Video> videos;
    List<InfoBlock> infoBlocks;
    List<SlideShow> slideShows;
    List<JournalMap> journalMaps;
    /**
     * Maps a page position to the map views built for it. Map views are hidden until their page is
     * selected, except on the page shown when they are built.
     */
    HashMap<Integer, List<JournalMapView>> maps = new HashMap<Integer, List<JournalMapView>>();
    /**
     * Every position whose map list was stored, in build order; a position is added again each
     * time its page is rebuilt.
     */
    List<Integer> mapPositions = new ArrayList<Integer>();
    List<HtmlBlock> htmlBlocks;
    List<FormattedTextBlock> formattedTextBlocks;
    /**
     * Supplied by the caller and shared with the layer button views on every page.
     */
    List<CombinedButtonLayerView> groupButtons;
    List<LayerButton> buttons;
    /**
     * Page scale that createLayoutParams multiplies into every element coordinate.
     */
    private Scale scale;
    /**
     * Bundle handed to the video and map views; HTML blocks get null instead.
     */
    private Bundle savedInstanceState;
    private boolean is2PPSMode = false;


    public UnitingBlockPageAdapter(
            Context context,
            String journalPath,
            List<CombinedButtonLayerView> groupButtons,
            LayerGroup layerGroup,
            Scale scale,
            boolean is2PPSMode,
            Bundle savedInstanceState)
    {
        this.context = context;
        this.journalPath = journalPath;
        this.layerGroup = layerGroup;
        this.groupButtons = groupButtons;
        this.scale = scale;
        this.is2PPSMode = is2PPSMode;
        this.savedInstanceState = savedInstanceState;
    }



    @Override
    public void onClick(View v) {

    }


   
    @Override
    public Object instantiateItem(final ViewGroup collection, final int position) {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        ViewGroup.LayoutParams relLayoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        relativeLayout.setLayoutParams(relLayoutParam);
        RelativeLayout.LayoutParams rl;
        // The same layer is looked up once per list, and position must be a valid index into the
        // group's layers.
        links = layerGroup.getLayers().get(position).getLinks();
        audios = layerGroup.getLayers().get(position).getAudios();
        videos = layerGroup.getLayers().get(position).getVideos();
        infoBlocks = layerGroup.getLayers().get(position).getSlideObjects();
        slideShows = layerGroup.getLayers().get(position).getSlideShows();
        journalMaps = layerGroup.getLayers().get(position).getJournalMaps();
        htmlBlocks = layerGroup.getLayers().get(position).getHtmlBlocks();
        formattedTextBlocks = layerGroup.getLayers().get(position).getTextBlocks();
        buttons = layerGroup.getLayers().get(position).getLayerButtons();
        
        if (links != null) {
        	for (Link link : links) {
                PageElementView pageElementView = null;
                String url = link.getLink();
                
                // The checks run one after another, and a later match overwrites an earlier one.
                // For example, "mailto:a@b" passes this test because it does not start with
                // "mail:", and it then becomes a MailLinkView below.
                if (url != null && url.trim().length() > 0 && !url.startsWith("skype:") 
                		&& !url.startsWith("tel:") 
                		&& !url.startsWith("mail:")) {
                	pageElementView = new UrlLinkView(context, journalPath, link.getImagePath(), url);
                } 
                
                if (url != null && url.startsWith("skype:")) {
                	pageElementView =  new SkypeLinkView(context, journalPath, link.getImagePath(), url);
                } 
                
                if (url != null && url.startsWith("tel:")) {
                	pageElementView = new TelLinkView(context, journalPath, link.getImagePath(), url);
                } 
                
                if (url != null && url.startsWith("mailto:")) {
                	pageElementView = new MailLinkView(context, journalPath, link.getImagePath(), url);
                }
                // links without an external url have no view here
                if (pageElementView == null) {
                	continue;
                }
                // Link views get a black background before they are placed.
                pageElementView.setBackgroundColor(Color.BLACK);
                rl = createLayoutParams(link);
                pageElementView.setLayoutParams(rl);
        		relativeLayout.addView(pageElementView);
        	}
        } 
        
        if (audios != null) {
        	for (Audio audio : audios) {
        		PageElementView pageElementView = new MusicPlayerView(context, journalPath, audio);

        		rl = createLayoutParams(audio);
        		pageElementView.setLayoutParams(rl);
        		relativeLayout.addView(pageElementView);
        	} 
        }
        
        if (videos != null) {
        	for (Video video : videos) {
        		PageElementView pageElementView = new VideoPlayerView(context, journalPath, video, savedInstanceState);

        		rl = createLayoutParams(video);
        		pageElementView.setLayoutParams(rl);
        		relativeLayout.addView(pageElementView);
        	} 
        }
        
        if (infoBlocks != null) {
        	for (InfoBlock infoBlock : infoBlocks) {
        		PageElementView pageElementView = new InfoBlockView(context, 
        				journalPath, infoBlock, scale, is2PPSMode);

        		rl = createLayoutParams(infoBlock);
        		pageElementView.setLayoutParams(rl);
        		relativeLayout.addView(pageElementView);
        	} 
        }
        
        if (slideShows != null) {
        	for (SlideShow slideShow : slideShows) {
        		PageElementView pageElementView = new SlideShowView(context, journalPath, slideShow);

        		rl = createLayoutParams(slideShow);
        		pageElementView.setLayoutParams(rl);
        		relativeLayout.addView(pageElementView);
        	}
        } 
        
        // A fresh list for each page, stored under this position so that the listener can find it.
        List<JournalMapView> mapViews = new ArrayList<JournalMapView>();
        if (journalMaps != null) {
        	for (JournalMap journalMap : journalMaps) {
        		PageElementView pageElementView = new JournalMapView(context, journalPath, journalMap, savedInstanceState);

        		rl = createLayoutParams(journalMap);
        		pageElementView.setLayoutParams(rl);
        		relativeLayout.addView(pageElementView);
        		mapViews.add((JournalMapView) pageElementView);
        	}
        	// Recorded whenever the layer's map list is non-null, even if the list is empty.
        	mapPositions.add(position);
        	maps.put(position, mapViews);
        	// New map views start hidden unless their page is the one shown; onPageSelected shows
        	// them when their page is chosen.
        	if (position != ((ViewPager) collection).getCurrentItem()) {
        		for (int i = 0; i < maps.get(position).size(); i++) {
        			maps.get(position).get(i).setVisibility(View.GONE);
        		}
        	}
        } 
        
        
        if (htmlBlocks != null) {
        	for (HtmlBlock htmlBlock : htmlBlocks) {
        		// HTML blocks are built with a null bundle, unlike the maps and videos on the same
        		// page.
        		PageElementView pageElementView = new HtmlBlockView(context, journalPath, htmlBlock, null);

        		rl = createLayoutParams(htmlBlock);
        		pageElementView.setLayoutParams(rl);
        		relativeLayout.addView(pageElementView);
        	}
        } 
        
        
        if (formattedTextBlocks != null) {
        	for (FormattedTextBlock formattedTextBlock : formattedTextBlocks) {
        		PageElementView pageElementView = new FormattedTextView(context, journalPath, formattedTextBlock);

        		rl = createLayoutParams(formattedTextBlock);
        		pageElementView.setLayoutParams(rl);
        		relativeLayout.addView(pageElementView);
        	}
        }
        
        if (buttons != null) {
        	for (LayerButton button : buttons) {
        		// Each button receives its own layer, the shared group button list and this page's
        		// layout as arguments.
        		PageElementView pageElementView = new LayerButtonView(context, journalPath, button, layerGroup.getLayers().get(position), groupButtons, relativeLayout);	
        		rl = createLayoutParams(button);
        		pageElementView.setLayoutParams(rl);
        		relativeLayout.addView(pageElementView);
        	}
        }
        

        
       
        // Taken once and reused by later calls, so the adapter assumes it serves a single pager.
        if (viewPager == null) {
            viewPager = (ViewPager) collection;
        }
        // Installed on every page build, replacing the previous listener; every replacement reads
        // the same shared maps and so behaves the same.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                // Selecting a page that has maps shows them and leaves other pages' maps
                // unchanged, while selecting a page without maps hides the maps at every recorded
                // position. Example: maps are on page 1; selecting page 2 sets them to GONE, and
                // selecting page 1 again sets them back to VISIBLE.
                if (maps.containsKey(pos)) {
                	if (maps.get(pos) != null && maps.get(pos).size() > 0) {
                		for (int i = 0; i < maps.get(pos).size(); i++) {
                			maps.get(pos).get(i).setVisibility(View.VISIBLE);
                		} 
                	}
                } else {
                	for (Integer j : mapPositions) {
                		if (maps.containsKey(j)) {
                    		if (maps.get(j) != null && maps.get(j).size() > 0) {
                    			for (int i = 0; i < maps.get(j).size(); i++) {
                    				maps.get(j).get(i).setVisibility(View.GONE);
                                }
                            }
                        }
     
                    }
                	
                }
             
            }
            
            @Override
            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        
        // The page is hidden only when the group has exactly one layer and that layer is marked
        // invisible; with two or more layers the flag is not checked here.
        if (layerGroup.getLayers().size() == 1 && !layerGroup.getLayers().get(0).isVisibility()) {
            relativeLayout.setVisibility(RelativeLayout.GONE);
        }
      
        // The page is added straight to the pager and returned as the key object that
        // isViewFromObject and destroyItem later receive.
        viewPager.addView(relativeLayout, 0);
        return relativeLayout;
    }
    
    /**
     * Converts an element's unscaled corners for the current orientation into a size and top-left
     * margins. Example, landscape with x1=10, x2=110, y1=5, y2=55 and a scale of 2 by 2: width
     * 200, height 100, left margin 20 and top margin 10. The int casts truncate fractions, and if
     * the orientation is neither landscape nor portrait the size stays 0 by 0 and no margins are
     * set.
     */
    private RelativeLayout.LayoutParams createLayoutParams(PageObject object) {
    	int width = 0;
    	int height = 0;
        int deviceOrientation = DeviceUtils.getOrientation();
        if (deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
        	width = (int) ((object.getLandscapeX2() * scale.x) 
        			- (object.getLandscapeX1() * scale.x));
        	height = (int) ((object.getLandscapeY2() * scale.y) 
        			- (object.getLandscapeY1() * scale.y));	
        } else if (deviceOrientation == Configuration.ORIENTATION_PORTRAIT) {
        	width = (int) ((object.getPortraitX2() * scale.x) 
        			- (object.getPortraitX1() * scale.x));
        	height = (int) ((object.getPortraitY2() * scale.y) 
        			- (object.getPortraitY1() * scale.y));
		}
        
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(width,height);
        if (deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
        	rl.setMargins((int) ((object.getLandscapeX1() * scale.x)), 
        			(int) ((object.getLandscapeY1() * scale.y)), 0, 0);	
        } else if (deviceOrientation == Configuration.ORIENTATION_PORTRAIT) {
        	rl.setMargins((int) ((object.getPortraitX1() * scale.x)), 
        			(int) ((object.getPortraitY1() * scale.y)), 0, 0);	
		}
        
        return rl;
    }
    
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page layout that instantiateItem returned as the object.
        container.removeView((View) object);
    }
    
    @Override
    public int getCount() {
        // One page per layer, read from the group on every call.
        return layerGroup.getLayers().size();
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is its own key, so the view matches only the object that instantiateItem
        // returned.
        return view.equals(object);
    }
}
