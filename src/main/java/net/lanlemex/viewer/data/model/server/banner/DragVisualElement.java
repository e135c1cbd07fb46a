/*
 * Gson-mapped picture of the drag handle: a background string and a list of BannerAnimation
 * entries, each read from the JSON key of the same name and returned unchanged, or null when
 * absent.
 */
package net.lanlemex.viewer.data.model.server.banner;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A picture of the drag handle with its animations.
 */
public class DragVisualElement implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("background")
    private String background;

    @SerializedName("animations")
    private List<BannerAnimation> animations;

    public String getBackground() {
        return background;
    }

    public List<BannerAnimation> getAnimations() {
        return animations;
    }
}
