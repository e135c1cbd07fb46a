/*
 * Holds the model of one journal page: which orientations it has, the background image name for
 * each, and lists of the objects placed on it, such as links, videos, audio, slide shows, images,
 * maps, info, HTML and text blocks and layer groups. A loader fills it through setters and add
 * methods. Each add method creates its list on first use, so a getter returns null until something
 * has been added. In two-pages-per-screen (2PPS) mode, the setXFor2PPSMode methods merge the
 * objects of the following page in and flag each of them as coming from the next page.
 * getBackgroundType picks a background variant from the device orientation, and
 * getBackgroundFilename and getPageOrientation turn that variant into a file name and an
 * orientation constant.
 */
package net.lanlemex.viewer.data.model.journal;

import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

import net.lanlemex.viewer.files.ScalePageBackground;

public class Page
{
    /**
     * Both orientation flags default to false; getBackgroundType falls back to the other
     * orientation's background when the requested one is not present.
     */
    private boolean portraitOrientationPresent = false;
    private boolean landscapeOrientationPresent = false;
    /**
     * Read by getBackgroundType to choose the 2PPS_MODE variants; changed only through
     * set2PPSMode.
     */
    private boolean twoPagesPerScreenMode = false;
    private String portraitBackgroundFilename;
    private String landscapeBackgroundFilename;
    /**
     * These two-page flags count only together with the matching plain presence flag, as
     * hasLandscapeOrientationFor2PPS and hasPortraitOrientationFor2PPS show.
     */
    private boolean landscapeOrientationFor2Page;
    private boolean portraitOrientationFor2Page;
    /**
     * Returned only by getBackgroundFilenameFor2Page; getBackgroundFilename builds its 2PPS names
     * from the plain filenames and does not read these fields.
     */
    private String landscapeBackgroundFilenameFor2Page;
    private String portraitBackgroundFilenameFor2Page;
    /**
     * Each list stays null until its first add call, or until the copy constructor or
     * setLayerGroups assigns one.
     */
    private List<Link> links;
    private List<Video> videos;
    private List<Audio> audios;
    private List<SlideShow> slideShows;
    private List<SingleImage> singleImages;
    private List<JournalMap> journalMaps;
    private List<InfoBlock> infoBlocks;
    private List<HtmlBlock> htmlBlocks;
    private List<FormattedTextBlock> textBlocks;
    private List<LayerGroup> layerGroups;
    
    /**
     * One-based page number, -1 until setPageNumber is called; getPosition derives the zero-based
     * index from it.
     */
    private int pageNumber = -1;
    private String journalPath;

    /**
     * Leaves every list null and every flag at its default, so callers fill the page through the
     * setters and add methods.
     */
    public Page()
    {
    }
    
    /**
     * The getters return the fields themselves, so the new page holds the very same list objects
     * as the source page, and an add on one page shows up on the other. The two-page flags and
     * filenames, the 2PPS mode, the page number and the journal path are not taken over and keep
     * their defaults.
     */
    public Page(Page page)
    {
        // Copy constructor: takes over orientations, backgrounds and object lists
        
        // orientations
        portraitOrientationPresent = page.hasPortraitOrientation();
        landscapeOrientationPresent = page.hasLandscapeOrientation();
        portraitBackgroundFilename = page.getPortraitBackgroundFilename();
        landscapeBackgroundFilename = page.getLandscapeBackgroundFilename();
        
        // objects
        audios = page.getAudio();
        links = page.getLinks();
        videos = page.getVideo();
        slideShows = page.getSlideShows();
        singleImages = page.getSingleImage();
        journalMaps = page.getJournalMaps();
        // getSlideObjects is the getter for the info block list, so this line copies infoBlocks.
        infoBlocks = page.getSlideObjects();
        htmlBlocks = page.getHtmlBlocks();
        textBlocks = page.getTextBlocks();
        layerGroups = page.getLayerGroups();
    }
    
    // 2PPS methods
    public boolean hasLandscapeOrientationFor2PPS()
    {
        // Both flags must be true: a page without a landscape layout reports false even when the
        // two-page flag was set.
        return landscapeOrientationPresent && landscapeOrientationFor2Page;
    }
    
    public void setLandscapeOrientationFor2Page(boolean val)
    {
        landscapeOrientationFor2Page = val;
    }
    
    public boolean hasPortraitOrientationFor2PPS()
    {
        // Same rule as the landscape check: the portrait layout must be present and flagged for
        // two pages.
        return portraitOrientationPresent && portraitOrientationFor2Page;
    }
    
