/*
 * Shows one info block image inside an inflated layout and slides it between a hidden and a shown
 * position when it is tapped. The constructor sizes the image and the block around it from the
 * block's coordinates for the current orientation and from the page scale. It then works out
 * position offsets, which getImageViewLayoutParams turns into margins. Touches on the image call
 * runAnimation, which picks the show or hide animation from imageViewIsHidden; the listener
 * classes update that flag and animationInProgress when each animation starts and ends.
 * setImgLayoutParams reapplies the sizes and offsets under a further zoom, and the zoomed offsets
 * become the targets of later show animations.
 */
package net.lanlemex.viewer.ui.journal.elements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;

import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.model.journal.InfoBlock;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Scale;
import net.lanlemex.viewer.utils.AnimationUtils;
import net.lanlemex.viewer.utils.DeviceUtils;
import net.lanlemex.viewer.utils.ImageDownloaderWrapper;

@SuppressLint("ViewConstructor")
public final class InfoBlockView extends PageElementView implements View.OnTouchListener {

    private InfoBlock infoBlock;

    private RelativeLayout infoBlockView;

    private ImageView imageView;

    /**
     * Image size in pixels: the block's span for the current orientation, multiplied by the page
     * scale unless two-pages-per-screen mode is on.
     */
    private int imageViewWidth, imageViewHeight;

    /**
     * Outer block size: the image size plus the block's own offsets times the page scale.
     */
    private int infoBlockViewWidth, infoBlockViewHeight;

    /**
     * Image margins passed to getImageViewLayoutParams, each the offset times its multiplier times
     * the page scale.
     */
    private int positionCalculatedXOffset, positionCalculatedYOffset;

    /**
     * The image starts hidden; both flags change only in the animation listeners.
     */
    private boolean imageViewIsHidden = true, animationInProgress = false;

    /**
     * Targets for the show animation; they start equal to the position offsets, and
     * setImgLayoutParams rescales them by the zoom.
     */
    private int positionCalculatedXOffsetForAnimation, positionCalculatedYOffsetForAnimation;

    public InfoBlockView(Context context, String journalPath, InfoBlock block, Scale scale, boolean is2PPSMode) {
        super(context);
        this.infoBlock = block;
        int orientation = DeviceUtils.getOrientation();
        this.imageViewWidth = infoBlock.getX2(orientation) - infoBlock.getX1(orientation);
        this.imageViewHeight = infoBlock.getY2(orientation) - infoBlock.getY1(orientation);

        if (!is2PPSMode) {
            // The compound assignment truncates back to int, so a span of 101 with scale.x 1.5
            // gives 151.
            imageViewWidth *= scale.x;
            imageViewHeight *= scale.y;
        }

        // With an image width of 150, an x offset of 20 and scale.x 1.5, the block is 150 + 30 =
        // 180 wide; the offset is scaled here even in two-pages-per-screen mode, where the image
        // span is not.
        this.infoBlockViewWidth = (int) (imageViewWidth + infoBlock.getXOffset() * scale.x);
        this.infoBlockViewHeight = (int) (imageViewHeight + infoBlock.getYOffset() * scale.y);
        // With the same numbers and a multiplier of 1 the left margin is 30; a multiplier of 0
        // gives no margin.
        this.positionCalculatedXOffset = (int) (infoBlock.getXOffset() * infoBlock.getXMultiplier() * scale.x);
        this.positionCalculatedYOffset = (int) (infoBlock.getYOffset() * infoBlock.getYMultiplier() * scale.y);
        this.positionCalculatedXOffsetForAnimation = positionCalculatedXOffset;
        this.positionCalculatedYOffsetForAnimation = positionCalculatedYOffset;
        // Inflated with attachToRoot false; it is added only at the end, after its size and the
        // image's margins are set.
        infoBlockView = (RelativeLayout) layoutInflater.inflate(R.layout.info_block, this, false);
        RelativeLayout.LayoutParams infoBlockViewLayoutParams = new RelativeLayout.LayoutParams(infoBlockViewWidth, infoBlockViewHeight);

        imageView = (ImageView) infoBlockView.findViewById(R.id.info_block_image_view_image);
        RelativeLayout.LayoutParams imageViewLayoutParams = getImageViewLayoutParams(block, imageViewWidth, imageViewHeight, positionCalculatedXOffset, positionCalculatedYOffset);
        infoBlockView.setLayoutParams(infoBlockViewLayoutParams);
        imageView.setLayoutParams(imageViewLayoutParams);
        // This listener starts every toggle, and the end listener sets it again after each
        // animation.
        imageView.setOnTouchListener(this);

        // The block's image path is appended directly to journalPath.
        String imagePath = journalPath + block.getImagePath();
        ImageDownloaderWrapper.loadFromFileSystemAndDisplay(imagePath, imageView);
        addView(infoBlockView);
    }

