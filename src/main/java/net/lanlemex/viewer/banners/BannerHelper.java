/*
 * Builds and drives a slide-in banner overlay from a server banner description, and reports its
 * show, hide and click events. shouldDisplayBanner gates display on a feature flag, a caller flag,
 * device type and orientation. getBannerView then builds a container that holds a body
 * (background, visual elements, link elements) and a drag handle, and pushes the body off-screen
 * through a negative margin. Tapping the handle toggles the instance field isBannerVisible and
 * starts a show or hide translation. BannerAnimationListener re-lays out the visual elements for
 * each phase and redraws the handle layers. Every size, offset and move distance is multiplied by
 * the same integer width and height modifiers.
 */
package net.lanlemex.viewer.banners;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.LanlemexAnalytics;
import net.lanlemex.viewer.ServerConfiguration;
import net.lanlemex.viewer.data.model.server.ServerConfig;
import net.lanlemex.viewer.data.model.server.banner.Banner;
import net.lanlemex.viewer.data.model.server.banner.BannerAnimation;
import net.lanlemex.viewer.data.model.server.banner.BannerAnimations;
import net.lanlemex.viewer.data.model.server.banner.BannerParams;
import net.lanlemex.viewer.data.model.server.banner.DragElement;
import net.lanlemex.viewer.data.model.server.banner.DragVisualElement;
import net.lanlemex.viewer.data.model.server.banner.LinkElement;
import net.lanlemex.viewer.data.model.server.banner.VisualElement;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.service.LanlemexService;
import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.utils.AnimationUtils;
import net.lanlemex.viewer.utils.DeviceUtils;
import net.lanlemex.viewer.utils.UriUtils;
import net.lanlemex.viewer.utils.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the show/hide state in one instance field, so every banner view built by the same helper
 * shares that flag through its handle click listener.
 */
public class BannerHelper {

    /**
     * Element type reported with SHOW and HIDE events, which concern the whole banner rather than
     * a single link element.
     */
    private static final String ELEMENT_TYPE_SHOW_HIDE = "root";


    /**
     * Slack, in pixels, added to the scaled banner size before it is compared with the screen
     * limit in shouldApplySizeModifier. Both the portrait and landscape checks use these portrait
     * values.
     */
    private static final int ALTERNATIVE_SIZE_MODIFIER_WIDTH_POSSIBLE_PADDING_PORTRAIT = 100;
    private static final int ALTERNATIVE_SIZE_MODIFIER_HEIGHT_POSSIBLE_PADDING_PORTRAIT = 200;

    private static final int ALTERNATIVE_SIZE_MODIFIER_WIDTH_POSSIBLE_PADDING_LANDSCAPE = 100;
    private static final int ALTERNATIVE_SIZE_MODIFIER_HEIGHT_POSSIBLE_PADDING_LANDSCAPE = 200;

    /**
     * Set when the show animation is started and cleared when the hide animation is started, so
     * the next handle tap does the opposite.
     */
    private boolean isBannerVisible = false;

    /**
     * Returns true only when all three gates pass: the SHOW_BANNERS server feature, the caller's
     * allowOnScreen flag, and a device/orientation match. For example, a phone in portrait shows
     * the banner only if the banner's devices allow phone and its orientation allows portrait.
     */
    public boolean shouldDisplayBanner(LanlemexService.BannerResponse bannerResponse, boolean allowOnScreen) {

        if (!ServerConfiguration.getInstance().shouldAllowFeature(ServerConfig.ServerConfigName.SHOW_BANNERS)) {
            return false;
        }

        if (!allowOnScreen) {
            return false;
        }

        // The device is matched against exactly one of the two flags: tablets need isPad, and
        // anything else needs isPhone.
        boolean isTablet = MagazineApplication.getInstance().isTablet();
        boolean isPadAllowed = bannerResponse.getBanner().getBannerParams().getDevices().isPad();
        boolean isPhoneAllowed = bannerResponse.getBanner().getBannerParams().getDevices().isPhone();


        boolean isOrientationAllowed;

        // Any orientation other than portrait, including undefined or square, is checked against
        // the landscape flag.
        if (DeviceUtils.getOrientation() != Configuration.ORIENTATION_PORTRAIT) {
            isOrientationAllowed = bannerResponse.getBanner().getBannerParams().getOrientation().isLandscape();
        } else {
            isOrientationAllowed = bannerResponse.getBanner().getBannerParams().getOrientation().isPortrait();
        }

        return ((isTablet && isPadAllowed) || (!isTablet && isPhoneAllowed)) && isOrientationAllowed;
    }

