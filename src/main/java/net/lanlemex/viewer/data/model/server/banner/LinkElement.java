package net.lanlemex.viewer.data.model.server.banner;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A tappable area of the banner that opens its URL in the app's browser or an outside one.
 */
public class LinkElement implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Type {
        EMBEDDED_BROWSER,
        EXTERNAL
    }

    @SerializedName("guid")
    private String guid;

    @SerializedName("background")
    private String background;

    @SerializedName("type")
    private Type type;

    @SerializedName("url")
    private Url url;

    @SerializedName("position")
    private VisualElement.Position position;

    public String getGuid() {
        return guid;
    }

    public String getBackground() {
        return background;
    }

    public Type getType() {
        return type;
    }

    public Url getUrl() {
        return url;
    }

    public VisualElement.Position getPosition() {
        return position;
    }

    /**
     * The link per platform; only the Android one is used.
     */
    public static class Url implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("android")
        private String androidUrl;

        public String getAndroidUrl() {
            return androidUrl;
        }
    }
}
