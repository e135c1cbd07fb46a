package net.lanlemex.viewer.data.model.server.banner;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The animations of one phase of a visual element, with the options it takes at their start.
 */
public class BannerAnimations implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("initial_options")
    private VisualElement.InitialOptions initialOptions;

    @SerializedName("animations")
    private List<BannerAnimation> bannerAnimation;

    public VisualElement.InitialOptions getInitialOptions() {
        return initialOptions;
    }

    public List<BannerAnimation> getBannerAnimation() {
        return bannerAnimation;
    }
}