    public void setPortraitOrientationFor2Page(boolean val)
    {
        portraitOrientationFor2Page = val;
    }
    
    public String getBackgroundFilenameFor2Page(BackgroundType bkType)
    {
        // Only the plain LANDSCAPE and PORTRAIT values are handled here; a 2PPS_MODE value reaches
        // default and throws IllegalStateException.
        switch(bkType)
        {
            case LANDSCAPE:
                return landscapeBackgroundFilenameFor2Page;
            case PORTRAIT:
                return portraitBackgroundFilenameFor2Page;
            default:
                throw new IllegalStateException("Unknown background type: " + bkType);
        }
    }
    
    public void setLandscapeBackgroundFilenameFor2Page(String landscapeBackgroundFilenameFor2Page)
    {
        this.landscapeBackgroundFilenameFor2Page = landscapeBackgroundFilenameFor2Page;
    }

    public void setPortraitBackgroundFilenameFor2Page(String portraitBackgroundFilenameFor2Page)
    {
        this.portraitBackgroundFilenameFor2Page = portraitBackgroundFilenameFor2Page;
    }
    
    /**
     * Changes what getBackgroundType returns, for example LANDSCAPE_2PPS_MODE instead of LANDSCAPE
     * for a landscape page on a landscape device.
     */
    public void set2PPSMode(boolean value)
    {
        twoPagesPerScreenMode = value;
    }

    public boolean is2PPSMode()
    {
        return twoPagesPerScreenMode;
    }
    
    /**
     * Despite the name, this appends rather than replaces: each link is flagged as coming from the
     * next page and added after the links already on this page, so the page then holds the links
     * of both pages. The passed Link objects are themselves changed, and a null list throws
     * NullPointerException in the loop.
     */
    public void setLinksFor2PPSMode(List<Link> links)
    {
        for (Link link : links)
        {
            link.setFromNextPage(true);
            this.addLink(link);
        }
    }
    
    /**
     * Same merging as setLinksFor2PPSMode, here for videos; calling it twice adds the videos
     * twice.
     */
    public void setVideosFor2PPSMode(List<Video> videos)
    {
        for (Video video : videos)
        {
            video.setFromNextPage(true);
            this.addVideo(video);
        }
    }
    
    public void setAudiosFor2PPSMode(List<Audio> audios)
    {
        for (Audio audio : audios)
        {
            audio.setFromNextPage(true);
            this.addAudio(audio);
        }
    }
    
    public void setSlideShowsFor2PPSMode(List<SlideShow> slideShows)
    {
        for (SlideShow slideShow : slideShows)
        {
            slideShow.setFromNextPage(true);
            this.addSlideShow(slideShow);
        }
    }
    
    public void setSingleImagesFor2PPSMode(List<SingleImage> singleImages)
    {
        for (SingleImage singleImage : singleImages)
        {
            singleImage.setFromNextPage(true);
            this.addSingleImage(singleImage);
        }
    }
    
    public void setJournalMapsFor2PPSMode(List<JournalMap> journalMaps)
    {
        for (JournalMap journalMap : journalMaps)
        {
            journalMap.setFromNextPage(true);
            this.addJournalMap(journalMap);
        }
    }
    
    /**
     * Info blocks go in through addSlideObject, the add method that fills the infoBlocks list.
     */
    public void setInfoBlocksFor2PPSMode(List<InfoBlock> infoBlocks)
    {
        for (InfoBlock infoBlock : infoBlocks)
        {
            infoBlock.setFromNextPage(true);
            this.addSlideObject(infoBlock);
        }
    }
    
    public void setHtmlBlocksFor2PPSMode(List<HtmlBlock> htmlBlocks)
    {
        for (HtmlBlock htmlBlock : htmlBlocks)
        {
            htmlBlock.setFromNextPage(true);
            this.addHtmlBlock(htmlBlock);
        }
    }
    
    public void setTextBlocksFor2PPSMode(List<FormattedTextBlock> textBlocks)
    {
        for (FormattedTextBlock formattedTextBlock : textBlocks)
        {
            formattedTextBlock.setFromNextPage(true);
            this.addTextBlock(formattedTextBlock);
        }
    }

    /**
     * Appends to the current layer group list, unlike setLayerGroups, which swaps the whole list.
     */
    public void setLayerGroupsFor2PPSMode(List<LayerGroup> layerGroups)
    {
        for (LayerGroup layerGroup : layerGroups)
        {
            layerGroup.setFromNextPage(true);
            this.addLayerGroup(layerGroup);
        }
    }

