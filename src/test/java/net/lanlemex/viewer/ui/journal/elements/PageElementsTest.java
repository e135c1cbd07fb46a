/*
 * Robolectric tests that use each element kind of the sample journal the way a reader would. This
 * covers links, audio, video, internal links, layer groups, slide shows, the info block, HTML
 * blocks, formatted text and the map. open() builds the reader and keeps its pager and the
 * journal's directory. elements() and element() search a page's direct children, while find()
 * searches a whole view tree depth-first for nested views. Activities that an element starts are
 * read back with nextStarted(), and start() builds and shows them so their own views can be
 * tested. The last test turns off video through ServerConfiguration before opening, and checks
 * that video players are not placed while audio still is.
 */
package net.lanlemex.viewer.ui.journal.elements;

import static net.lanlemex.viewer.ui.activities.ReaderTestSupport.idleFor;
import static net.lanlemex.viewer.ui.activities.ReaderTestSupport.swipe;
import static net.lanlemex.viewer.ui.activities.ReaderTestSupport.tap;
import static net.lanlemex.viewer.ui.activities.ReaderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lanlemex.viewer.ServerConfiguration;
import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.SampleData;
import net.lanlemex.viewer.data.model.journal.Layer;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.model.server.ServerConfig;
import net.lanlemex.viewer.data.parser.MagazineDescriptionParser;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.ui.activities.ActivityDisplayJournal;
import net.lanlemex.viewer.ui.activities.ReaderTestSupport;
import net.lanlemex.viewer.ui.customviews.MapWrapperLayout;
import net.lanlemex.viewer.ui.journal.elements.htmlblock.HtmlBlockView;
import net.lanlemex.viewer.ui.journal.elements.journalmap.JournalMapView;
import net.lanlemex.viewer.ui.journal.elements.links.MailLinkView;
import net.lanlemex.viewer.ui.journal.elements.links.TelLinkView;
import net.lanlemex.viewer.ui.journal.elements.links.UrlLinkView;
import net.lanlemex.viewer.ui.journal.elements.slideshow.SlideShowView;
import net.lanlemex.viewer.ui.journal.elements.htmlblock.FullScreenHtmlBlockActivity;
import net.lanlemex.viewer.ui.journal.elements.journalmap.FullScreenJournalMapActivity;
import net.lanlemex.viewer.ui.journal.elements.slideshow.FullScreenSlideShowActivity;
import net.lanlemex.viewer.ui.journal.elements.video.FullScreenVideoActivity;
import net.lanlemex.viewer.ui.journal.elements.video.VideoPlayerView;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.CustomViewPager;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Scale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Every element kind of the sample journal, placed by the reader and used as a reader uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class PageElementsTest {

    /**
     * The reader opened by open(), used to read the intents it starts.
     */
    private ActivityDisplayJournal activity;
    private CustomViewPager pager;
    /**
     * The journal's directory. File names are appended to it directly, as in journalPath +
     * "tune.mp3", so it is expected to end with a separator.
     */
    private String journalPath;

    private void open(Journal journal) {
        journalPath = FileManager.getInstance().getMagazineDirectory(journal);
        activity = ReaderTestSupport.openReader(journal).get();
        pager = (CustomViewPager) activity.findViewById(R.id.fragment_journal_view_view_pager_top);
    }

    /** The element views of a page, of one kind. */
    private <T extends View> List<T> elements(int page, Class<T> type) {
        // Pages are found by the Integer tag of their position. Only direct children are scanned,
        // so elements nested in a layer group need find().
        ViewGroup root = (ViewGroup) pager.findViewWithTag(page);
        List<T> found = new ArrayList<T>();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (type.isInstance(root.getChildAt(i))) {
                found.add(type.cast(root.getChildAt(i)));
            }
        }
        return found;
    }

    private <T extends View> T element(int page, Class<T> type) {
        // Throws IndexOutOfBoundsException if the page has no element of that kind.
        return elements(page, type).get(0);
    }

    private Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so consecutive calls return the
        // activities in the order they were started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // First checks that the intent targets the expected class, then builds that activity
        // through setup and visible, and idles so its views are loaded.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(type, intent).setup().visible().get();
        ReaderTestSupport.idle();
        return started;
    }

    @Test
    public void linksAudioAndVideoOfTheFirstPage() throws Exception {
        Journal journal = ReaderTestSupport.downloadedJournal("spring_guide");
        open(journal);

        tap(element(0, UrlLinkView.class));
        Intent web = nextStarted();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // A URL link opens its address with ACTION_VIEW.
        assertEquals("http://www.city-guide.example/spring", web.getDataString());

        tap(element(0, MailLinkView.class));
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.openBy), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // A mail link goes through a chooser titled with the openBy string, and the address is
        // inside the wrapped intent.
        assertEquals("editor@city-guide.example",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        tap(element(0, TelLinkView.class));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+70000000001", dial.getDataString());

        // audio: the shared player plays the track and stops it on the second tap
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(journalPath + "tune.mp3"),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        // The shadow media player only prepares data sources it has been told about. The call
        // above registers the track with a 5000 ms duration and a preparation delay of 0. The
        // screen staying on is the sign that it is playing.
        MusicPlayerView audio = element(0, MusicPlayerView.class);
        tap(audio);
        assertTrue(audio.getKeepScreenOn());
        tap(audio);
        assertFalse(audio.getKeepScreenOn());

        // this video is full-screen only: its start button opens the full-screen player, which
        // plays; its button closes it and the page's player is stopped again
        VideoPlayerView video = element(0, VideoPlayerView.class);
        // Tapping the poster's play button starts the full-screen player, with EXTRA_START_PLAYING
        // set to true.
        tap(video.findViewById(R.id.video_player_button_over_play_internal_video_view));
        Intent fullScreen = nextStarted();
        assertTrue(fullScreen.getBooleanExtra(FullScreenVideoActivity.EXTRA_START_PLAYING, false));
        // The full-screen player is built from the intent the page started, so the extras take
        // effect just as they would when launched.
        ActivityController<FullScreenVideoActivity> player = Robolectric.buildActivity(FullScreenVideoActivity.class,
                fullScreen).setup().visible();
        assertTrue(((android.widget.VideoView) player.get().findViewById(R.id.video_player_view_video_view)).isPlaying());
        tap(player.get().findViewById(R.id.video_player_button_fullscreen));
        assertTrue(player.get().isFinishing());
        player.pause().stop().destroy();
        // After the full-screen player closes, the page's own video view is left invisible.
        assertEquals(View.INVISIBLE, video.findViewById(R.id.video_player_view_video_view).getVisibility());

        // an internal link turns to its page (the third)
        tap(element(0, InternalLinkView.class));
        // The internal link turns to index 2.
        assertEquals(2, pager.getCurrentItem());

        // there, the shown layer's video plays in place, and the other layer's button shows its layer
        // a drawn frame ends the pager's scroll (nothing draws here)
        idleFor(1000);
        pager.computeScroll();
        pager.computeScroll();
        // The layer group shows its layers in a ViewPager nested inside the CombinedLayerView, so
        // find() is used instead of elements().
        ViewPager layers = find(element(2, CombinedLayerView.class), ViewPager.class);
        final VideoPlayerView inPlace = find(layers, VideoPlayerView.class);
        waitFor("poster", () -> inPlace.findViewById(R.id.video_player_button_over_play_internal_video_view)
                .getVisibility() == View.VISIBLE);
        tap(inPlace.findViewById(R.id.video_player_button_over_play_internal_video_view));
        assertTrue(((android.widget.VideoView) inPlace.findViewById(R.id.video_player_view_video_view)).isPlaying());
        // The second layer button of the page selects layer index 1.
        tap(elements(2, CombinedButtonLayerView.class).get(1));
        assertEquals(1, layers.getCurrentItem());
    }

    @Test
    public void slideShowImageMapInfoHtmlAndTextOfTheSecondPage() throws Exception {
        open(ReaderTestSupport.downloadedJournal("spring_guide"));
        // Jumps without smooth scrolling. The idle lets the second page and its elements be built.
        pager.setCurrentItem(1, false);
        idleFor(1000);

        // The slide show opens full screen with two slides. The swipe moves to the second slide,
        // and the close button finishes the activity.
        tap(element(1, SlideShowView.class));
        Activity slides = start(FullScreenSlideShowActivity.class, nextStarted());
        ViewPager slidePager = (ViewPager) slides.findViewById(R.id.slide_show_full_screen_pager);
        assertEquals(2, slidePager.getAdapter().getCount());
        swipe(slides.getWindow().getDecorView(), 300, 40, 200);
        assertEquals(1, slidePager.getCurrentItem());
        tap(slides.findViewById(R.id.slide_show_full_screen_button_close));
        assertTrue(slides.isFinishing());

        tap(element(1, SingleSlideShowView.class).findViewById(R.id.btn));
        Activity single = start(SinglePageSlideShowActivity.class, nextStarted());
        // The single-page slide show opens from its button and shows an image.
        assertNotNull(((ImageView) single.findViewById(R.id.image)).getDrawable());

        // the info block slides out and back
        final ImageView info = (ImageView) element(1, InfoBlockView.class).findViewById(R.id.info_block_image_view_image);
        // Each tap animates the info image's translationX. The idle lets the animation finish, so
        // the first tap leaves it moved and the second brings it back to 0.
        tap(info);
        idleFor(1000);
        assertTrue(info.getTranslationX() != 0);
        tap(info);
        idleFor(1000);
        assertEquals(0, info.getTranslationX(), 0.01);

        // html: the block without preview loads its page in place, the other opens full screen
        List<HtmlBlockView> html = elements(1, HtmlBlockView.class);
        // The first HTML block loads its address in place.
        WebView inline = (WebView) html.get(0).findViewById(R.id.html_block_web_view);
        assertEquals("http://www.city-guide.example/events", shadowOf(inline).getLastLoadedUrl());
        // offline, its failed load leaves the message and the retry button in front
        WebViewClient client = shadowOf(inline).getWebViewClient();
        // A host-lookup error followed by the finished page, in that order, gives the offline
        // case. The web view is then hidden behind the message and retry button.
        client.onReceivedError(inline, WebViewClient.ERROR_HOST_LOOKUP, "offline", "http://www.city-guide.example/events");
        client.onPageFinished(inline, "http://www.city-guide.example/events");
        assertEquals(View.GONE, inline.getVisibility());
        tap(html.get(1));
        Activity fullHtml = start(FullScreenHtmlBlockActivity.class, nextStarted());
        String loaded = shadowOf((WebView) fullHtml.findViewById(R.id.html_block_web_view)).getLastLoadedUrl();
        // The second block opens full screen and loads page.html from the journal directory as a
        // file: URL.
        assertTrue(loaded, loaded.startsWith("file:") && loaded.endsWith(journalPath + "page.html"));

        // the text block opens its text as a page
        tap(element(1, FormattedTextView.class));
        Activity text = start(FormattedTextActivity.class, nextStarted());
        assertTrue(new File(journalPath, "story.html").exists());
        WebView textView = null;
        // The web view is found among the children of the progress bar's parent, as the first one
        // found there is the text's web view.
        ViewGroup textLayout = (ViewGroup) ((ViewGroup) text.findViewById(R.id.progressbar).getParent());
        for (int i = 0; i < textLayout.getChildCount(); i++) {
            if (textLayout.getChildAt(i) instanceof WebView) {
                textView = (WebView) textLayout.getChildAt(i);
            }
        }
        assertEquals("file://" + journalPath + "story.html", shadowOf(textView).getLastLoadedUrl());
        tap(text.findViewById(R.id.btn));
        assertTrue(text.isFinishing());

        // the map: its preview opens the full-screen map with one pin per place
        tap(element(1, JournalMapView.class));
        Activity map = start(FullScreenJournalMapActivity.class, nextStarted());
        // wrapper is located here but not checked further.
        MapWrapperLayout wrapper = find(map.getWindow().getDecorView(), MapWrapperLayout.class);
        // the map's own view, inside the support library's frame for fragment views
        ViewGroup surface = (ViewGroup) ((ViewGroup) ((FragmentActivity) map).getSupportFragmentManager()
                .getFragments().get(0).getView()).getChildAt(0);
        // The map surface holds two pins. Tapping child 1, the cafe's pin, adds its info window as
        // child 2, and that window's tag holds the view with the window's content.
        assertEquals(2, surface.getChildCount());
        // the cafe's pin is on screen (the station lies west of it, out of view)
        tap(surface.getChildAt(1));
        View window = surface.getChildAt(2);
        assertEquals("Garden Cafe", ((TextView) ((View) window.getTag())
                .findViewById(R.id.map_marker_element_text_view_title)).getText().toString());
        // Tapping the short info window replaces it with a detailed one, again at child 2.
        tap(window);
        window = surface.getChildAt(2);
        View details = (View) window.getTag();
        assertEquals("Moscow", ((TextView) details.findViewById(R.id.map_marker_full_element_text_view_city_value)).getText().toString());
        // the phone of the details dials
        View phone = details.findViewById(R.id.map_marker_full_element_text_view_phone_value);
        // Tap point for the phone number. The window's position in the window, plus 5 px to land
        // inside the field, plus the phone's offsets found by summing getLeft and getTop from the
        // phone up to the details view. For example, a window at (40, 100) and a phone 10 px right
        // and 30 px down in the details gives a tap at (55, 135).
        int[] at = new int[2];
        window.getLocationInWindow(at);
        int x = at[0] + 5;
        int y = at[1] + 5;
        for (View v = phone; v != details; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        tap(map.getWindow().getDecorView(), x, y);
        // The dial intent is read from the map activity, not from the reader.
        Intent dial = shadowOf(map).getNextStartedActivity();
        assertEquals("tel:+70000000003", dial.getDataString());
        // a tap on the empty map closes it
        tap(map.getWindow().getDecorView(), 5, map.getWindow().getDecorView().getHeight() - 5);
        assertTrue(map.isFinishing());
    }

    @Test
    public void layerGroupOfTheThirdPage() throws Exception {
        open(ReaderTestSupport.downloadedJournal("spring_guide"));
        // Jumps to the third page, which holds the layer group, and idles so its layers are built.
        pager.setCurrentItem(2, false);
        idleFor(1000);
        ViewPager layers = find(element(2, CombinedLayerView.class), ViewPager.class);

        // the map of the layer shown first is shown; its preview's tap builds the map in place, and
        // a tap on that map builds no second one
        JournalMapView map = find(layers, JournalMapView.class);
        // Only the map of the layer shown first is visible.
        assertEquals(View.VISIBLE, map.getVisibility());
        tap(map);
        tap(map);
        // The first tap builds the map in place. After the second tap there are still two
        // children, so no second map was added.
        assertEquals(2, map.getChildCount());

        // the other layer's own button hides it and keeps showing its image
        tap(elements(2, CombinedButtonLayerView.class).get(1));
        // The extra computeScroll settles the layer pager on layer 1.
        pager.computeScroll();
        LayerButtonView hide = find(layers, LayerButtonView.class);
        ImageButton image = (ImageButton) hide.getChildAt(0);
        image.performClick();
        assertEquals(View.GONE, ((View) hide.getParent()).getVisibility());
        // Hiding the layer must not recycle the bitmap that the button still shows.
        assertFalse(((BitmapDrawable) image.getDrawable()).getBitmap().isRecycled());

        // the same layer shown on its own takes a tap on its button
        Layer layer = new MagazineDescriptionParser(SampleData.description("101/spring_guide")).parse()
                .getPages().get(2).getLayerGroups().get(0).getLayers().get(1);
        // A standalone LayerView is built from the parsed description for the same layer. The test
        // passes if clicking its button throws nothing.
        find(new LayerView(activity, journalPath, layer, new Scale(), false, null), LayerButtonView.class)
                .getChildAt(0).performClick();
    }

    /**
     * Depth-first, pre-order search that includes the root itself. Returns the first match or
     * null, and the callers above use the result without a null check.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void kindSwitchedOffByTheServerIsNotPlaced() throws Exception {
        Journal journal = ReaderTestSupport.downloadedJournal("spring_guide");
        // The VIDEO switch is set to "0" before open(), since the reader places elements when it
        // builds the pages.
        ServerConfig video = new ServerConfig();
        video.setName(ServerConfig.ServerConfigName.VIDEO);
        video.setValue("0");
        ServerConfiguration.getInstance().init(Collections.singletonList(video));
        open(journal);

        assertTrue(elements(0, VideoPlayerView.class).isEmpty());
        // Only video is affected: the first page still has its one audio player.
        assertEquals(1, elements(0, MusicPlayerView.class).size());
    }
}
