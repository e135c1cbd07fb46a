/*
 * Gson's entry point for the banner JSON: it holds the single "banner" object, which is null if
 * that key is missing.
 */
package net.lanlemex.viewer.data.model.server.banner;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Top object of banner.json.
 */
public class Root implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("banner")
    private Banner banner;

    public Banner getBanner() {
        return banner;
    }
}