    public boolean hasPortraitOrientation()
    {
        return portraitOrientationPresent;
    }
    public void setPortraitOrientationPresent(boolean portraitOrientationPresent)
    {
        this.portraitOrientationPresent = portraitOrientationPresent;
    }
    public boolean hasLandscapeOrientation()
    {
        return landscapeOrientationPresent;
    }
    public void setLandscapeOrientationPresent(boolean landscapeOrientationPresent)
    {
        this.landscapeOrientationPresent = landscapeOrientationPresent;
    }
    public String getPortraitBackgroundFilename()
    {
        return portraitBackgroundFilename;
    }
    public void setPortraitBackgroundFilename(String portraitBackgroundFilename)
    {
        this.portraitBackgroundFilename = portraitBackgroundFilename;
    }
    public String getLandscapeBackgroundFilename()
    {
        return landscapeBackgroundFilename;
    }
    public void setLandscapeBackgroundFilename(String landscapeBackgroundFilename)
    {
        this.landscapeBackgroundFilename = landscapeBackgroundFilename;
    }

    public List<Link> getLinks()
    {
        return links;
    }

    /**
     * Creates the list on the first call, so for a page without links getLinks returns null, not
     * an empty list.
     */
    public void addLink(Link link)
    {
        if (links == null)
        {
            links = new ArrayList<Link>();
        }
        links.add(link);
    }

    /**
     * Shows the background names that are set, then counts of links, videos, audio and slide
     * shows, with 0 for a list that is still null; the other object kinds are not included.
     */
    @Override
    public String toString()
    {
        StringBuilder buffer = new StringBuilder();
        if (portraitBackgroundFilename != null)
        {
            buffer.append("port: ").append(portraitBackgroundFilename).append(", ");
        }
        if (landscapeBackgroundFilename != null)
        {
            buffer.append("land: ").append(landscapeBackgroundFilename).append(", ");
        }
        buffer.append("\n").append("Links ").append((links != null) ? links.size() : "0");
        buffer.append("\n").append("Videos ").append((videos != null) ? videos.size() : "0");
        buffer.append("\n").append("Audios ").append((audios != null) ? audios.size() : "0");
        buffer.append("\n").append("SlideShows").append((slideShows != null) ? slideShows.size() : "0");

        return buffer.toString();
    }

    public int getNumber()
    {
        return pageNumber;
    }
    
    /**
     * Converts the one-based number to a zero-based index: page 3 gives position 2, and the unset
     * number -1 gives -2.
     */
    public int getPosition()
    {
        return pageNumber - 1;
    }

    public void setPageNumber(int pageNumber)
    {
        this.pageNumber = pageNumber;
    }

    public List<Video> getVideo()
    {
        return videos;
    }

    /**
     * Lazily creates the list like addLink; the add methods below follow the same pattern for
     * their own lists.
     */
    public void addVideo(Video video)
    {
        if (videos == null)
        {
            videos = new ArrayList<Video>();
        }
        videos.add(video);
    }

    public List<Audio> getAudio()
    {
        return audios;
    }

    public void addAudio(Audio audio)
    {
        if (audios == null)
        {
            audios = new ArrayList<Audio>();
        }
        audios.add(audio);
    }


    public List<SlideShow> getSlideShows()
    {
        return slideShows;
    }

    public void addSlideShow(SlideShow slideShows)
    {
        if (this.slideShows == null)
        {
            this.slideShows = new ArrayList<SlideShow>();
        }
        this.slideShows.add(slideShows);
    }


    public void addSingleImage(SingleImage singleImage)
    {
        if (singleImages == null)
        {
            singleImages = new ArrayList<SingleImage>();
        }
        singleImages.add(singleImage);
    }
    
    public void addJournalMap(JournalMap map)
    {
        if(journalMaps == null)
        {
            journalMaps = new ArrayList<JournalMap>();
        }
        journalMaps.add(map);
    }

    public void addSlideObject(InfoBlock infoBlock)
    {
        if(infoBlocks == null)
        {
            infoBlocks = new ArrayList<InfoBlock>();
        }
        infoBlocks.add(infoBlock);
    }

    public void addHtmlBlock(HtmlBlock htmlBlock)
    {
        if (htmlBlocks == null)
        {
            htmlBlocks = new ArrayList<HtmlBlock>();
        }
        htmlBlocks.add(htmlBlock);
    }

    public void addTextBlock(FormattedTextBlock textBlock)
    {
        if (textBlocks == null)
        {
            textBlocks = new ArrayList<FormattedTextBlock>();
        }
        textBlocks.add(textBlock);
    }
    
