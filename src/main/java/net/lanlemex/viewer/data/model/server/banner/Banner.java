package net.lanlemex.viewer.data.model.server.banner;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A banner as described by banner.json: its body, the drag handle that opens and closes it, the
 * pictures on it and the tappable links.
 */
public class Banner implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("guid")
    private String guid;

    @SerializedName("banner_params")
    private BannerParams bannerParams;

    @SerializedName("drag_element")
    private DragElement dragElement;

    @SerializedName("visual_elements")
    private List<VisualElement> visualElements;

    @SerializedName("link_elements")
    private List<LinkElement> linkElements;

    public String getGuid() {
        return guid;
    }

    public BannerParams getBannerParams() {
        return bannerParams;
    }

    public DragElement getDragElement() {
        return dragElement;
    }

    public List<VisualElement> getVisualElements() {
        return visualElements;
    }

    public List<LinkElement> getLinkElements() {
        return linkElements;
    }
}
