/*
 * Drives the splash, the journal list, its dialogs and its menu as a user would, through the
 * ListScreen helpers and against the stub server. Each test starts from reset singletons, mounted
 * storage with ample free space and an unpaid store. Tests that need other server data call serve
 * before starting, which sets a system property that the @After method clears. Because the server
 * and the database answer on other threads, most checks poll with waitFor, which runs the main
 * looper until the condition holds. Request counts are read from the stub server's shared lists as
 * snapshots and compared before and after an action.
 */
package net.lanlemex.viewer.ui.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.android.vending.util.IabTestHook;
import com.google.android.gms.ads.AdView;

import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.SampleData;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.sources.db.LanlemexDBService;
import net.lanlemex.viewer.service.DownloadStatusUpdateIntent;
import net.lanlemex.viewer.service.ServerTestSupport;
import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.ui.adapters.JournalsViewAdapterCallback.JournalAction;
import net.lanlemex.viewer.ui.adapters.JournalsViewBottomAdapter;
import net.lanlemex.viewer.ui.dialogs.RateMeDialogFragment;
import net.lanlemex.viewer.ui.fragments.FragmentPopupLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static net.lanlemex.viewer.ui.activities.ListScreen.click;
import static net.lanlemex.viewer.ui.activities.ListScreen.item;
import static net.lanlemex.viewer.ui.activities.ListScreen.waitFor;
import static net.lanlemex.viewer.ui.activities.ListScreen.waitForCaptions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start and the journal list, driven through the activities against the stub server. Channel
 * 101 holds "Summer City Guide" (newest, free) and "Spring City Guide" (sold in the store), 102
 * holds "Nevsky Walks". The screen is tall enough for the grid's first row to show below the
 * large first journal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1000dp")
public class MagazineListActivityTest {

    /**
     * Captions are used both to find an item's view and to check the order of items on screen.
     */
    private static final String SUMMER = "Summer City Guide";
    private static final String SPRING = "Spring City Guide";

    /**
     * Reassigned on every start and rotation; the helpers below always read the current one.
     */
    private MagazineListActivity list;
    /**
     * The first active network is kept here so that setOnline(true) can put it back after going
     * offline.
     */
    private NetworkInfo network;

    @After
    public void serveAllAgain() {
        // Without this, later tests would still be served the reduced data that serve set up.
        System.clearProperty("stubserver.data");
    }

    /** Has the stub server answer from stubs/data with only these journals in channel 101 and these parameters. */
    private static void serve(String parameters, String... journals) throws IOException {
        // A fresh temporary directory is made on every call and is not removed afterwards.
        Path data = Files.createTempDirectory("stubdata");
        Path channel = Files.createDirectories(data.resolve("journals/101"));
        // Banners are linked unchanged so that banner requests are still answered.
        Files.createSymbolicLink(data.resolve("banners"), new File("stubs/data/banners").getAbsoluteFile().toPath());
        for (String name : journals) {
            // Only the named journals are linked; absolute targets are needed because a relative
            // symlink target would resolve against the link's own directory.
            Files.createSymbolicLink(channel.resolve(name), new File("stubs/data/journals/101/" + name).getAbsoluteFile().toPath());
        }
        // The subscriptions file is copied whichever journals are chosen.
        Files.copy(new File("stubs/data/journals/101/subscriptions.json").toPath(), channel.resolve("subscriptions.json"));
        // Parameters are a JSON array of name and value objects, for example "[]" for none or a
        // single MAGAZINE_DESIGN_LANDSCAPE entry.
        Files.write(channel.resolve("parameters.json"), parameters.getBytes());
        System.setProperty("stubserver.data", data.toString());
    }

    @Before
    public void setUp() throws Exception {
        // Keeps singleton state from an earlier test out of this one.
        SampleData.resetSingletons();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100000 blocks in total, free and available; downloadRefusalsTellWhy lowers
        // these to force the no-space case and then restores these same numbers.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Purchases fail until a test sets the store paid.
        IabTestHook.setPaid(false);
    }

