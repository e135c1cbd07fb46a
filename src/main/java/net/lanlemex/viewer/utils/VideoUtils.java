/*
 * Loads a small thumbnail for a video file and slides views vertically by their own height over
 * one second, setting their visibility when the slide ends. Each animation method attaches a
 * listener subclass. The shared base listener clears the animation on end and then calls the
 * subclass hook, which sets VISIBLE or GONE. The height is read when the method is called, so a
 * view not yet laid out has height 0 and does not move, but its visibility still changes at the
 * end.
 */
package net.lanlemex.viewer.utils;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class VideoUtils {

    @TargetApi(Build.VERSION_CODES.FROYO)
    public static Bitmap getVideoThumbnail(String videoPath) {
        // MINI_KIND asks for the smaller thumbnail; the platform returns null when the video
        // cannot be decoded, so callers must handle null.
        return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
    }

    public static void goneViewWithBottomAnimation(View view) {
        // Y runs from 0 to the view's height, so a 200 px tall view slides 200 px down, out of its
        // own bounds.
        TranslateAnimation translateAnimationToGone = new TranslateAnimation(0.0f, 0.0f, 0.0f, view.getHeight());
        translateAnimationToGone.setDuration(1000);
        // Fill-after holds the final offset until onAnimationEnd clears it, so the view does not
        // jump back before being hidden.
        translateAnimationToGone.setFillAfter(true);

        ViewAnimationListener animationListener = new GoneViewAnimationListener(view);
        translateAnimationToGone.setAnimationListener(animationListener);
        view.startAnimation(translateAnimationToGone);
    }

    public static void showTopAnimation(View view) {
        // Starts one full height below the layout position and slides up to it.
        TranslateAnimation translateAnimationToTop = new TranslateAnimation(0.0f, 0.0f, view.getHeight(), 0.0f);
        translateAnimationToTop.setDuration(1000);
        translateAnimationToTop.setFillAfter(true);

        ViewAnimationListener animationListener = new VisibleViewAnimationListener(view);
        translateAnimationToTop.setAnimationListener(animationListener);
        view.startAnimation(translateAnimationToTop);
    }

    abstract static class ViewAnimationListener implements Animation.AnimationListener {

        private View view;

        ViewAnimationListener(View viewToAnimate) {
            this.view = viewToAnimate;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Clearing drops the held transform, so the view rests at its layout position before
            // the hook sets its visibility.
            view.clearAnimation();
            setProperVisibility(view);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        abstract protected void setProperVisibility(View animatedView);
    }

    static class VisibleViewAnimationListener extends ViewAnimationListener {

        VisibleViewAnimationListener(View view) {
            super(view);
        }

        @Override
        protected void setProperVisibility(View view) {
            view.setVisibility(View.VISIBLE);
        }
    }

    static class GoneViewAnimationListener extends ViewAnimationListener {

        GoneViewAnimationListener(View view) {
            super(view);
        }

        @Override
        protected void setProperVisibility(View view) {
            view.setVisibility(View.GONE);
        }
    }
}