    public void addLayerGroup(LayerGroup layerGroup)
    {
        if (layerGroups == null)
        {
            layerGroups = new ArrayList<LayerGroup>();
        }
        layerGroups.add(layerGroup);
    }
    
    public String getJournalPath()
    {
        return journalPath;
    }

    public void setJournalPath(String journalPath)
    {
        this.journalPath = journalPath;
    }

    /**
     * The plain values select the single-page background; the 2PPS_MODE values select a background
     * that getBackgroundFilename derives for showing two pages per screen.
     */
    public enum BackgroundType
    {
        PORTRAIT,
        PORTRAIT_2PPS_MODE,
        LANDSCAPE,
        LANDSCAPE_2PPS_MODE,
    }
    /**
     * Return type of background
     * @param pageOrientation Orientation of screen device (2 = landscape)
     * @return BackgroundType
     */
    public BackgroundType getBackgroundType(int pageOrientation)
    {
        // Only ORIENTATION_LANDSCAPE takes this branch; portrait, undefined and any other value go
        // to the else branch.
        if (pageOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // Example: on a landscape device, a page with no landscape layout and 2PPS off gets
            // PORTRAIT, so its portrait background is shown.
            if (landscapeOrientationPresent)
            {
                return (twoPagesPerScreenMode) ? 
                        BackgroundType.LANDSCAPE_2PPS_MODE : BackgroundType.LANDSCAPE;
            }
            return (twoPagesPerScreenMode) ? 
                    BackgroundType.PORTRAIT_2PPS_MODE : BackgroundType.PORTRAIT;
        }
        else
        {
            // Mirror case: on a portrait device, a landscape-only page gets LANDSCAPE, or
            // LANDSCAPE_2PPS_MODE in 2PPS mode.
            if (portraitOrientationPresent)
            {
                return (twoPagesPerScreenMode) ? 
                        BackgroundType.PORTRAIT_2PPS_MODE : BackgroundType.PORTRAIT;
            }
            return (twoPagesPerScreenMode) ? 
                    BackgroundType.LANDSCAPE_2PPS_MODE : BackgroundType.LANDSCAPE;
        }
    }
    
    /**
     * Both landscape values map to ORIENTATION_LANDSCAPE and both portrait values to
     * ORIENTATION_PORTRAIT, so after a fallback in getBackgroundType this gives the orientation of
     * the background actually chosen, not the device's.
     */
    public int getPageOrientation(BackgroundType bkType)
    {
        switch(bkType)
        {
            case LANDSCAPE:
            case LANDSCAPE_2PPS_MODE:
                return Configuration.ORIENTATION_LANDSCAPE;
            case PORTRAIT:
            case PORTRAIT_2PPS_MODE:
                return Configuration.ORIENTATION_PORTRAIT;
            default:
                throw new IllegalStateException("Unknown background type: " + bkType);
        }
    }

    
    /**
     * Get the name of page background image
     * @param bkType - Background type (portrait or landscape, optionally in 2PPS mode)
     * @return Name of page image (for example, image1.jpg)
     */
    public String getBackgroundFilename(BackgroundType bkType)
    {
        switch(bkType)
        {
            case LANDSCAPE:
                return landscapeBackgroundFilename;
            case PORTRAIT:
                return portraitBackgroundFilename;
            case LANDSCAPE_2PPS_MODE:
                // The 2PPS names are derived from the single-page filename through
                // ScalePageBackground, not taken from the ...FilenameFor2Page fields.
                return ScalePageBackground.get2PPSBackgroundFilename(landscapeBackgroundFilename);
            case PORTRAIT_2PPS_MODE:
                return ScalePageBackground.get2PPSBackgroundFilename(portraitBackgroundFilename);
            default:
                throw new IllegalStateException("Unknown background type: " + bkType);
        }
    }

    
    /**
     * Returns the live list, or null if no image was added; the getters below behave the same way
     * for their lists.
     */
    public List<SingleImage> getSingleImage()
    {
        return singleImages;
    }

    public List<JournalMap> getJournalMaps()
    {
        return journalMaps;
    }

    public List<InfoBlock> getSlideObjects()
    {
        return infoBlocks;
    }

    public List<HtmlBlock> getHtmlBlocks()
    {
        return htmlBlocks;
    }

    public List<FormattedTextBlock> getTextBlocks()
    {
        return textBlocks;
    }

    public List<LayerGroup> getLayerGroups()
    {
        return layerGroups;
    }

    /**
     * Replaces the list reference itself, so later addLayerGroup calls append to the list passed
     * in here.
     */
    public void setLayerGroups(List<LayerGroup> layerGroups)
    {
        this.layerGroups = layerGroups;
    }

    
}
