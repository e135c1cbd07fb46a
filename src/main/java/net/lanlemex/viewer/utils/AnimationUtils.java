/*
 * Builds two kinds of view animation: a nineoldandroids set that slides a view to given X and Y
 * translations at the same time, and a one-shot frame animation of outlined rectangles that fades
 * a highlight colour and then ends on a given colour. For the frame animation,
 * buildAnimationColors first turns the colour string into a list of ints.
 * getColorDrawablesAnimation then spreads three seconds over that list, and getShapeDrawable makes
 * one outlined frame per colour. The static block fills the opacity list once, and the code only
 * reads it afterwards.
 */
package net.lanlemex.viewer.utils;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.TextUtils;
import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public class AnimationUtils {

    /**
     * Default length in milliseconds of the two-axis slide used by the three-argument overload.
     */
    private static final int OBJECT_ANIMATOR_DURATION = 800;
    private static final String OBJECT_ANIMATOR_PROPERTY_TRANSLATION_X = "translationX";
    private static final String OBJECT_ANIMATOR_PROPERTY_TRANSLATION_Y = "translationY";

    /**
     * Both animators target absolute translationX and translationY values, not offsets from the
     * current ones, and run side by side for 800 ms. The set is returned unstarted, so the caller
     * must call start().
     */
    public static AnimatorSet getObjectsAnimatorSet(View target, float toXDelta, float toYDelta) {
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(target, OBJECT_ANIMATOR_PROPERTY_TRANSLATION_X, toXDelta);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(target, OBJECT_ANIMATOR_PROPERTY_TRANSLATION_Y, toYDelta);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(objectAnimatorX, objectAnimatorY);
        animatorSet.setDuration(OBJECT_ANIMATOR_DURATION);
        return animatorSet;
    }

    /**
     * Same slide as the overload above, but with a duration in milliseconds chosen by the caller.
     */
    public static AnimatorSet getObjectsAnimatorSet(View target, float toXDelta, float toYDelta, int duration) {
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(target, OBJECT_ANIMATOR_PROPERTY_TRANSLATION_X, toXDelta);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(target, OBJECT_ANIMATOR_PROPERTY_TRANSLATION_Y, toYDelta);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(objectAnimatorX, objectAnimatorY);
        animatorSet.setDuration(duration);
        return animatorSet;
    }

    private static final int STROKE_WIDTH = 5;
    /**
     * Two-digit hex alpha prefixes: E6 is 230 of 255, about 90 percent, down to 1A, which is 26 of
     * 255, about 10 percent.
     */
    private static final String HEX_OPACITY_90 = "E6";
    private static final String HEX_OPACITY_80 = "CC";
    private static final String HEX_OPACITY_70 = "B3";
    private static final String HEX_OPACITY_60 = "99";
    private static final String HEX_OPACITY_50 = "80";
    private static final String HEX_OPACITY_40 = "66";
    private static final String HEX_OPACITY_30 = "4D";
    private static final String HEX_OPACITY_20 = "33";
    private static final String HEX_OPACITY_10 = "1A";
    private static final String HEX_START_CHAR = "#";

    /**
     * The list is read in insertion order, so the frames fade from the most opaque to the least
     * opaque.
     */
    private static final List<String> hexOpacities = new ArrayList<>();

    static {
        hexOpacities.add(HEX_OPACITY_90);
        hexOpacities.add(HEX_OPACITY_80);
        hexOpacities.add(HEX_OPACITY_70);
        hexOpacities.add(HEX_OPACITY_60);
        hexOpacities.add(HEX_OPACITY_50);
        hexOpacities.add(HEX_OPACITY_40);
        hexOpacities.add(HEX_OPACITY_30);
        hexOpacities.add(HEX_OPACITY_20);
        hexOpacities.add(HEX_OPACITY_10);
    }

    public static AnimationDrawable getColorDrawablesAnimation(String parsedColor, String backUpColor, int originalColor) {
        List<Integer> animationColors = buildAnimationColors(parsedColor, backUpColor, originalColor);
        AnimationDrawable animationDrawable = new AnimationDrawable();
        animationDrawable.setOneShot(true);
        // The list always holds 11 colours (the full colour, nine faded copies and the original),
        // so with integer division each frame lasts 3000 / 11 = 272 ms, about 2992 ms in all.
        int timePerFrame = 3000 / animationColors.size();
        for (int color : animationColors) {
            ShapeDrawable shapeDrawable = getShapeDrawable(color);
            animationDrawable.addFrame(shapeDrawable, timePerFrame);
        }
        return animationDrawable;
    }

    private static List<Integer> buildAnimationColors(String color, String backUpColor, int originalColor) {
        List<Integer> colors = new ArrayList<>();
        // An empty or null colour falls back to backUpColor. Color.parseColor throws
        // IllegalArgumentException if the chosen string is not a colour it recognises.
        color = TextUtils.isEmpty(color) ? backUpColor : color;
        colors.add(Color.parseColor(color));
        for (String opacity : hexOpacities) {
            // Putting the alpha right after the hash turns a six-digit colour into ARGB; for
            // example, #FF0000 with E6 becomes #E6FF0000.
            String opacityColor = color.replace(HEX_START_CHAR, HEX_START_CHAR + opacity);
            colors.add(Color.parseColor(opacityColor));
        }
        // The last frame is the original colour, so the one-shot animation stops on it.
        colors.add(originalColor);
        return colors;
    }

    private static ShapeDrawable getShapeDrawable(int color) {
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.getPaint().setColor(color);
        // Stroke style draws only the rectangle's outline, 5 pixels wide, and leaves the inside
        // clear.
        shapeDrawable.getPaint().setStyle(Paint.Style.STROKE);
        shapeDrawable.getPaint().setStrokeWidth(STROKE_WIDTH);
        shapeDrawable.getPaint().setAntiAlias(true);
        return shapeDrawable;
    }

}
