/*
 * Gson-mapped description of one picture on the banner body. Its initial options give the starting
 * Position and visibility. Three BannerAnimations groups are read from separate JSON keys for the
 * show, hide and did-show phases. Position is also used by LinkElement, which places its tappable
 * areas with the same width, height and offsets. Missing keys leave object fields null and the int
 * and boolean fields at 0 and false.
 */
package net.lanlemex.viewer.data.model.server.banner;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A picture on the banner body with its place and the animations run when the banner is shown,
 * hidden and after it has been shown.
 */
public class VisualElement implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("background")
    private String background;

    @SerializedName("initial_options")
    private InitialOptions initialOptions;

    @SerializedName("show_animations")
    private BannerAnimations showAnimations;

    @SerializedName("hide_animations")
    private BannerAnimations hideAnimations;

    @SerializedName("did_show_animations")
    private BannerAnimations didShowAnimations;

    public String getBackground() {
        return background;
    }

    public InitialOptions getInitialOptions() {
        return initialOptions;
    }

    public BannerAnimations getShowAnimations() {
        return showAnimations;
    }

    public BannerAnimations getHideAnimations() {
        return hideAnimations;
    }

    public BannerAnimations getDidShowAnimations() {
        return didShowAnimations;
    }

    public static class InitialOptions implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("position")
        private Position position;

        /**
         * A primitive, so an absent "visible" key reads as false rather than null.
         */
        @SerializedName("visible")
        private boolean visible;

        public Position getPosition() {
            return position;
        }

        public boolean isVisible() {
            return visible;
        }
    }

    /**
     * Size and offset from the top left corner of the banner body.
     */
    public static class Position implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * The ints are taken straight from the JSON; this class does no unit conversion or range
         * check.
         */
        @SerializedName("width")
        private int width;

        @SerializedName("height")
        private int height;

        @SerializedName("x_offset")
        private int xOffset;

        @SerializedName("y_offset")
        private int yOffset;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getxOffset() {
            return xOffset;
        }

        public int getyOffset() {
            return yOffset;
        }
    }
}
