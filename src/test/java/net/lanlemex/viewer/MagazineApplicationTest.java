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
            application.onCreate();
        }
        assertFalse(Settings.showRateMeDialog());
        application.onCreate();
        assertTrue(Settings.showRateMeDialog());
        application.onCreate();
        assertFalse(Settings.showRateMeDialog());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void aScreenOf600dpIsATablet() {
        assertTrue(MagazineApplication.getInstance().isTablet());
    }
}
