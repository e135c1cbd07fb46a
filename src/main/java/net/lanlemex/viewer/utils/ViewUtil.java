/*
 * Holds view helpers: one strips a ViewGroup's children except those with a given id, and one
 * measures how tall text wraps at a given width using a throwaway TextView.
 */
package net.lanlemex.viewer.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ViewUtil {

    public static void removeAllChildViewsExceptId(ViewGroup view, int idException) {
        // Kept children are skipped by advancing the index; removed ones shift the rest down.
        int indexToDelete = 0;
        int childCount = view.getChildCount();
        // The loop runs once per original child, so each child is checked exactly once; for
        // children A (kept), B and C, A moves the index to 1, then B and C are each removed at
        // index 1.
        for (int count = 0; count < childCount; count++) {
            if (view.getChildAt(indexToDelete) != null) {
                if (view.getChildAt(indexToDelete).getId() == idException) {
                    indexToDelete++;
                } else {
                    view.removeViewAt(indexToDelete);
                }
            }
        }
    }

    public static int getTextViewHeight(Context context, CharSequence text, int textSizePx, int textViewAreaWidth,
            int typeFaceStyle) {
        TextView textView = new TextView(context);
        textView.setText(text);
        // A null typeface with a style picks the default typeface in that style.
        textView.setTypeface(null, typeFaceStyle);
        // The size is raw pixels, not scaled sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        // AT_MOST lets lines wrap at the width, and UNSPECIFIED height lets the text grow to as
        // many lines as it needs.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(textViewAreaWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthMeasureSpec, heightMeasureSpec);
        return textView.getMeasuredHeight();
    }
}
