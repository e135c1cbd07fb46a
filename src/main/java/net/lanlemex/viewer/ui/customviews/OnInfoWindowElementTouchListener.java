/*
 * Touch listener that calls onClickConfirmed when an ACTION_UP lands inside the bounds of the view
 * passed at construction.
 */
package net.lanlemex.viewer.ui.customviews;

import android.view.MotionEvent;
import android.view.View;

public abstract class OnInfoWindowElementTouchListener implements View.OnTouchListener {

    private final View view;

    public OnInfoWindowElementTouchListener(View view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Bounds are inclusive and measured in the event's coordinates; true is returned for every
        // event, so touches outside are consumed too.
        if (0 <= event.getX() && event.getX() <= view.getWidth() && 0 <= event.getY() && event.getY()<= view.getHeight()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_UP:
                    onClickConfirmed();
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    protected abstract void onClickConfirmed();

}
