package net.lanlemex.viewer.ui.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nineoldandroids.animation.ValueAnimator;

import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.ServerConfiguration;
import net.lanlemex.viewer.banners.BannerHelper;
import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.model.server.ServerConfig;
import net.lanlemex.viewer.data.parser.MagazineListParser;
import net.lanlemex.viewer.service.LanlemexService;
import net.lanlemex.viewer.service.ServerTestSupport;
import net.lanlemex.viewer.service.olddownloadimpl.DownloadService;
import net.lanlemex.viewer.ui.fragments.FragmentJournalView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

/**
 * The banner of the stub server (stubs/data/banners/100: on the right edge, for phones in portrait,
 * 200x120 with width modifier 2, handle 30x60, hidden while reading and shown with the navigation),
 * through the list and the reader as the app starts them. The screen is 720 px wide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BannerTest {

    private MagazineListActivity list;
    private FrameLayout main;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ServerTestSupport.setUp();
        // the animation library keeps running animations of an earlier test in static lists and then
        // waits for a frame that the reset main looper no longer holds
        ValueAnimator.clearAllAnimations();
    }

    @Test
    public void listBannerSitsAtItsEdgeAndItsHandleOpensAndClosesIt() throws Exception {
        ViewGroup banner = startListWithBanner();
        View body = banner.getChildAt(0);
        View handle = banner.getChildAt(1);
        assertSize(body, 400, 120);
        assertSize(handle, 60, 60);
        // only the handle is on screen, at the right edge, half way down
        assertEquals(main.getWidth(), banner.getLeft() + handle.getRight());
        assertEquals(main.getWidth(), banner.getLeft() + body.getLeft());
        assertEquals((main.getHeight() - 120) / 2, banner.getTop());

        int posted = StubServer.BANNER_EVENTS.size();
        tap(handle);
        assertEquals(main.getWidth(), (int) (banner.getLeft() + banner.getTranslationX() + body.getRight()));
        waitForEvents(posted, "7 show root banner-7 ");

        tap(handle);
        assertEquals(0f, banner.getTranslationX(), 0f);
        waitForEvents(posted, "7 show root banner-7 ", "7 hide root banner-7 ");
    }

    /** The sample banner moved to each edge: closed, its handle is on screen; opened, all of it is. */
    @Test
    public void bannerAtEachEdgeOpensOntoTheScreen() throws Exception {
        LanlemexService.BannerResponse fetched = fetchedBanner();
        startList();
        for (String edge : new String[] {"LEFT", "TOP", "BOTTOM", "RIGHT"}) {
            // what the list does with a banner it got
            ViewGroup banner = (ViewGroup) new BannerHelper().getBannerView(list,
                    withBanner(fetched, sampleJson().replace("\"RIGHT\"", "\"" + edge + "\"")));
            main.addView(banner);
            shadowOf(getMainLooper()).idle();
            assertOnScreen(edge + " handle", banner, banner.getChildAt(1));
            tap(banner.getChildAt(1));
            assertOnScreen(edge + " opened", banner, banner);
            main.removeView(banner);
        }
    }

    /** A handle's x move, like its width, takes the width modifier (2): "0" to "10" ends at 20. */
    @Test
    public void handleMoveTakesTheWidthModifier() throws Exception {
        LanlemexService.BannerResponse fetched = fetchedBanner();
        startList();
        String json = sampleJson().replace("\"RIGHT\"", "\"LEFT\"").replace(
                "{\"type\": \"blink\", \"repeat_count\": 2, \"iteration_time\": 0.5, \"start_value\": \"1\", \"end_value\": \"0.5\", \"reverse\": true}",
                "{\"type\": \"x_move\", \"iteration_time\": 0.5, \"start_value\": \"0\", \"end_value\": \"10\"}");
        ViewGroup banner = (ViewGroup) new BannerHelper().getBannerView(list, withBanner(fetched, json));
        main.addView(banner);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        View picture = ((ViewGroup) banner.getChildAt(1)).getChildAt(0);
        assertSize(picture, 60, 60);
        assertEquals(20f, picture.getTranslationX(), 0f);
    }

    /** Also with no app for the address: then nothing opens, and the click is still reported. */
    @Test
    public void linkTapOpensItsAddressAndReportsAClick() throws Exception {
        ViewGroup body = (ViewGroup) startListWithBanner().getChildAt(0);
        int posted = StubServer.BANNER_EVENTS.size();
        // picture, star, link
        body.getChildAt(2).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://www.city-guide.example/", opened.getDataString());
        waitForEvents(posted, "7 click external link-1 http://www.city-guide.example/");

        shadowOf(list.getApplication()).checkActivities(true);
        body.getChildAt(2).performClick();
        waitForEvents(posted, "7 click external link-1 http://www.city-guide.example/",
                "7 click external link-1 http://www.city-guide.example/");
    }

    /** Widths take the width modifier (2), heights the height modifier (1), also when opening redraws them. */
    @Test
    public void elementsScaleByTheirOwnModifiers() throws Exception {
        ViewGroup banner = startListWithBanner();
        ViewGroup body = (ViewGroup) banner.getChildAt(0);
        ViewGroup handle = (ViewGroup) banner.getChildAt(1);
        assertSize(body.getChildAt(0), 120, 60);
        assertSize(body.getChildAt(2), 160, 40);

        tap(handle);
        assertSize(body.getChildAt(0), 120, 60);
        assertEquals(View.VISIBLE, body.getChildAt(1).getVisibility());
        assertSize(body.getChildAt(1), 60, 30);
        assertSize(handle.getChildAt(0), 60, 60);
    }

    /** 200 x 2 + 100 does not fit a 320 px wide screen: the banner keeps its own size. */
    @Test
    @Config(qualifiers = "w320dp-h470dp-mdpi")
    public void modifiersApplyOnlyWhenTheEnlargedBannerFits() throws Exception {
        ViewGroup banner = startListWithBanner();
        assertSize(banner.getChildAt(0), 200, 120);
        assertSize(banner.getChildAt(1), 30, 60);
    }

    @Test
    public void readerBannerFollowsTheNavigationAsItsScreensSay() throws Exception {
        LanlemexService.BannerResponse response = fetchedBanner();
        Journal journal = ReaderTestSupport.downloadedJournal("spring_guide");
        ActivityDisplayJournal reader = openReader(journal, response);
        View banner = ((ViewGroup) reader.findViewById(R.id.activity_display_journal_main)).getChildAt(1);
        // content_read false, content_navigation and page_navigation true
        assertEquals(View.GONE, banner.getVisibility());
        FragmentJournalView pages = (FragmentJournalView) reader.getSupportFragmentManager()
                .findFragmentByTag(FragmentJournalView.class.getName());
        // what a tap on the page does
        pages.onShowOptionsMenu();
        assertEquals(View.VISIBLE, banner.getVisibility());
        pages.onShowOptionsMenu();
        assertEquals(View.GONE, banner.getVisibility());

        pages.onShowOptionsMenu();
        reader.findViewById(R.id.fragment_journal_view_button_popup).performClick();
        ReaderTestSupport.idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void readerHidesABannerNotMeantForTheNavigationWhenTheNavigationShows() throws Exception {
        LanlemexService.BannerResponse response = withBanner(fetchedBanner(), sampleJson().replace("\"content_read\": false, \"content_navigation\": true",
                "\"content_read\": true, \"content_navigation\": false"));
        ActivityDisplayJournal reader = openReader(ReaderTestSupport.downloadedJournal("spring_guide"), response);
        View banner = ((ViewGroup) reader.findViewById(R.id.activity_display_journal_main)).getChildAt(1);
        assertEquals(View.VISIBLE, banner.getVisibility());
        ((FragmentJournalView) reader.getSupportFragmentManager()
                .findFragmentByTag(FragmentJournalView.class.getName())).onShowOptionsMenu();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void readerAddsNoBannerThatItsScreensDeviceOrientationOrTheServerRefuse() throws Exception {
        LanlemexService.BannerResponse response = fetchedBanner();
        Journal journal = ReaderTestSupport.downloadedJournal("spring_guide");
        String json = sampleJson();
        assertEquals(1, readerChildren(journal, response, json.replace("\"content_navigation\": true, \"page_navigation\": true",
                "\"content_navigation\": false, \"page_navigation\": false")));
        assertEquals(1, readerChildren(journal, response, json.replace("\"phone\": true", "\"phone\": false")));
        assertEquals(1, readerChildren(journal, response, json.replace("\"portrait\": true", "\"portrait\": false")));
        ServerConfig showBanners = new ServerConfig();
        showBanners.setName(ServerConfig.ServerConfigName.SHOW_BANNERS);
        showBanners.setValue("0");
        ServerConfiguration.getInstance().init(Collections.singletonList(showBanners));
        try {
            assertEquals(1, readerChildren(journal, response, json));
        } finally {
            ServerConfiguration.getInstance().init(null);
        }
        assertEquals(2, readerChildren(journal, response, json));
    }

    /** The reader as the list opens it, handing on the banner it got. */
    private static ActivityDisplayJournal openReader(Journal journal, LanlemexService.BannerResponse response) {
        ActivityDisplayJournal reader = Robolectric.buildActivity(ActivityDisplayJournal.class,
                ActivityDisplayJournal.initActivity(journal, response)).setup().get();
        ReaderTestSupport.idle();
        return reader;
    }

    /** The children of the reader's main layout (1 without a banner) when it gets this banner. */
    private static int readerChildren(Journal journal, LanlemexService.BannerResponse fetched, String bannerJson) {
        return ((ViewGroup) openReader(journal, withBanner(fetched, bannerJson)).findViewById(R.id.activity_display_journal_main)).getChildCount();
    }

    /** The fetched banner's files with another banner description. */
    private static LanlemexService.BannerResponse withBanner(LanlemexService.BannerResponse fetched, String bannerJson) {
        LanlemexService.BannerResponse response = new LanlemexService.BannerResponse();
        response.setBannerInfo(fetched.getBannerInfo());
        response.setBanner(MagazineListParser.parseBanner(new StringReader(bannerJson)));
        return response;
    }

    private static String sampleJson() throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/data/banners/100/banner.json")), StandardCharsets.UTF_8);
    }

    /** The banner as the service hands it to the list. */
    private static LanlemexService.BannerResponse fetchedBanner() throws Exception {
        final LanlemexService.BannerResponse[] loaded = new LanlemexService.BannerResponse[1];
        LanlemexService.getInstance().getBannerInfo(new ServerTestSupport.Callback() {
            @Override
            public void onBannerLoaded(LanlemexService.BannerResponse bannerResponse) {
                loaded[0] = bannerResponse;
            }
        });
        runBannerDownload();
        ServerTestSupport.waitFor("banner", () -> loaded[0] != null);
        return loaded[0];
    }

    /** The list as the launcher opens it, and the banner it adds once the banner archive is in. */
    private ViewGroup startListWithBanner() throws Exception {
        startList();
        final int children = main.getChildCount();
        runBannerDownload();
        ServerTestSupport.waitFor("banner", () -> main.getChildCount() > children);
        shadowOf(getMainLooper()).idle();
        return (ViewGroup) main.getChildAt(children);
    }

    private void startList() {
        ListScreen.chooseRegion(101);
        list = ListScreen.start();
        main = (FrameLayout) list.findViewById(R.id.activity_magazine_list_main);
    }

    /** Runs the download service the app started for the banner archive (the old downloader). */
    private static void runBannerDownload() throws Exception {
        final Intent[] started = new Intent[1];
        ServerTestSupport.waitFor("banner download", () -> {
            started[0] = shadowOf(MagazineApplication.getInstance()).getNextStartedService();
            return started[0] != null && started[0].getComponent() != null
                    && DownloadService.class.getName().equals(started[0].getComponent().getClassName());
        });
        Robolectric.buildService(DownloadService.class, started[0]).create().startCommand(0, 1);
    }

    private static void tap(View handle) {
        handle.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The view, as the banner's translation places it, lies within the list's main layout. */
    private void assertOnScreen(String what, View banner, View view) {
        int left = (int) banner.getTranslationX() + banner.getLeft() + (view == banner ? 0 : view.getLeft());
        int top = (int) banner.getTranslationY() + banner.getTop() + (view == banner ? 0 : view.getTop());
        assertTrue(what + " at " + left + "," + top + " size " + view.getWidth() + "x" + view.getHeight(),
                left >= 0 && top >= 0 && left + view.getWidth() <= main.getWidth() && top + view.getHeight() <= main.getHeight());
    }

    private static void assertSize(View view, int width, int height) {
        assertEquals(width + "x" + height, view.getLayoutParams().width + "x" + view.getLayoutParams().height);
    }

    /** Waits until the stub server got these events ("banner type element guid url") after the first {@code posted} posts. */
    private static void waitForEvents(final int posted, String... expected) throws Exception {
        final List<String> wanted = new ArrayList<String>();
        Collections.addAll(wanted, expected);
        ServerTestSupport.waitFor("banner events " + wanted, () -> wanted.equals(events(posted)));
    }

    private static List<String> events(int posted) {
        List<String> events = new ArrayList<String>();
        List<String> posts = new ArrayList<String>(StubServer.BANNER_EVENTS);
        for (String post : posts.subList(posted, posts.size())) {
            for (JsonElement element : JsonParser.parseString(post).getAsJsonArray()) {
                JsonObject event = element.getAsJsonObject();
                events.add(event.get("banner_id").getAsString() + " " + event.get("event_type").getAsString() + " "
                        + event.get("element_type").getAsString() + " " + event.get("element_guid").getAsString() + " "
                        + event.getAsJsonObject("element_data").get("url").getAsString());
            }
        }
        return events;
    }
}