    /**
     * Builds image params of the given size and puts the offsets into the left and top margins by
     * the block's position code: codes 0 and 4 use only the top margin, 1, 3, 5 and 7 use both, 2
     * and 6 use only the left margin, and any other code throws IllegalArgumentException. With
     * offsets 30 and 40, position 2 gives margins left 30 and top 0.
     */
    private RelativeLayout.LayoutParams getImageViewLayoutParams(InfoBlock infoBlock, int layoutScaledWidth, int layoutScaledHeight, int positionXOffset, int positionYOffset) {
        RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(layoutScaledWidth, layoutScaledHeight);
        switch (infoBlock.getPosition()) {
            case 0:
            case 4:
                imageViewLayoutParams.setMargins(0, positionYOffset, 0, 0);
                break;
            case 1:
            case 3:
            case 5:
            case 7:
                imageViewLayoutParams.setMargins(positionXOffset, positionYOffset, 0, 0);
                break;
            case 2:
            case 6:
                imageViewLayoutParams.setMargins(positionXOffset, 0, 0, 0);
                break;
            default:
                throw new IllegalArgumentException("Position " + infoBlock.getPosition() + " isn't handled");
        }
        return imageViewLayoutParams;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only the image registers this listener, and every path returns true, so the view
        // consumes each event it gets.
        switch (view.getId()) {
            case R.id.info_block_image_view_image:
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        // Keep the pager from taking the gesture while the block toggles
                        InfoBlockView.this.getParent().requestDisallowInterceptTouchEvent(
                                true);
                        runAnimation();
                        return true;
                    }
                    // Any later event of the gesture lets the parent intercept touches again.
                    default: {
                        InfoBlockView.this.getParent().requestDisallowInterceptTouchEvent(
                                false);
                        return true;
                    }
                }
        }
        return true;
    }


    /**
     * Taps during a running animation are ignored; otherwise the direction comes from the hidden
     * flag, which flips only when an animation ends.
     */
    private void runAnimation() {
        if (!animationInProgress) {
            if (imageViewIsHidden) {
                showViewAnimation();
            } else {
                hideViewAnimation();
            }
        }
    }


    private void hideViewAnimation() {
        // Hide passes zero for both targets, the counterpart of the negated offsets the show
        // animation passes.
        AnimatorSet animatorSet = AnimationUtils.getObjectsAnimatorSet(imageView, 0, 0);
        animatorSet.addListener(new HideViewAnimationListener());
        animatorSet.start();
    }

    private void showViewAnimation() {
        // The offsets are negated; after setImgLayoutParams they are the zoomed values.
        AnimatorSet animatorSet = AnimationUtils.getObjectsAnimatorSet(imageView, -positionCalculatedXOffsetForAnimation, -positionCalculatedYOffsetForAnimation);
        animatorSet.addListener(new ShowViewAnimationListener());
        animatorSet.start();
    }

    @Override
    public void clear() {
        // The end listener checks for null before setting the touch listener again.
        imageView = null;
    }

    /**
     * Marks an animation as running from its start to its end, and on end sets this view as the
     * image's touch listener again unless clear has run.
     */
    class BaseAnimationListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animator) {
            animationInProgress = true;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            animationInProgress = false;
            if (imageView != null) {
                imageView.setOnTouchListener(InfoBlockView.this);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }


    /**
     * Records the hidden state only when the hide animation ends, so runAnimation's next choice is
     * show.
     */
    class HideViewAnimationListener extends BaseAnimationListener {
        @Override
        public void onAnimationEnd(Animator animator) {
            super.onAnimationEnd(animator);
            imageViewIsHidden = true;
        }
    }

    /**
     * Records the shown state only when the show animation ends, so runAnimation's next choice is
     * hide.
     */
    class ShowViewAnimationListener extends BaseAnimationListener {
        @Override
        public void onAnimationEnd(Animator animator) {
            super.onAnimationEnd(animator);
            imageViewIsHidden = false;
        }
    }

    /**
     * Applies a zoom on top of the page scale: the block, the image and both offset pairs are
     * multiplied by scale.x and scale.y starting from the constructor's values, not from earlier
     * zooms. With offsets 30 and 40 and a zoom of 2, the margins and the show targets become 60
     * and 80. The block gets FrameLayout params here.
     */
    public void setImgLayoutParams(Scale scale) {
        FrameLayout.LayoutParams zoomInfoBlockViewLayoutParams = new FrameLayout.LayoutParams((int) (infoBlockViewWidth * scale.x), (int) (infoBlockViewHeight * scale.y));
        infoBlockView.setLayoutParams(zoomInfoBlockViewLayoutParams);
        positionCalculatedXOffsetForAnimation = (int) (positionCalculatedXOffset * scale.x);
        positionCalculatedYOffsetForAnimation = (int) (positionCalculatedYOffset * scale.y);
        RelativeLayout.LayoutParams imageViewLayoutParams = getImageViewLayoutParams(infoBlock, (int) (imageViewWidth * scale.x), (int) (imageViewHeight * scale.y), (int) (positionCalculatedXOffset * scale.x), (int) (positionCalculatedYOffset * scale.y));
        imageView.setLayoutParams(imageViewLayoutParams);
    }

    /**
     * Sets the drawable as the image's background and starts its frame animation at once.
     */
    public void startHighLighting(AnimationDrawable animationDrawable) {
        imageView.setBackgroundDrawable(animationDrawable);
        animationDrawable.start();
    }
}
