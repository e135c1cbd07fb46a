package net.lanlemex.viewer.data.model.server;

import java.util.Arrays;
import java.util.List;

/**
 * One entry of the server's "parameters": a feature name and its value as text.
 */
public class ServerConfig {

    /**
     * Lower-cased, each name is the suffix of its server_configuration column.
     */
    public enum ServerConfigName {
        NEW_ISSUE_BAND_TEXT,
        NEW_ISSUE_BAND_POSITION,
        MESSAGE,
        MAGAZINE_DESIGN_LANDSCAPE,
        MAGAZINE_DESIGN_TYPE,
        MAGAZINE_PREVIEW_TYPE,
        PHONE_LINK,
        MAIL_LINK,
        WEB_LINK,
        HTML,
        TEXT,
        INFOBLOCK,
        MAP,
        SLIDESHOW,
        AUDIO,
        VIDEO,
        ALLOW_PAYMENTS,
        ALLOW_COUPONS,
        ALLOW_LOGIN,
        SHOW_BANNERS
    }

    /**
     * Every name in the column order of the server_configuration table.
     */
    public static List<ServerConfigName> allFeatures = Arrays.asList(ServerConfigName.values());

    private ServerConfigName name;

    private String value;

    public ServerConfigName getName() {
        return name;
    }

    public void setName(ServerConfigName name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
