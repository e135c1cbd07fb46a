package net.lanlemex.viewer.ui.journal.elements.journalmap;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes view ids that no other view uses, for containers that fragment transactions find by id.
 */
public class ViewIdGenerator {

    private static final AtomicInteger nextGeneratedId = new AtomicInteger(1);

    @SuppressLint("NewApi")
    public static int generate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return View.generateViewId();
        }
        // Ids made by aapt start at 0x7f000000, so values up to 0x00FFFFFF never collide with them.
        for (;;) {
            final int result = nextGeneratedId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) {
                newValue = 1;
            }
            if (nextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