    /**
     * Builds the view tree for one banner. The outer RelativeLayout is sized and positioned for a
     * FrameLayout parent, since it uses FrameLayout.LayoutParams with gravity. It holds the body
     * FrameLayout first and the drag handle second, so the handle is drawn on top. The body starts
     * hidden past the screen edge through a negative margin. Listeners that animate translation
     * and send events are wired before the view is returned.
     */
    public View getBannerView(final Context context, final LanlemexService.BannerResponse bannerResponse) {

        final Banner banner = bannerResponse.getBanner();
        DragElement dragElement = banner.getDragElement();

        int dragElementWidth, dragElementHeight, bannerElementWidth, bannerElementHeight;

        dragElementWidth = dragElement.getOpenElement().getSize().getWidth();
        dragElementHeight = dragElement.getOpenElement().getSize().getHeight();
        bannerElementWidth = banner.getBannerParams().getSize().getWidth();
        bannerElementHeight = banner.getBannerParams().getSize().getHeight();

        // The modifiers are integers and stay 1 unless the scaled banner fits the screen. For
        // example, with a 2x modifier a 300x250 body becomes 600x500. Every later size and offset,
        // including those of the link and visual elements, uses these same factors.
        final boolean applySizeModifier = shouldApplySizeModifier(banner.getBannerParams());
        final int widthSizeModifierFinal, heightSizeModifierFinal;
        widthSizeModifierFinal = applySizeModifier ?
                banner.getBannerParams().getAlternativeSizeModifier().getWidthModifier() : 1;
        heightSizeModifierFinal = applySizeModifier ?
                banner.getBannerParams().getAlternativeSizeModifier().getHeightModifier() : 1;

        bannerElementWidth = bannerElementWidth * widthSizeModifierFinal;
        bannerElementHeight = bannerElementHeight * heightSizeModifierFinal;
        dragElementWidth = dragElementWidth * widthSizeModifierFinal;
        dragElementHeight = dragElementHeight * heightSizeModifierFinal;


        // The container's final size and margins depend on the edge chosen in the position switch
        // below.
        RelativeLayout layoutBanner = new RelativeLayout(context);
        // The container is wide enough for the drag element and the body side by side, and as tall
        // as the taller of the two. For example, a body of 400x300 and a drag element of 60x80
        // give a container of 460x300. At the top and bottom edges the two are stacked instead
        // (see the position switch), so the drag element stays on screen beside the hidden body.
        final FrameLayout.LayoutParams layoutBannerParams = new FrameLayout.LayoutParams(dragElementWidth + bannerElementWidth, Math.max(dragElementHeight, bannerElementHeight));

        FrameLayout relativeLayoutBannerElement = new FrameLayout(context);
        RelativeLayout.LayoutParams relativeLayoutBannerElementParams = new RelativeLayout.LayoutParams(bannerElementWidth, bannerElementHeight);

        // BitmapDrawable decodes the image file at this path, which is built from the unzipped
        // banner directory plus the file name from the banner description.
        relativeLayoutBannerElement.setBackgroundDrawable(new BitmapDrawable(context.getResources(), getCurrentBannerDirectoryPrefix(bannerResponse) + banner.getBannerParams().getBackground()));

        final RelativeLayout relativeLayoutDragElement = new RelativeLayout(context);
        final RelativeLayout.LayoutParams relativeLayoutDragElementParams = new RelativeLayout.LayoutParams(dragElementWidth, dragElementHeight);

        float bannerAnimationXOffset = 0;
        float bannerAnimationYOffset = 0;

        // Each case aligns the body to the screen edge and the handle to the opposite side of the
        // container. It sets a negative margin equal to the body size, so only the handle stays on
        // screen. It also records the signed distance the show animation must move.
        final BannerParams.Position bannerPosition = banner.getBannerParams().getPosition();

        switch (bannerPosition) {

            case TOP:
                // Top edge: the handle sits below the body. For example, a 400x300 body with a
                // 60x80 handle gives a 400x380 container with a -300 top margin, which leaves only
                // the 80-pixel handle visible.
                layoutBannerParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                layoutBannerParams.setMargins(0, -bannerElementHeight, 0, 0);
                layoutBannerParams.width = Math.max(dragElementWidth, bannerElementWidth);
                layoutBannerParams.height = dragElementHeight + bannerElementHeight;
                bannerAnimationYOffset = -bannerElementHeight;
                relativeLayoutBannerElementParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                relativeLayoutDragElementParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                relativeLayoutDragElementParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                break;

            // Mirror of the top case: the handle sits above the body, and a negative bottom margin
            // hides the body below the screen.
            case BOTTOM:
                layoutBannerParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                layoutBannerParams.setMargins(0, 0, 0, -bannerElementHeight);
                layoutBannerParams.width = Math.max(dragElementWidth, bannerElementWidth);
                layoutBannerParams.height = dragElementHeight + bannerElementHeight;
                bannerAnimationYOffset = bannerElementHeight;
                relativeLayoutBannerElementParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                relativeLayoutDragElementParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                relativeLayoutDragElementParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                break;

            // Side edges keep the side-by-side container width from above and center the handle
            // vertically. Here the body is pushed out to the left by its width.
            case LEFT:
                layoutBannerParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                layoutBannerParams.setMargins(-bannerElementWidth, 0, 0, 0);
                bannerAnimationXOffset = -bannerElementWidth;
                relativeLayoutBannerElementParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                relativeLayoutDragElementParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                relativeLayoutDragElementParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                break;

            // The body is pushed past the right edge, and a positive X offset is recorded, which
            // the show animation negates into a leftward move.
            case RIGHT:
                layoutBannerParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                layoutBannerParams.setMargins(0, 0, -bannerElementWidth, 0);
                bannerAnimationXOffset = bannerElementWidth;
                relativeLayoutBannerElementParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                relativeLayoutDragElementParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                relativeLayoutDragElementParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                break;
        }

        layoutBanner.setLayoutParams(layoutBannerParams);
        relativeLayoutBannerElement.setLayoutParams(relativeLayoutBannerElementParams);
        relativeLayoutDragElement.setLayoutParams(relativeLayoutDragElementParams);

        // The handle first shows the open element's layers at the scaled open size. The animation
        // listeners later swap between the open and close element layers.
        final List<DragVisualElement> visualDragElements = dragElement.getOpenElement().getVisualElements();
        drawDragElements(context, relativeLayoutDragElement, visualDragElements, dragElementWidth, dragElementHeight, bannerResponse, widthSizeModifierFinal, heightSizeModifierFinal);

        List<VisualElement> visualElements = banner.getVisualElements();

        final List<VisualElementsStruct> visualElementsStructs = new ArrayList<>(visualElements.size());

        // For each visual element, a sized and offset child is added to the body, and the element
        // is paired with its view in a VisualElementsStruct. The listeners use these pairs to
        // re-lay out and animate each element per phase.
        for (VisualElement visualElement : visualElements) {

            int visualElementWidth, visualElementHeight, visualElementXOffset, visualElementYOffset;
            visualElementWidth = visualElement.getInitialOptions().getPosition().getWidth();
            visualElementHeight = visualElement.getInitialOptions().getPosition().getHeight();
            visualElementXOffset = visualElement.getInitialOptions().getPosition().getxOffset();
            visualElementYOffset = visualElement.getInitialOptions().getPosition().getyOffset();

            // Offsets scale by the same factors as sizes, so an element at x=10 with a 2x width
            // modifier lands at x=20 in the doubled body.
            visualElementWidth = visualElementWidth * widthSizeModifierFinal;
            visualElementHeight = visualElementHeight * heightSizeModifierFinal;
            visualElementXOffset = visualElementXOffset * widthSizeModifierFinal;
            visualElementYOffset = visualElementYOffset * heightSizeModifierFinal;

            RelativeLayout layoutVisualElement = new RelativeLayout(context);

            RelativeLayout.LayoutParams layoutVisualElementLayoutParams = new RelativeLayout.LayoutParams(visualElementWidth, visualElementHeight);
            layoutVisualElementLayoutParams.setMargins(visualElementXOffset, visualElementYOffset, 0, 0);
            layoutVisualElement.setBackgroundDrawable(new BitmapDrawable(context.getResources(), getCurrentBannerDirectoryPrefix(bannerResponse) + visualElement.getBackground()));
            layoutVisualElement.setLayoutParams(layoutVisualElementLayoutParams);
            // Elements that are not initially visible take up no space (GONE) until a phase's
            // initial options make them visible.
            layoutVisualElement.setVisibility(visualElement.getInitialOptions().isVisible() ? View.VISIBLE : View.GONE);

            relativeLayoutBannerElement.addView(layoutVisualElement);

            VisualElementsStruct visualElementsStruct = new VisualElementsStruct();
            visualElementsStruct.setRelativeLayout(layoutVisualElement);
            visualElementsStruct.setVisualElement(visualElement);
            visualElementsStructs.add(visualElementsStruct);

        }

        // Link elements are added to the body after the visual elements, so they are drawn above
        // them and receive taps first where they overlap.
        for (final LinkElement linkElement : banner.getLinkElements()) {

            int linkWidth, linkHeight, linkXOffset, linkYOffset;
            linkWidth = linkElement.getPosition().getWidth();
            linkHeight = linkElement.getPosition().getHeight();
            linkXOffset = linkElement.getPosition().getxOffset();
            linkYOffset = linkElement.getPosition().getyOffset();

            linkWidth = linkWidth * widthSizeModifierFinal;
            linkHeight = linkHeight * heightSizeModifierFinal;
            linkXOffset = linkXOffset * widthSizeModifierFinal;
            linkYOffset = linkYOffset * heightSizeModifierFinal;

            RelativeLayout relativeLayoutLinkElement = new RelativeLayout(context);
            // FrameLayout.LayoutParams is used because the parent is the body FrameLayout. The
            // top/left margins place the link at its scaled offset.
            FrameLayout.LayoutParams layoutLinkElementLayoutParams = new FrameLayout.LayoutParams(linkWidth, linkHeight);
            layoutLinkElementLayoutParams.setMargins(linkXOffset, linkYOffset, 0, 0);
            relativeLayoutLinkElement.setBackgroundDrawable(new BitmapDrawable(context.getResources(), getCurrentBannerDirectoryPrefix(bannerResponse) + linkElement.getBackground()));
            relativeLayoutLinkElement.setLayoutParams(layoutLinkElementLayoutParams);


            switch (linkElement.getType()) {
                case EMBEDDED_BROWSER:
                case EXTERNAL:

                    break;
            }

            // A tap opens the link's Android URL with ACTION_VIEW, logs it to analytics first, and
            // then sends a CLICK banner event whether or not an app handled the intent.
            relativeLayoutLinkElement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(Intent.ACTION_VIEW, UriUtils.convertStringToUri(linkElement.getUrl().getAndroidUrl()));
                    LanlemexAnalytics.internalLinkUrl(linkElement.getUrl().getAndroidUrl());
                    // startActivity throws ActivityNotFoundException when no app handles the URI.
                    // Then nothing opens, and the click event below is still sent.
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No app for this address.
                    }

                    // The element type is the lower-cased link type enum name, for example
                    // EXTERNAL becomes "external". The link's GUID and URL go into the event.
                    sendBannerEvent(bannerResponse, banner, BannerEvent.BannerEventType.CLICK, linkElement.getType().toString().toLowerCase(), linkElement.getGuid(), linkElement.getUrl().getAndroidUrl());
                }
            });

            relativeLayoutBannerElement.addView(relativeLayoutLinkElement);

        }

        // The show and hide times come in seconds. They are converted to milliseconds with
        // truncation, so 0.35 s gives 350 ms, and anything under 0.001 s gives 0.
        float showTimeSeconds = banner.getBannerParams().getShowTime();
        float hideTimeSeconds = banner.getBannerParams().getHideTime();

        final int showTimeMilliseconds = (int) (showTimeSeconds * 1000);
        final int hideTimeMilliseconds = (int) (hideTimeSeconds * 1000);

        // Show moves the banner by the body size away from its edge, onto the screen, and hide
        // returns it to zero translation. The offsets from the position switch are negated here, so
        // they are negative for the left and top edges. The margin stays fixed, and only the
        // translation changes.
        final AnimatorSet animatorSetBannerShow = AnimationUtils.getObjectsAnimatorSet(layoutBanner, -bannerAnimationXOffset, -bannerAnimationYOffset, showTimeMilliseconds);
        // Hide animates the translation back to zero, which returns the body behind the negative
        // margin.
        final AnimatorSet animatorSetBannerHide = AnimationUtils.getObjectsAnimatorSet(layoutBanner, 0, 0, hideTimeMilliseconds);

        // The two listeners are shared by every tap. The open one runs the SHOW and DID_SHOW
        // phases, and the close one runs the HIDE phase. Each then redraws the handle with the
        // other drag element's layers.
        final BannerAnimationListener animationListenerOpen = new BannerAnimationListener(relativeLayoutDragElement, dragElement, bannerResponse, false, visualElementsStructs, bannerPosition, widthSizeModifierFinal, heightSizeModifierFinal);
        final BannerAnimationListener animationListenerClose = new BannerAnimationListener(relativeLayoutDragElement, dragElement, bannerResponse, true, visualElementsStructs, bannerPosition, widthSizeModifierFinal, heightSizeModifierFinal);

        // The handle toggles between the two animator sets using the shared isBannerVisible flag,
        // and sends the matching HIDE or SHOW event with element type "root" and an empty URL.
        relativeLayoutDragElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isBannerVisible) {
                    isBannerVisible = false;

                    // The listener is removed before it is added, so repeated taps keep one
                    // registration. Without this, each start would fire its phase setup once per
                    // earlier tap.
                    animatorSetBannerHide.removeListener(animationListenerClose);
                    animatorSetBannerHide.addListener(animationListenerClose);
                    animatorSetBannerHide.start();

                    sendBannerEvent(bannerResponse, banner, BannerEvent.BannerEventType.HIDE, ELEMENT_TYPE_SHOW_HIDE, banner.getGuid(), "");

                } else {
                    isBannerVisible = true;

                    animatorSetBannerShow.removeListener(animationListenerOpen);
                    animatorSetBannerShow.addListener(animationListenerOpen);
                    animatorSetBannerShow.start();

                    sendBannerEvent(bannerResponse, banner, BannerEvent.BannerEventType.SHOW, ELEMENT_TYPE_SHOW_HIDE, banner.getGuid(), "");
                }
            }
        });


        // Body first, handle second: the handle is added last so it is drawn above the body where
        // they overlap.
        layoutBanner.addView(relativeLayoutBannerElement);
        layoutBanner.addView(relativeLayoutDragElement);

        return layoutBanner;
    }

    /**
     * Builds the folder holding this banner's unzipped assets: the banners directory, then the
     * banner id, then the unzip folder name, each followed by a separator.
     */
    private static String getCurrentBannerDirectoryPrefix(LanlemexService.BannerResponse bannerResponse) {
        return FileManager.getInstance().getBannersDirectory() + bannerResponse.getBannerInfo().getBannerId() + File.separator + bannerResponse.getBannerInfo().getBannerUnzipFileName() + File.separator;
    }

    /**
     * Turns a list of banner animation descriptions into property animators on one view, and
     * starts them all together in a single AnimatorSet. Each animator keeps its own start delay,
     * duration, repeat count and repeat mode. Start and end values are cast to String and parsed
     * per type. The last two arguments feed only the Y_MOVE translation.
     */
    private static void setupAnimation(List<BannerAnimation> animations, RelativeLayout relativeLayout, BannerParams.Position bannerPosition, int heightSizeModifierFinal, int widthSizeModifierFinal, int currentTopOffset, int currentVisualElementHeight) {

        List<Animator> animators = new ArrayList<>();

        for (BannerAnimation animation : animations) {

            // Null entries and entries without a type add nothing, so an all-null list starts an
            // empty set.
            if (animation == null || animation.getAnimationType() == null) {
                continue;
            }

            // Delay and iteration time are given in seconds. For example, 1.5 becomes 1500 ms,
            // truncated toward zero.
            final long startDelay = (long) (animation.getDelay() * 1000);
            final long duration = (long) (animation.getIterationTime() * 1000);
            final int repeatCount = animation.getRepeatCount();
            // The reverse flag picks REVERSE, which plays back and forth; otherwise RESTART
            // replays from the start value.
            final int repeatMode = animation.isReverse() ? ValueAnimator.REVERSE : ValueAnimator.RESTART;

            ObjectAnimator animatorVisibility;
            ObjectAnimator animatorRotate;
            ObjectAnimator animatorBlink;
            ObjectAnimator animatorXMove;
            ObjectAnimator animatorYMove;
            ObjectAnimator animatorScaleX;
            ObjectAnimator animatorScaleY;

            float initialValue;
            float endValue;

            switch (animation.getAnimationType()) {

                // Forces the view visible and then animates alpha. The string "true" in any letter
                // case maps to 1, and any other value maps to 0, so "true" to "false" fades out.
                case VISIBLE:
                    relativeLayout.setVisibility(View.VISIBLE);
                    initialValue = Boolean.valueOf((String) animation.getStartValue()) ? 1f : 0f;
                    endValue = Boolean.valueOf((String) animation.getEndValue()) ? 1f : 0f;
                    animatorVisibility = ObjectAnimator.ofFloat(relativeLayout, "alpha", initialValue, endValue);
                    animatorVisibility.setStartDelay(startDelay);
                    animatorVisibility.setDuration(duration);
                    animatorVisibility.setRepeatCount(repeatCount);
                    animatorVisibility.setRepeatMode(repeatMode);
                    animators.add(animatorVisibility);
                    break;

                case ROTATE:
                    // Rotation values are parsed with Integer.valueOf, so a string such as "45.5"
                    // throws NumberFormatException.
                    initialValue = Integer.valueOf((String) animation.getStartValue());
                    endValue = Integer.valueOf((String) animation.getEndValue());
                    animatorRotate = ObjectAnimator.ofFloat(relativeLayout, "rotation", initialValue, endValue);
                    animatorRotate.setStartDelay(startDelay);
                    animatorRotate.setDuration(duration);
                    animatorRotate.setRepeatCount(repeatCount);
                    animatorRotate.setRepeatMode(repeatMode);
                    animators.add(animatorRotate);
                    break;

                case BLINK:
                    initialValue = Float.valueOf((String) animation.getStartValue());
                    endValue = Float.valueOf((String) animation.getEndValue());
                    animatorBlink = ObjectAnimator.ofFloat(relativeLayout, "alpha", initialValue, endValue);
                    animatorBlink.setStartDelay(startDelay);
                    animatorBlink.setDuration(duration);
                    animatorBlink.setRepeatCount(repeatCount);
                    animatorBlink.setRepeatMode(repeatMode);
                    animators.add(animatorBlink);
                    break;

                // The X distance scales by the width modifier. For example, values "10" to "30"
                // with a 2x modifier move from 20 to 60 px.
                case X_MOVE:
                    initialValue = Integer.valueOf((String) animation.getStartValue());
                    endValue = Integer.valueOf((String) animation.getEndValue());
                    initialValue = initialValue * widthSizeModifierFinal;
                    endValue = endValue * widthSizeModifierFinal;
                    animatorXMove = ObjectAnimator.ofFloat(relativeLayout, "translationX", initialValue, endValue);
                    // For banners on the right edge, the direction is mirrored, so the same values
                    // move the view leftward, for example from -20 to -60.
                    switch (bannerPosition) {
                        case RIGHT:
                            animatorXMove = ObjectAnimator.ofFloat(relativeLayout, "translationX", -initialValue, -endValue);
                            break;
                    }
                    animatorXMove.setStartDelay(startDelay);
                    animatorXMove.setDuration(duration);
                    animatorXMove.setRepeatCount(repeatCount);
                    animatorXMove.setRepeatMode(repeatMode);
                    animators.add(animatorXMove);
                    break;

                // The Y values scale by the height modifier and are then combined with the
                // element's own top offset and height.
                case Y_MOVE:
                    initialValue = Integer.valueOf((String) animation.getStartValue());
                    endValue = Integer.valueOf((String) animation.getEndValue());
                    initialValue = initialValue * heightSizeModifierFinal;
                    endValue = endValue * heightSizeModifierFinal;
                    // Worked example: offset 40, height 100, values "10" to "30", 2x modifier. The
                    // values scale to 20 and 60, so translationY runs from 40-20=20 to 60-100=-40.
                    // Handle layers pass offset 0 and the handle height.
                    animatorYMove = ObjectAnimator.ofFloat(relativeLayout, "translationY", (currentTopOffset - initialValue), (endValue - currentVisualElementHeight));
                    animatorYMove.setStartDelay(startDelay);
                    animatorYMove.setDuration(duration);
                    animatorYMove.setRepeatCount(repeatCount);
                    animatorYMove.setRepeatMode(repeatMode);
                    animators.add(animatorYMove);
                    break;

                // The same start and end factors apply to both axes, so the view scales uniformly.
                // Both animators are added, so they share timing.
                case SCALE:
                    initialValue = Float.valueOf((String) animation.getStartValue());
                    endValue = Float.valueOf((String) animation.getEndValue());
                    animatorScaleX = ObjectAnimator.ofFloat(relativeLayout, "scaleX", initialValue, endValue);
                    animatorScaleY = ObjectAnimator.ofFloat(relativeLayout, "scaleY", initialValue, endValue);
                    animatorScaleX.setStartDelay(startDelay);
                    animatorScaleY.setStartDelay(startDelay);
                    animatorScaleX.setDuration(duration);
                    animatorScaleY.setDuration(duration);
                    animatorScaleX.setRepeatCount(repeatCount);
                    animatorScaleY.setRepeatCount(repeatCount);
                    animatorScaleX.setRepeatMode(repeatMode);
                    animatorScaleY.setRepeatMode(repeatMode);
                    animators.add(animatorScaleX);
                    animators.add(animatorScaleY);
                    break;

            }

        }

        // playTogether starts all collected animators at once, and each one still waits for its
        // own start delay.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.start();
    }

    /**
     * Fills a BannerEvent with the banner's events URL and id, the lower-cased event type (CLICK
     * becomes "click"), the element GUID and type, and the device id. It then hands the event to
     * the BannerEventsSender singleton.
     */
    private void sendBannerEvent(LanlemexService.BannerResponse bannerResponse, Banner banner, BannerEvent.BannerEventType eventType, String elementType, String guid, String url) {
        BannerEvent bannerEvent = new BannerEvent();
        bannerEvent.setEventUrl(bannerResponse.getBannerInfo().getEventsUrl());
        bannerEvent.setBannerId(bannerResponse.getBannerInfo().getBannerId());
        bannerEvent.setEventType(eventType.toString().toLowerCase());
        bannerEvent.setElementGuid(guid);
        bannerEvent.setElementType(elementType);
        bannerEvent.setDeviceId(DeviceUtils.getId());

        // The element data is a JSON object with a single "url" key. Show and hide events pass an
        // empty string here.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url", url);
        } catch (JSONException e) {
        }
        bannerEvent.setElementData(jsonObject.toString());

        // The timestamp is whole seconds since the epoch, written as a decimal string.
        bannerEvent.setEventTime(String.valueOf(System.currentTimeMillis() / 1000));

        BannerEventsSender.getInstance().sendBannerEvent(bannerEvent);
    }

    /**
     * Returns true only when the banner, scaled by its alternative modifiers, fits both dimensions
     * of the screen with padding to spare. Both comparisons are strict. Portrait or landscape
     * device sizes from Settings are chosen by the current orientation.
     */
    private boolean shouldApplySizeModifier(BannerParams bannerParams) {

        //Check width
        boolean widthModifierShouldApply = false;

        final int bannerWidthWithoutModifier = bannerParams.getSize().getWidth();
        final int widthSizeModifier = bannerParams.getAlternativeSizeModifier().getWidthModifier();
        // Worked example: a width of 300 and a modifier of 2 give 600. Then 600 + 100 = 700 is
        // below a 768 limit, so the width passes. A limit of exactly 700 would fail, since the
        // test is strict.
        final int bannerWidthWithModifier = bannerWidthWithoutModifier * widthSizeModifier;

        int widthLimit = Settings.getDeviceWidthPortrait();

        // As in shouldDisplayBanner, anything other than portrait uses the landscape limits.
        if (DeviceUtils.getOrientation() != Configuration.ORIENTATION_PORTRAIT) {
            widthLimit = Settings.getDeviceWidthLandscape();
        }

        if ((bannerWidthWithModifier + ALTERNATIVE_SIZE_MODIFIER_WIDTH_POSSIBLE_PADDING_PORTRAIT < widthLimit)) {
            widthModifierShouldApply = true;
        }

        //Check height
        boolean heightModifierShouldApply = false;

        final int bannerHeightWithoutModifier = bannerParams.getSize().getHeight();
        final int heightSizeModifier = bannerParams.getAlternativeSizeModifier().getHeightModifier();
        final int bannerHeightWithModifier = bannerHeightWithoutModifier * heightSizeModifier;

        int heightLimit = Settings.getDeviceHeightPortrait();

        if (DeviceUtils.getOrientation() != Configuration.ORIENTATION_PORTRAIT) {
            heightLimit = Settings.getDeviceHeightLandscape();
        }

        // For example, a height of 250 and a modifier of 2 give 500. Then 500 + 200 = 700 must be
        // below the height limit.
        if ((bannerHeightWithModifier + ALTERNATIVE_SIZE_MODIFIER_HEIGHT_POSSIBLE_PADDING_PORTRAIT < heightLimit)) {
            heightModifierShouldApply = true;
        }

        // If either dimension is too large, neither modifier is applied, so the banner keeps its
        // base size on both axes.
        return widthModifierShouldApply && heightModifierShouldApply;
    }

    /**
     * Rebuilds the handle's content as a stack of full-size layers, one per drag visual element,
     * each with its own background image. Any layer that has animations starts them immediately,
     * using offset 0 and the handle height for Y moves. It is called once during building, and
     * again from the listener after each show or hide finishes.
     */
    private static void drawDragElements(Context context, RelativeLayout relativeLayoutDragElement, List<DragVisualElement> visualDragElements, int dragElementWidth, int dragElementHeight, LanlemexService.BannerResponse bannerResponse, int widthSizeModifierFinal, int heightSizeModifierFinal) {

        //Remove all child views except the one with id 0
        ViewUtil.removeAllChildViewsExceptId(relativeLayoutDragElement, 0);

        // Later layers are added on top of earlier ones. Every layer fills the handle, so a later
        // opaque image covers the earlier ones.
        for (DragVisualElement visualElement : visualDragElements) {

            RelativeLayout relativeLayoutVisualElement = new RelativeLayout(context);
            RelativeLayout.LayoutParams visualElementLayoutParams = new RelativeLayout.LayoutParams(dragElementWidth, dragElementHeight);
            relativeLayoutVisualElement.setLayoutParams(visualElementLayoutParams);
            relativeLayoutVisualElement.setBackgroundDrawable(new BitmapDrawable(context.getResources(), getCurrentBannerDirectoryPrefix(bannerResponse) + visualElement.getBackground()));

            //Clear animations on element
            relativeLayoutVisualElement.clearAnimation();

            relativeLayoutDragElement.addView(relativeLayoutVisualElement);

            List<BannerAnimation> visualElementAnimations = visualElement.getAnimations();

            // A null animation list leaves the layer static. An empty list starts an empty set.
            if (visualElementAnimations != null) {
                setupAnimation(visualElementAnimations, relativeLayoutVisualElement, bannerResponse.getBanner().getBannerParams().getPosition(), heightSizeModifierFinal, widthSizeModifierFinal, 0, dragElementHeight);
            }

        }
    }

    /**
     * Pairs a visual element's description with the view built for it, so each animation phase can
     * read that phase's options and update the same view.
     */
    private static class VisualElementsStruct {
        private VisualElement visualElement;
        private RelativeLayout relativeLayout;

        public void setVisualElement(VisualElement visualElement) {
            this.visualElement = visualElement;
        }

        public void setRelativeLayout(RelativeLayout relativeLayout) {
            this.relativeLayout = relativeLayout;
        }

        public VisualElement getVisualElement() {
            return visualElement;
        }

        public RelativeLayout getRelativeLayout() {
            return relativeLayout;
        }

        /**
         * Chooses the option set for a phase: HIDE and DID_SHOW have their own sets, and SHOW
         * falls through to the default. The result may be null, and callers check for that before
         * using it.
         */
        public BannerAnimations getAnimationByType(AnimationType animationType) {
            BannerAnimations animation;

            switch (animationType) {
                case HIDE:
                    animation = visualElement.getHideAnimations();
                    break;
                case DID_SHOW:
                    animation = visualElement.getDidShowAnimations();
                    break;
                default:
                    animation = visualElement.getShowAnimations();
            }

            return animation;
        }

        public enum AnimationType {
            SHOW, HIDE, DID_SHOW
        }
    }


    /**
     * Listens on one show or hide animator set. At the start it applies the matching phase (SHOW
     * or HIDE) to the body's visual elements. At the end, the show listener also runs DID_SHOW,
     * and both listeners redraw the handle. Cancel and repeat are ignored.
     */
    private static class BannerAnimationListener implements Animator.AnimatorListener {

        private RelativeLayout layoutDragElement;
        private DragElement dragElement;
        private List<DragVisualElement> dragVisualElements;
        private LanlemexService.BannerResponse bannerResponse;
        private boolean isClosing;
        private List<VisualElementsStruct> visualElementsStructs;
        private BannerParams.Position bannerPosition;
        private int heightSizeModifier;
        private int widthSizeModifier;

        private BannerAnimationListener(RelativeLayout layoutDragElement, DragElement dragElement, LanlemexService.BannerResponse bannerResponse, boolean isClosing, List<VisualElementsStruct> visualElementsStructs, BannerParams.Position bannerPosition, int widthSizeModifier, int heightSizeModifier) {
            this.layoutDragElement = layoutDragElement;
            this.dragElement = dragElement;
            // The layers drawn after this animation ends come from the opposite drag element.
            // Closing restores the open element's layers, and opening switches to the close
            // element's layers.
            this.dragVisualElements = isClosing ? dragElement.getOpenElement().getVisualElements() : dragElement.getCloseElement().getVisualElements();
            this.bannerResponse = bannerResponse;
            this.isClosing = isClosing;
            this.visualElementsStructs = visualElementsStructs;
            this.bannerPosition = bannerPosition;
            this.heightSizeModifier = heightSizeModifier;
            this.widthSizeModifier = widthSizeModifier;
        }

        /**
         * Runs at the moment the translation begins, so element layouts and phase animations play
         * while the body slides.
         */
        @Override
        public void onAnimationStart(Animator animator) {

            if (isClosing) { //Hide case
                setupElementsAndAnimation(VisualElementsStruct.AnimationType.HIDE, heightSizeModifier, widthSizeModifier);
            } else { //Show case
                setupElementsAndAnimation(VisualElementsStruct.AnimationType.SHOW, heightSizeModifier, widthSizeModifier);
            }

        }

        /**
         * The handle is redrawn at the size of the element whose layers it now shows, scaled by
         * the same modifiers as the rest of the banner.
         */
        @Override
        public void onAnimationEnd(Animator animator) {

            if (isClosing) {
                drawDragElements(layoutDragElement.getContext(), layoutDragElement, dragVisualElements, dragElement.getOpenElement().getSize().getWidth() * widthSizeModifier, dragElement.getOpenElement().getSize().getHeight() * heightSizeModifier, bannerResponse, widthSizeModifier, heightSizeModifier);
            } else {
                setupElementsAndAnimation(VisualElementsStruct.AnimationType.DID_SHOW, heightSizeModifier, widthSizeModifier);
                drawDragElements(layoutDragElement.getContext(), layoutDragElement, dragVisualElements, dragElement.getCloseElement().getSize().getWidth() * widthSizeModifier, dragElement.getCloseElement().getSize().getHeight() * heightSizeModifier, bannerResponse, widthSizeModifier, heightSizeModifier);
            }

        }

        /**
         * Cancel is a no-op, so a cancelled run skips the end-of-animation redraw.
         */
        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }

        /**
         * For each paired element, resolves the size, offset and visibility for the phase, applies
         * them to its view, and starts the phase's animations. Each value falls back on its own to
         * the element's initial options when the phase set, or its initial options, is null.
         */
        private void setupElementsAndAnimation(VisualElementsStruct.AnimationType animationType, int heightSizeModifierFinal, int widthSizeModifierFinal) {

            for (VisualElementsStruct element : visualElementsStructs) {

                int elementWidth, elementHeight, elementXOffset, elementYOffset;

                elementWidth = element.getVisualElement().getInitialOptions().getPosition().getWidth();
                // The phase lookup is repeated for each property. Any phase without initial
                // options keeps the element's starting geometry.
                if (element.getAnimationByType(animationType) != null && element.getAnimationByType(animationType).getInitialOptions() != null) {
                    elementWidth = element.getAnimationByType(animationType).getInitialOptions().getPosition().getWidth();
                }

                elementHeight = element.getVisualElement().getInitialOptions().getPosition().getHeight();
                if (element.getAnimationByType(animationType) != null && element.getAnimationByType(animationType).getInitialOptions() != null) {
                    elementHeight = element.getAnimationByType(animationType).getInitialOptions().getPosition().getHeight();
                }

                elementXOffset = element.getVisualElement().getInitialOptions().getPosition().getxOffset();
                if (element.getAnimationByType(animationType) != null && element.getAnimationByType(animationType).getInitialOptions() != null) {
                    elementXOffset = element.getAnimationByType(animationType).getInitialOptions().getPosition().getxOffset();
                }

                elementYOffset = element.getVisualElement().getInitialOptions().getPosition().getyOffset();
                if (element.getAnimationByType(animationType) != null && element.getAnimationByType(animationType).getInitialOptions() != null) {
                    elementYOffset = element.getAnimationByType(animationType).getInitialOptions().getPosition().getyOffset();
                }

                elementWidth = elementWidth * widthSizeModifierFinal;
                elementHeight = elementHeight * heightSizeModifierFinal;
                elementXOffset = elementXOffset * widthSizeModifierFinal;
                elementYOffset = elementYOffset * heightSizeModifierFinal;

                // Visibility follows the same fallback: the phase value wins when present, and
                // hidden means GONE rather than INVISIBLE.
                int elementVisibility = element.getVisualElement().getInitialOptions().isVisible() ? View.VISIBLE : View.GONE;
                if (element.getAnimationByType(animationType) != null && element.getAnimationByType(animationType).getInitialOptions() != null) {
                    elementVisibility = element.getAnimationByType(animationType).getInitialOptions().isVisible() ? View.VISIBLE : View.GONE;
                }

                FrameLayout.LayoutParams layoutVisualElementLayoutParams = (FrameLayout.LayoutParams) element.getRelativeLayout().getLayoutParams();

                // Width and height are always overwritten with the scaled phase values, even when
                // they equal the initial ones.
                layoutVisualElementLayoutParams.width = elementWidth;
                layoutVisualElementLayoutParams.height = elementHeight;
                // Margins are replaced only when an offset is non-zero, so a phase at (0,0) keeps
                // the element's current margins instead of moving it to the corner.
                if (elementXOffset != 0 || elementYOffset != 0) {
                    layoutVisualElementLayoutParams.setMargins(elementXOffset, elementYOffset, 0, 0);
                }

                element.getRelativeLayout().setLayoutParams(layoutVisualElementLayoutParams);
                element.getRelativeLayout().setVisibility(elementVisibility);

                // The element's resolved top offset and height are passed along, so Y_MOVE
                // translations are measured relative to where this phase placed it.
                if (element.getAnimationByType(animationType) != null && element.getAnimationByType(animationType).getBannerAnimation() != null) {
                    setupAnimation(element.getAnimationByType(animationType).getBannerAnimation(), element.getRelativeLayout(), bannerPosition, heightSizeModifierFinal, widthSizeModifierFinal, elementYOffset, elementHeight);
                }
            }
        }


    }

}
