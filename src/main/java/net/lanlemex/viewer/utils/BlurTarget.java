/*
 * Holds the view group that receives a blurred background, a tag that starts its cache key, and
 * whether its bitmap is turned 90 degrees first.
 */
package net.lanlemex.viewer.utils;

import android.view.ViewGroup;

public class BlurTarget {

    private ViewGroup viewGroup;
    private String tag;
    private boolean shouldRotate;

    public BlurTarget(ViewGroup viewGroup, String tag, boolean shouldRotate) {
        this.viewGroup = viewGroup;
        this.tag = tag;
        this.shouldRotate = shouldRotate;
    }

    public String getTag() {
        return tag;
    }

    public boolean shouldRotate() {
        return shouldRotate;
    }

    public ViewGroup getViewGroup() {
        return viewGroup;
    }
}