    /**
     * Saving the region first skips the region dialog; the test then waits until exactly these
     * captions show, in this order.
     */
    private void startInRegion(int channel, String... captions) {
        ListScreen.chooseRegion(channel);
        list = ListScreen.start();
        waitForCaptions(list, captions);
    }

    /**
     * Compares only the latest toast, so the expected toast must be the most recent one shown.
     */
    private void waitForToast(int text) {
        waitFor(() -> list.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The action button's text, empty while it is hidden (queued, downloading, unpacking). */
    private String action(String caption) {
        // item climbs from the caption's text view up to the view holding the action button.
        TextView button = (TextView) item(list, caption).findViewById(R.id.journals_view_adapter_item_button_action);
        // Returning "" for a hidden button lets waitFor keep polling through the queued,
        // downloading and unpacking states.
        return button.getVisibility() == View.VISIBLE ? button.getText().toString() : "";
    }

    /** Waits until the journal is unpacked: "view" shows already at status 4, before unpacking. */
    private void waitUntilReady(String caption) {
        // The label alone is not enough, so the journal's status is also read from the item's
        // parent by reflection and must equal STATUS_UNZIPPED.
        waitFor(() -> list.getString(R.string.view_journal).equals(action(caption))
                && ReflectionHelpers.<Journal>getField(item(list, caption).getParent(), "journal").getDownloadStatus() == Journal.STATUS_UNZIPPED);
    }

    private static long listRequests() {
        // REQUESTS is copied before streaming because server threads may add to it while it is
        // read; only list requests are counted.
        return new ArrayList<>(StubServer.REQUESTS).stream().filter(r -> r.contains("magazinelist2.php")).count();
    }

    private static AlertDialog dialog() {
        // Idles first so that a dialog posted to the main looper is shown before the latest one is
        // read.
        shadowOf(getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the first call stores the network, so repeated offline and online switches keep the
        // original.
        if (network == null) {
            network = cm.getActiveNetworkInfo();
        }
        // A null active network is what the app sees as no connection.
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }

    @Test
    public void firstStartAsksForTheRegionThenShowsItsJournalsAndTheNextStartReadsTheDatabase() {
        // No region is saved here, so the first start shows the region dialog.
        list = ListScreen.start();
        AlertDialog regions = dialog();
        // Back is pressed, and the assertion that follows checks that the dialog stays open.
        regions.onBackPressed();
        assertTrue("no way out before a region is chosen", regions.isShowing());
        assertEquals(View.GONE, regions.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Item 1 selects channel 102, which the assertion after the list loads confirms.
        shadowOf(regions).clickOnItem(1);
        regions.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForCaptions(list, "Nevsky Walks");
        assertEquals(102, Settings.getSelectedRegionChannel());

        // Offline, the next start shows what the database kept.
        ConnectivityManager cm = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed before the second start, so the list can only come from the
        // database.
        shadowOf(cm).setActiveNetworkInfo(null);
        list = ListScreen.start();
        waitForCaptions(list, "Nevsky Walks");
        waitForToast(R.string.no_connection);
    }

    @Test
    public void aSplashRecreatedDuringItsDelayOpensTheListOnce() {
        // Recreating the splash within its delay must not lead to the list being opened twice.
        Robolectric.buildActivity(SplashScreenActivity.class).setup().recreate();
        // 1500 ms of looper time lets the splash delay run out.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(MagazineListActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // A second poll finding nothing proves the list was started exactly once.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void portraitShowsTheNewestLargeAboveTheGrid() {
        startInRegion(101, SUMMER, SPRING);
        View header = item(list, SUMMER);
        // Climbs to the grid's direct child, which is the header holding the large first journal.
        while (!(header.getParent() instanceof GridView)) {
            header = (View) header.getParent();
        }
        // The header spans the full grid width from the left edge.
        assertEquals(list.findViewById(R.id.activity_magazine_list_gridview).getWidth(), header.getWidth());
        assertEquals(0, header.getLeft());
        // The first journal is shown larger than a grid cell.
        assertTrue(header.getHeight() > item(list, SPRING).getHeight());

        // a recycled grid cell takes the journal it is given, also one without a description
        List<Journal> journals = new LanlemexDBService().getAllJournals();
        // The second journal loses its description, to check that a recycled cell still binds a
        // journal without one.
        journals.get(1).setDescription(null);
        // A separate adapter is used so that its views can be inspected outside the grid.
        JournalsViewBottomAdapter adapter = new JournalsViewBottomAdapter(list, list, false, null);
        adapter.updateItems(journals);
        GridView grid = (GridView) list.findViewById(R.id.activity_magazine_list_gridview);
        // The view made for position 0 is passed as the convert view for position 1, so the result
        // is a recycled cell; it must show only journal 1's caption.
        View cell = adapter.getView(1, adapter.getView(0, null, grid), grid);
        assertEquals(Collections.singletonList(journals.get(1).getCaption()), ListScreen.captions(cell));
    }

    @Test
    @Config(qualifiers = "w1000dp-h600dp-land")
    public void landscapeShowsThePagerOrTheGridTheServerAsksFor() throws IOException {
        startInRegion(101, SUMMER);
        ViewPager pager = (ViewPager) list.findViewById(R.id.activity_magazine_list_view_pager_landscape);
        // By default, landscape shows a pager with two pages and no landscape grid.
        assertEquals(2, pager.getAdapter().getCount());
        assertNull(list.findViewById(R.id.activity_magazine_list_gridview_landscape));

        // With MAGAZINE_DESIGN_LANDSCAPE set to 1 and both journals served, a new start should
        // show the landscape grid.
        serve("[{\"name\":\"MAGAZINE_DESIGN_LANDSCAPE\",\"value\":\"1\"}]", "summer_guide", "spring_guide");
        list = ListScreen.start();
        // The layout switches only once the server's parameters arrive, so the test waits until
        // the pager is gone.
        waitFor(() -> list.findViewById(R.id.activity_magazine_list_view_pager_landscape) == null);
        waitForCaptions(list, SUMMER, SPRING);
        assertEquals(2, ((GridView) list.findViewById(R.id.activity_magazine_list_gridview_landscape)).getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "w1000dp-h600dp-land")
    public void aDragThatSnapsBackLeavesTheNextJournalItsSize() {
        startInRegion(101, SUMMER);
        ViewPager pager = (ViewPager) list.findViewById(R.id.activity_magazine_list_view_pager_landscape);
        // The page views are read by reflection from the adapter's field; index 1 is the journal
        // after the current one.
        View next = ReflectionHelpers.<SparseArray<View>>getField(pager.getAdapter(), "sparseArrayViewGroups").get(1);
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        // The drag starts at the horizontal centre of the pager in window coordinates.
        float x = at[0] + pager.getWidth() / 2f;
        // a third of the way to the next journal, then back: it grows, and shrinks again
        ReaderTestSupport.drag(list.getWindow().getDecorView(), x, x - 250, at[1] + pager.getHeight() / 2f, 300);
        // a drawn frame ends the pager's scroll (nothing draws here)
        pager.computeScroll();
        // Two calls stand in for the frames that would finish the scroll animation.
        pager.computeScroll();
        // The pager stays on the first journal, and the next journal's scale is back to exactly 1.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(1f, next.getScaleX(), 0);
        assertEquals(1f, next.getScaleY(), 0);
    }

    @Test
    public void refreshFromTheMenuAndByPullingTheListDown() {
        startInRegion(101, SUMMER, SPRING);
        // A baseline count, so the test checks added list requests rather than totals.
        long before = listRequests();
        ListScreen.menu(list, R.string.menu_item_refresh);
        // The menu's refresh makes exactly one more list request.
        waitFor(() -> listRequests() == before + 1);

        // a pull far enough down calls the layout's refresh listener
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.findViewById(R.id.activity_magazine_list_refresh_layout);
        // The layout's private listener is called directly, as a long enough pull would call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertTrue(swipe.isRefreshing());
        // Two requests in total, and the spinner is turned off once the second one is answered.
        waitFor(() -> listRequests() == before + 2 && !swipe.isRefreshing());
    }

    @Test
    public void downloadShowsProgressThenViewOpensTheReaderAndDeleteAsksFirst() {
        startInRegion(101, SUMMER, SPRING);
        final List<String> progress = new ArrayList<String>();
        // Each download status broadcast appends the text the item shows at that moment.
        LocalBroadcastManager.getInstance(list).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // runs after the list has taken the same update; a small archive shows no "x of y MB"
                TextView text = (TextView) item(list, SUMMER).findViewById(R.id.journals_view_adapter_item_button_progress);
                // When the progress text is hidden, the size text is read instead.
                if (text.getVisibility() != View.VISIBLE) {
                    text = (TextView) item(list, SUMMER).findViewById(R.id.journals_view_adapter_item_button_size);
                }
                progress.add(text.getText().toString());
            }
        }, DownloadStatusUpdateIntent.filter());
        // Before downloading, the action reads "load".
        assertEquals(list.getString(R.string.load), action(SUMMER));
        click(item(list, SUMMER), R.id.journals_view_adapter_item_button_action);
        // Runs the download service that the click started.
        ServerTestSupport.runStartedDownloadService();
        waitUntilReady(SUMMER);
        // The first recorded update is the queued text, and unpacking has to appear somewhere
        // later.
        assertEquals(list.getString(R.string.journals_view_adapter_queue), progress.get(0));
        assertTrue(progress.toString(), progress.contains(list.getString(R.string.journals_view_adapter_unpacking)));

        click(item(list, SUMMER), R.id.journals_view_adapter_item_button_action);
        // The view button starts the reader with the journal passed as a serializable extra under
        // "MagazineName".
        Intent reader = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityDisplayJournal.class.getName(), reader.getComponent().getClassName());
        assertEquals(SUMMER, ((Journal) reader.getSerializableExtra("MagazineName")).getCaption());

        // the question outlives a rotation
        click(item(list, SUMMER), R.id.journals_view_adapter_item_image_button_close);
        // After the rotation, the latest dialog is the recreated confirmation, and confirming it
        // returns the item to "load".
        list = ListScreen.rotate();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getString(R.string.load).equals(action(SUMMER)));
    }

