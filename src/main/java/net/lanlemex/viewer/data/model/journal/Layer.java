/*
 * Groups one layer's content into typed lists (links, media, slide shows, images, maps, info
 * blocks, HTML and text blocks, buttons) plus a visibility flag. Each list stays null until an add
 * method or its setter supplies one, so any getter may return null; singleImages can be filled
 * only through its setter. clear calls the base class first and then returns all ten lists to null
 * and visibility to true. getType reports Type.Layer.
 */
package net.lanlemex.viewer.data.model.journal;

import java.util.ArrayList;
import java.util.List;

public class Layer extends BaseLayerObject {
    private List<Link> links;
    private List<Video> videos;
    private List<Audio> audios;
    private List<SlideShow> slideShows;
    private List<SingleImage> singleImages;
    private List<JournalMap> journalMaps;
    private List<InfoBlock> infoBlocks;
    private List<HtmlBlock> htmlBlocks;
    private List<LayerButton> layerButtons;
    private List<FormattedTextBlock> textBlocks;
    /**
     * A new layer starts visible, and clear puts it back to true.
     */
    private boolean visibility = true;

    public List<Link> getLinks() {
        return links;
    }

    @Override
    public void clear() {
        // The base class's own state is reset before this layer's lists.
        super.clear();
        links = null;
        videos = null;
        audios = null;
        slideShows = null;
        singleImages = null;
        journalMaps = null;
        infoBlocks = null;
        htmlBlocks = null;
        textBlocks = null;
        layerButtons = null;
        visibility = true;
    }

    public void setLinks(List<Link> links) {
        this.links = links;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }

    public List<Audio> getAudios() {
        return audios;
    }

    public void setAudios(List<Audio> audios) {
        this.audios = audios;
    }

    public List<SlideShow> getSlideShows() {
        return slideShows;
    }

    public void setSlideShows(List<SlideShow> slideShows) {
        this.slideShows = slideShows;
    }

    public List<SingleImage> getSingleImages() {
        return singleImages;
    }

    public void setSingleImages(List<SingleImage> singleImages) {
        this.singleImages = singleImages;
    }

    public List<JournalMap> getJournalMaps() {
        return journalMaps;
    }

    public void setJournalMaps(List<JournalMap> journalMaps) {
        this.journalMaps = journalMaps;
    }

    /**
     * The slide-object accessors read and write the infoBlocks field; getSlideObjects and
     * setSlideObjects use the same list that addSlideObject fills.
     */
    public List<InfoBlock> getSlideObjects() {
        return infoBlocks;
    }

    public void setSlideObjects(List<InfoBlock> infoBlocks) {
        this.infoBlocks = infoBlocks;
    }

    public List<HtmlBlock> getHtmlBlocks() {
        return htmlBlocks;
    }

    public void setHtmlBlocks(List<HtmlBlock> htmlBlocks) {
        this.htmlBlocks = htmlBlocks;
    }

    public List<FormattedTextBlock> getTextBlocks() {
        return textBlocks;
    }

    public void setTextBlocks(List<FormattedTextBlock> textBlocks) {
        this.textBlocks = textBlocks;
    }

    /**
     * Creates the list on the first add; later adds append in call order and keep duplicates. The
     * other add methods below follow the same pattern.
     */
    public void addLink(Link link) {
        if (links == null) {
            links = new ArrayList<Link>();
        }
        links.add(link);
    }

    public void addAudio(Audio audio) {
        if (audios == null) {
            audios = new ArrayList<Audio>();
        }
        audios.add(audio);
    }

    public void addVideo(Video video) {
        if (videos == null) {
            videos = new ArrayList<Video>();
        }
        videos.add(video);
    }

    /**
     * The parameter shadows the field, so this. is needed to reach the list instead of the
     * argument.
     */
    public void addSlideObject(InfoBlock infoBlocks) {
        if (this.infoBlocks == null) {
            this.infoBlocks = new ArrayList<InfoBlock>();
        }
        this.infoBlocks.add(infoBlocks);
    }

    /**
     * As above, this. separates the slideShows field from the parameter of the same name.
     */
    public void addSlideShow(SlideShow slideShows) {
        if (this.slideShows == null) {
            this.slideShows = new ArrayList<SlideShow>();
        }
        this.slideShows.add(slideShows);
    }

    /**
     * Here too, this. picks the journalMaps field over the parameter.
     */
    public void addJournalMap(JournalMap journalMaps) {
        if (this.journalMaps == null) {
            this.journalMaps = new ArrayList<JournalMap>();
        }
        this.journalMaps.add(journalMaps);
    }

    public void addHtmlBlock(HtmlBlock htmlBlock) {
        if (htmlBlocks == null) {
            htmlBlocks = new ArrayList<HtmlBlock>();
        }
        htmlBlocks.add(htmlBlock);
    }


    /**
     * Appends to textBlocks, the list getTextBlocks returns.
     */
    public void addFormattedTextBlock(FormattedTextBlock formattedTextBlocks) {
        if (textBlocks == null) {
            textBlocks = new ArrayList<FormattedTextBlock>();
        }
        textBlocks.add(formattedTextBlocks);
    }

    public void addLayerButton(LayerButton layerButton) {
        if (layerButtons == null) {
            layerButtons = new ArrayList<LayerButton>();
        }
        layerButtons.add(layerButton);
    }

    @Override
    public Type getType() {
        return Type.Layer;
    }

    public boolean isVisibility() {
        return visibility;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    public List<LayerButton> getLayerButtons() {
        return layerButtons;
    }

    /**
     * Replaces the list reference; passing null puts the field back in its lazy state, and the
     * next addLayerButton creates a fresh list.
     */
    public void setLayerButtons(List<LayerButton> layerButtons) {
        this.layerButtons = layerButtons;
    }
}
