package net.lanlemex.viewer.ui.activities;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.view.menu.MenuItemImpl;
import com.actionbarsherlock.view.SubMenu;

import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.settings.Settings;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the start and the journal list as a user would, for the list tests and StartApp.
 */
final class ListScreen {

    private static ActivityController<MagazineListActivity> list;

    private ListScreen() {
    }

    /** Region already chosen, as on every start after the first. */
    static void chooseRegion(int channel) {
        Settings.setSelectedRegionChannel(channel);
        Settings.saveRegionSelection();
    }

    /** Launches the app as the launcher does: the splash, then the list it opens when its time is up. */
    static MagazineListActivity start() {
        StubServer.ensureStarted();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        list = Robolectric.buildActivity(MagazineListActivity.class, next).setup();
        return list.get();
    }

    /** The list last started, as the system recreates it after a rotation. */
    static MagazineListActivity rotate() {
        return list.recreate().get();
    }

    /** Runs the main thread until the condition holds (the server and the database answer on other threads). */
    static void waitFor(BooleanSupplier condition) {
        waitFor(condition, () -> "timed out");
    }

    static void waitFor(BooleanSupplier condition, java.util.function.Supplier<String> state) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue(state.get(), System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The captions of the journal items on screen, the large first one first. */
    static List<String> captions(View root) {
        List<String> captions = new ArrayList<String>();
        collect(root, R.id.journals_view_adapter_item_text_view, captions);
        return captions;
    }

    static void waitForCaptions(MagazineListActivity list, String... expected) {
        waitFor(() -> captions(list.getWindow().getDecorView()).equals(java.util.Arrays.asList(expected)),
                () -> "journals on screen: " + captions(list.getWindow().getDecorView()));
    }

    private static void collect(View view, int id, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    /** The item view (header, grid cell or page) that shows this caption. */
    static View item(MagazineListActivity list, String caption) {
        View view = text(list.getWindow().getDecorView(), caption);
        while (view.findViewById(R.id.journals_view_adapter_item_button_action) == null) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View text(View view, String caption) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == R.id.journals_view_adapter_item_text_view && caption.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = text(((ViewGroup) view).getChildAt(i), caption);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void click(View item, int id) {
        View view = item.findViewById(id);
        shadowOf(getMainLooper()).idle();
        assertTrue(view.performClick());
    }

    /** Opens the overflow menu and taps the shown item with this title. */
    static void menu(MagazineListActivity list, int title) {
        MenuBuilder menu = new MenuBuilder(list);
        list.onCreateOptionsMenu(menu);
        SubMenu subMenu = menu.getItem(0).getSubMenu();
        for (int i = 0; i < subMenu.size(); i++) {
            if (subMenu.getItem(i).isVisible() && list.getString(title).contentEquals(subMenu.getItem(i).getTitle())) {
                ((MenuItemImpl) subMenu.getItem(i)).invoke();
                return;
            }
        }
        throw new AssertionError("no menu item " + list.getString(title));
    }
}