    @Test
    public void cancelStopsADownloadUnderWay() {
        startInRegion(101, SUMMER, SPRING);
        LocalBroadcastManager.getInstance(list).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                View close = item(list, SUMMER).findViewById(R.id.journals_view_adapter_item_image_button_close);
                // Cancels on the first starting-download update that arrives while the close
                // button is visible; later updates are ignored.
                if (DownloadStatusUpdateIntent.getStatus(intent) == Journal.STATUS_STARTING_DOWNLOAD && close.getVisibility() == View.VISIBLE) {
                    close.performClick();
                }
            }
        }, DownloadStatusUpdateIntent.filter());
        // A baseline count of archive requests, used to show that the cancel comes before any
        // archive request.
        long archiveRequests = new ArrayList<>(StubServer.REQUESTS).stream().filter(r -> r.contains("summer_guide.zip")).count();
        click(item(list, SUMMER), R.id.journals_view_adapter_item_button_action);
        // Runs the work the click posted before the service starts.
        shadowOf(getMainLooper()).idle();
        ServerTestSupport.runStartedDownloadService();
        waitFor(() -> list.getString(R.string.load).equals(action(SUMMER)));
        // Two more seconds of looper time check that the download does not resume by itself.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(list.getString(R.string.load), action(SUMMER));
        // An equal count means the archive was never requested.
        assertEquals(archiveRequests, new ArrayList<>(StubServer.REQUESTS).stream().filter(r -> r.contains("summer_guide.zip")).count());
    }

    @Test
    public void aJournalCancelledWhileQueuedDownloadsOnTheNextTap() throws InterruptedException {
        startInRegion(101, SUMMER, SPRING);
        click(item(list, SUMMER), R.id.journals_view_adapter_item_button_action);
        // Cancels while the journal is still queued, before any service runs.
        click(item(list, SUMMER), R.id.journals_view_adapter_item_image_button_close);
        waitFor(() -> list.getString(R.string.load).equals(action(SUMMER)));
        // the cancel deletes the archive on an AsyncTask
        ServerTestSupport.waitForSerialAsyncTasks();

        // A second tap must download and unpack as if the journal had never been cancelled.
        click(item(list, SUMMER), R.id.journals_view_adapter_item_button_action);
        ServerTestSupport.runStartedDownloadService();
        waitUntilReady(SUMMER);
    }

    @Test
    public void clearTheLibraryAfterConfirmingAndChooseAnotherRegion() {
        startInRegion(101, SUMMER, SPRING);
        click(item(list, SUMMER), R.id.journals_view_adapter_item_button_action);
        ServerTestSupport.runStartedDownloadService();
        waitUntilReady(SUMMER);

        // Clearing the library asks first, and the positive button confirms.
        ListScreen.menu(list, R.string.menu_item_clear_library);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The downloaded journal goes back to "load" once the library is cleared.
        waitFor(() -> list.getString(R.string.load).equals(action(SUMMER)));

        ListScreen.menu(list, R.string.menu_item_select_region);
        AlertDialog regions = dialog();
        // Once a region has been chosen, the dialog offers cancel; on the first start that button
        // was GONE.
        assertEquals(View.VISIBLE, regions.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        shadowOf(regions).clickOnItem(1);
        regions.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForCaptions(list, "Nevsky Walks");
    }

    @Test
    public void buyingEndsUnpaidUnlessTheStoreIsSetPaid() {
        startInRegion(101, SUMMER, SPRING);
        // The button tag becomes BUY only after the list has learned that the journal is sold.
        waitFor(() -> item(list, SPRING).findViewById(R.id.journals_view_adapter_item_button_action).getTag() == JournalAction.BUY);
        // the price of the server's list, as the store lists no product details
        assertEquals("$0.99", action(SPRING));
        click(item(list, SPRING), R.id.journals_view_adapter_item_button_action);
        // With the store unpaid, buying ends with the unable toast.
        waitForToast(R.string.buy_unable);

        IabTestHook.setPaid(true);
        long before = listRequests();
        // Paid this time, so success must be followed by a new list request and a downloadable
        // journal.
        click(item(list, SPRING), R.id.journals_view_adapter_item_button_action);
        waitForToast(R.string.buy_subscribe_success);
        waitFor(() -> listRequests() > before
                && item(list, SPRING).findViewById(R.id.journals_view_adapter_item_button_action).getTag() == JournalAction.DOWNLOAD);
    }

    /** The subscribe button shows on the first journal when it is sold; the store then offers the server's subscription. */
    @Test
    public void subscribingEndsUnpaidUnlessTheStoreIsSetPaidThenTheServerHearsOfIt() throws IOException {
        // Serving only the sold journal makes it the first one, which is where the subscribe
        // button shows.
        serve("[]", "spring_guide");
        startInRegion(101, SPRING);
        View subscribe = item(list, SPRING).findViewById(R.id.journals_view_adapter_item_button_subscribe);
        waitFor(() -> subscribe.getVisibility() == View.VISIBLE);
        subscribe.performClick();
        // Item 0 of the choice dialog is the server's subscription.
        shadowOf(dialog()).clickOnItem(0);
        waitForToast(R.string.buy_unable);

        IabTestHook.setPaid(true);
        long before = listRequests();
        subscribe.performClick();
        shadowOf(dialog()).clickOnItem(0);
        waitForToast(R.string.buy_subscribe_success);
        waitFor(() -> listRequests() > before
                && item(list, SPRING).findViewById(R.id.journals_view_adapter_item_button_action).getTag() == JournalAction.DOWNLOAD);
        // The stub server must have received a subscription form that contains this product id.
        waitFor(() -> new ArrayList<>(StubServer.SUBSCRIPTIONS).stream().anyMatch(form -> form.containsValue("city_guide.subscription_6m")));

        // a rotation closes the choice, whose listener is gone with the old screen
        subscribe.performClick();
        // Rotating while the choice is open leaves no dialog showing.
        list = ListScreen.rotate();
        assertFalse(dialog().isShowing());
    }

    @Test
    public void aboutFeedbackRateMeOnTheFifthLaunchAndTheAdBanner() {
        // Four counted launches beforehand make this start the fifth, which shows the rate
        // question.
        for (int i = 0; i < 4; i++) {
            Settings.incrementRateMeCount();
        }
        startInRegion(101, SUMMER, SPRING);
        assertTrue(list.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof RateMeDialogFragment));
        View banner = list.findViewById(R.id.activity_magazine_list_banner_bottom);
        assertTrue(banner instanceof AdView);
        ViewGroup top = (ViewGroup) banner.getParent();
        assertEquals(R.id.activity_magazine_list_top, top.getId());
        // The ad banner is the last child of the top layout.
        assertEquals(top.getChildCount() - 1, top.indexOfChild(banner));

        ListScreen.menu(list, R.string.menu_item_about);
        Intent about = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        // About opens a view intent for the address in the aboutProgramm string.
        assertEquals(list.getString(R.string.aboutProgramm), about.getDataString());

        ListScreen.menu(list, R.string.fragment_popup_feedback_title);
        assertEquals(ActivityPopupFeedback.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // on a device without a store app, rating just closes the question
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AlertDialog rateMe = (AlertDialog) ((RateMeDialogFragment) list.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RateMeDialogFragment).findFirst().get()).getDialog();
        // With activity checks on, no store app can be resolved; the positive button must still
        // close the dialog.
        rateMe.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(rateMe.isShowing());
    }

    @Test
    public void couponsItemOpensTheCouponLogin() throws Exception {
        // The coupons menu item is shown only when the server sends ALLOW_COUPONS set to 1.
        serve("[{\"name\":\"ALLOW_COUPONS\",\"value\":\"1\"}]", "summer_guide");
        startInRegion(101, SUMMER);
        ListScreen.menu(list, R.string.menu_item_login);
        Intent login = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityPopupLogin.class.getName(), login.getComponent().getClassName());
        // The default of 0 makes the assertion fail if the extra is missing.
        assertEquals(FragmentPopupLogin.LOGIN_TYPE_COUPONS, login.getIntExtra(FragmentPopupLogin.BUNDLE_LOGIN_TYPE, 0));
    }

    @Test
    public void downloadRefusalsTellWhy() throws Exception {
        startInRegion(101, SUMMER, SPRING);
        // The same button is reused, because every refusal leaves the journal at "load".
        Button load = (Button) item(list, SUMMER).findViewById(R.id.journals_view_adapter_item_button_action);

        setOnline(false);
        load.performClick();
        waitForToast(R.string.no_connection);
        // Each condition is restored before the next one, so each refusal has a single cause.
        setOnline(true);

        // Removed storage gives the no-SD-card toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        load.performClick();
        waitForToast(R.string.no_sd_card);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // 100 blocks in total with none free or available gives the no-space toast.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
        load.performClick();
        waitForToast(R.string.journal_cant_load_no_space);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);

        // The journal is read from the item's parent by reflection, and its archive address is
        // changed from "/docs/" to "/removed_documents/"; the expected answer is the
        // removed-from-publish toast.
        Journal summer = ReflectionHelpers.getField(item(list, SUMMER).getParent(), "journal");
        summer.setDownloadUrl(new URL(summer.getDownloadUrl().toString().replace("/docs/", "/removed_documents/")));
        load.performClick();
        waitForToast(R.string.journal_cant_load_removed_from_publish);
    }
}
