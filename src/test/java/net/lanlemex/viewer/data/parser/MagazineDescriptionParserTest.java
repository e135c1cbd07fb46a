/*
 * Exercises MagazineDescriptionParser on the sample spring_guide description and on small inline
 * XML documents, checking the Magazine model it builds. That model covers pages with links, audio,
 * video, text blocks, slideshows, maps, info blocks, HTML blocks and layer groups with their
 * buttons. Per-orientation getters are called with the PORTRAIT and LANDSCAPE codes. A setup step
 * reports an OpenGL ES 2.0 device, so any check of the GL version made while parsing sees 2.0. The
 * last test covers an info block with a bad position and a layer button with an unknown action.
 */
package net.lanlemex.viewer.data.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.data.SampleData;
import net.lanlemex.viewer.data.model.journal.Audio;
import net.lanlemex.viewer.data.model.journal.FormattedTextBlock;
import net.lanlemex.viewer.data.model.journal.HtmlBlock;
import net.lanlemex.viewer.data.model.journal.InfoBlock;
import net.lanlemex.viewer.data.model.journal.JournalMap;
import net.lanlemex.viewer.data.model.journal.Layer;
import net.lanlemex.viewer.data.model.journal.LayerButton;
import net.lanlemex.viewer.data.model.journal.LayerGroup;
import net.lanlemex.viewer.data.model.journal.Link;
import net.lanlemex.viewer.data.model.journal.Magazine;
import net.lanlemex.viewer.data.model.journal.Page;
import net.lanlemex.viewer.data.model.journal.Video;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MagazineDescriptionParserTest {

    /**
     * Orientation codes handed to getters such as getX1 and hasOrientation.
     */
    private static final int PORTRAIT = 1;
    private static final int LANDSCAPE = 2;

    @Before
    public void deviceWithOpenGlEs2() {
        ConfigurationInfo info = new ConfigurationInfo();
        // Android packs the major version into the upper 16 bits, so 0x20000 reads as 2.0.
        info.reqGlEsVersion = 0x20000;
        ActivityManager activityManager = (ActivityManager) MagazineApplication.getInstance()
                .getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setDeviceConfigurationInfo(info);
    }

    /**
     * Wraps inline XML in a UTF-8 byte stream so tests can feed the parser small hand-written
     * documents.
     */
    private static Magazine parse(String xml) throws Exception {
        return new MagazineDescriptionParser(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).parse();
    }

    @Test
    public void sampleDescriptionGivesEveryElementKind() throws Exception {
        // Every count and value below depends on the exact content of the sample description file.
        Magazine magazine = new MagazineDescriptionParser(SampleData.description("101/spring_guide")).parse();

        assertEquals("Spring City Guide", magazine.getName());
        List<Page> pages = magazine.getPages();
        assertEquals(3, pages.size());
        assertEquals(3, pages.get(2).getNumber());

        Page first = pages.get(0);
        assertEquals("p1.png", first.getPortraitBackgroundFilename());
        List<Link> links = first.getLinks();
        assertEquals(5, links.size());
        assertEquals("http://www.city-guide.example/spring", links.get(0).getLink());
        assertEquals("link_web.png", links.get(0).getImagePath());
        assertEquals(101, links.get(0).getObjectId());
        assertEquals(40, links.get(0).getX1(PORTRAIT));
        // One link keeps separate portrait and landscape coordinates, here x1 of 40 portrait
        // versus 168 landscape.
        assertEquals(168, links.get(0).getX1(LANDSCAPE));
        assertEquals(90, links.get(0).getY2(PORTRAIT));
        assertTrue(links.get(1).getLink().startsWith("mailto:"));
        assertTrue(links.get(2).getLink().startsWith("tel:"));
        assertTrue(links.get(3).getLink().startsWith("skype:"));
        // The fifth link carries no URL, only a number (3).
        assertNull(links.get(4).getLink());
        assertEquals(3, links.get(4).getNumber());
        Audio audio = first.getAudio().get(0);
        assertEquals("tune.mp3", audio.getAudioPath());
        assertEquals("play.png", audio.getImagePath());
        assertEquals("stop.png", audio.getStopImagePath());
        Video video = first.getVideo().get(0);
        assertEquals("clip.mp4", video.getVideoPath());
        // Each video flag is read on its own: three are true, autoplay is false and the repeat
        // count is 2.
        assertTrue(video.isShowStartButton() && video.isShowVideoFrame() && video.isFullScreen());
        assertFalse(video.isAutoPlay());
        assertEquals(2, video.getRepeatCount());
        FormattedTextBlock oldText = first.getTextBlocks().get(0);
        assertEquals("note.txt", oldText.getTextFile());
        // This text block is expected in both orientations and without an image, unlike the one on
        // page two.
        assertTrue(oldText.hasOrientation(PORTRAIT) && oldText.hasOrientation(LANDSCAPE));
        assertFalse(oldText.isShowImage());

        Page second = pages.get(1);
        assertEquals(2, second.getSlideShows().get(0).getSlide().size());
        assertEquals("single.png", second.getSingleImage().get(0).getBody());
        JournalMap map = second.getJournalMaps().get(0);
        assertEquals("55.7558;37.6173", map.getCenter());
        assertEquals(2, map.getObjects().size());
        assertEquals("Garden Cafe", map.getObjects().get(1).getName());
        // Map object coordinates come back as strings, so the longitude is parsed and compared
        // with a small tolerance.
        assertEquals(37.6034, Double.parseDouble(map.getObjects().get(1).getLongitude()), 1e-9);
        InfoBlock info = second.getSlideObjects().get(0);
        // Position 2 is expected to give XOffset 60 with an x multiplier of 1 and a y multiplier
        // of 0; the last test compares against this case.
        assertEquals(2, info.getPosition());
        assertEquals(60, info.getXOffset());
        assertEquals(1, info.getXMultiplier());
        assertEquals(0, info.getYMultiplier());
        List<HtmlBlock> html = second.getHtmlBlocks();
        assertEquals("http://www.city-guide.example/events", html.get(0).getLink());
        assertFalse(html.get(0).isInternal());
        assertEquals("page.html", html.get(1).getLink());
        // The block pointing at a web address is not internal, while the one naming a file is
        // internal and shows its image.
        assertTrue(html.get(1).isInternal() && html.get(1).isShowImagePath());
        FormattedTextBlock text = second.getTextBlocks().get(0);
        assertEquals("story.txt", text.getTextFile());
        assertEquals("text.png", text.getImagePath());
        assertTrue(text.isShowImage());
        assertEquals(207, text.getObjectId());

        List<LayerGroup> groups = pages.get(2).getLayerGroups();
        assertEquals(1, groups.size());
        List<Layer> layers = groups.get(0).getLayers();
        assertEquals(2, layers.size());
        assertEquals("clip.mp4", layers.get(0).getVideos().get(0).getVideoPath());
        assertEquals("http://www.city-guide.example/map", layers.get(1).getLinks().get(0).getLink());
        assertEquals("tune.mp3", layers.get(1).getAudios().get(0).getAudioPath());
        // The second layer of the group starts hidden.
        assertFalse(layers.get(1).isVisibility());
        List<LayerButton> buttons = groups.get(0).getLayerButtons();
        assertEquals(2, buttons.size());
        assertEquals("btn_b_sel.png", buttons.get(1).getSelectedImagePath());
    }

    /** The grouped layers keep id, orientation and place, so the reader can show the group. */
    @Test
    public void layersInGroupKeepIdAndCoordinatesForTheirButtons() throws Exception {
        // The third page of the sample holds the only layer group.
        Page page = new MagazineDescriptionParser(SampleData.description("101/spring_guide")).parse().getPages().get(2);
        LayerGroup group = page.getLayerGroups().get(0);
        Layer first = group.getLayers().get(0);
        assertEquals(301, first.getObjectId());
        assertTrue(first.hasOrientation(PORTRAIT));
        assertEquals(100, first.getY1(PORTRAIT));
        // The layer records which group it belongs to, here 1.
        assertEquals(1, first.getGroup());
        // The button at each index must name, by object id, the layer at the same index, so
        // buttons and layers stay in matching order.
        for (int i = 0; i < 2; i++) {
            assertEquals(group.getLayers().get(i).getObjectId(), group.getLayerButtons().get(i).getLayerID());
        }
    }

    @Test
    public void infoBlockWithoutPositionIsDroppedAndUnknownButtonActionFails() throws Exception {
        // Attributes shared by the inline elements: portrait only, with fixed coordinates.
        String r = "PortraitOrientation=\"1\" LandscapeOrientation=\"0\" x1=\"0\" y1=\"0\" x2=\"10\" y2=\"10\" lx1=\"0\" ly1=\"0\" lx2=\"0\" ly2=\"0\"";
        // Two slide objects are built, one with Position -1 and one with Position 7 and its own
        // offsets.
        Magazine magazine = parse("<Root><Page><SlideObject ObjectID=\"1\" " + r + " Position=\"-1\"/>"
                + "<SlideObject ObjectID=\"2\" " + r + " Position=\"7\" XOffset=\"5\" YOffset=\"6\"/></Page></Root>");
        List<InfoBlock> infoBlocks = magazine.getPages().get(0).getSlideObjects();
        // Only one of the two blocks is kept, and the kept one has -1 for both multipliers, unlike
        // the 1 and 0 of position 2 in the sample.
        assertEquals(1, infoBlocks.size());
        assertEquals(-1, infoBlocks.get(0).getXMultiplier());
        assertEquals(-1, infoBlocks.get(0).getYMultiplier());

        try {
            // "toggle" is not a known layer action, so parsing is expected to throw
            // IllegalArgumentException with the bad value in its message.
            parse("<Root><Page><LayerButton ObjectID=\"3\" " + r + " LayerID=\"1\" layerAction=\"toggle\"/></Page></Root>");
            fail("unknown layer action accepted");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("toggle"));
        }
    }
}
