/*
 * Holds a banner's display rules as read from JSON by Gson: each @SerializedName gives the JSON
 * key, and the nested classes group the device, orientation, screen, size and size-factor parts.
 * There are no setters, so values arrive only through deserialization. A key missing from the JSON
 * leaves a nested object or the position null, a boolean false and a float 0, so callers check
 * before use.
 */
package net.lanlemex.viewer.data.model.server.banner;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Where and when a banner is shown, its size and background. Times are in seconds.
 */
public class BannerParams implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The screen edge the banner slides in from.
     */
    public enum Position {
        /**
         * Gson matches a JSON string to the constant name exactly, so "TOP" matches and "top" does
         * not; a string that matches no constant gives a null position.
         */
        TOP,
        BOTTOM,
        LEFT,
        RIGHT
    }

    @SerializedName("devices")
    private Devices devices;

    @SerializedName("orientation")
    private Orientation orientation;

    @SerializedName("screens")
    private Screens screens;

    @SerializedName("size")
    private Size size;

    /**
     * Null when the key is absent, in which case the defaults of 1 inside SizeModifier never come
     * into play because no object exists.
     */
    @SerializedName("alternative_size_modifier")
    private SizeModifier alternativeSizeModifier;

    /**
     * Kept as raw text; nothing here parses it as a colour or an image.
     */
    @SerializedName("background")
    private String background;

    @SerializedName("position")
    private Position position;

    /**
     * A float, so 2.5 means two and a half seconds; 0 when the key is absent.
     */
    @SerializedName("show_time")
    private float showTime;

    @SerializedName("hide_time")
    private float hideTime;

    public Devices getDevices() {
        return devices;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public Screens getScreens() {
        return screens;
    }

    public Size getSize() {
        return size;
    }

    public SizeModifier getAlternativeSizeModifier() {
        return alternativeSizeModifier;
    }

    public String getBackground() {
        return background;
    }

    public Position getPosition() {
        return position;
    }

    public float getShowTime() {
        return showTime;
    }

    public float getHideTime() {
        return hideTime;
    }

    /**
     * Both flags are false when their keys are missing, so an empty "devices" object allows
     * neither kind.
     */
    public static class Devices implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("pad")
        private boolean pad;

        @SerializedName("phone")
        private boolean phone;

        public boolean isPad() {
            return pad;
        }

        public boolean isPhone() {
            return phone;
        }
    }

    public static class Orientation implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("portrait")
        private boolean portrait;

        @SerializedName("landscape")
        private boolean landscape;

        public boolean isPortrait() {
            return portrait;
        }

        public boolean isLandscape() {
            return landscape;
        }
    }

    /**
     * The screens the banner may appear on.
     */
    public static class Screens implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Each flag maps one JSON key to one screen; a missing key leaves that screen off.
         */
        @SerializedName("document_list")
        private boolean displayOnDocumentList;

        @SerializedName("content_read")
        private boolean displayOnContentRead;

        @SerializedName("content_navigation")
        private boolean displayOnContentNavigation;

        @SerializedName("page_navigation")
        private boolean displayOnPageNavigation;

        public boolean isDisplayOnDocumentList() {
            return displayOnDocumentList;
        }

        public boolean isDisplayOnContentRead() {
            return displayOnContentRead;
        }

        public boolean isDisplayOnContentNavigation() {
            return displayOnContentNavigation;
        }

        public boolean isDisplayOnPageNavigation() {
            return displayOnPageNavigation;
        }
    }

    public static class Size implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Whole numbers read as given, with no unit or range enforced here.
         */
        @SerializedName("width")
        private int width;

        @SerializedName("height")
        private int height;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * Factors applied to all sizes when the enlarged banner still fits the screen.
     */
    public static class SizeModifier implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Starts at 1 so an object that omits one modifier leaves that dimension at factor 1; this
         * holds because Gson builds the object through the implicit no-arg constructor, which runs
         * the initializers. An explicit 0 in the JSON still overrides it.
         */
        @SerializedName("width_modifier")
        private int widthModifier = 1;

        @SerializedName("height_modifier")
        private int heightModifier = 1;

        public int getWidthModifier() {
            return widthModifier;
        }

        public int getHeightModifier() {
            return heightModifier;
        }
    }
}
