/*
 * Robolectric tests of the application start-up: the rate-me prompt is due on the fifth launch and
 * not before or after it, and a sw600dp screen counts as a tablet.
 */
package net.lanlemex.viewer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.lanlemex.viewer.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MagazineApplicationTest {

    @Test
    public void rateMeDialogIsDueAtTheFifthLaunchOnly() {
        MagazineApplication application = MagazineApplication.getInstance();
        // Robolectric's start of the application was the first launch.
        for (int launch = 2; launch <= 4; launch++) {
            launchAgain(application);
        }
        // After launches two to four the prompt is not yet due.
        assertFalse(Settings.showRateMeDialog());
        launchAgain(application);
        // The fifth launch is the one where it is due.
        assertTrue(Settings.showRateMeDialog());
        launchAgain(application);
        // By the sixth launch it is no longer due.
        assertFalse(Settings.showRateMeDialog());
    }

    /** A later launch is a new process, where Parse is not yet initialised. */
    private static void launchAgain(MagazineApplication application) {
        ShadowParse.reset();
        // Runs start-up again on the same instance, which counts one more launch.
        application.onCreate();
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void aScreenOf600dpIsATablet() {
        // Only the smallest-width qualifier differs from the other test.
        assertTrue(MagazineApplication.getInstance().isTablet());
    }
}
