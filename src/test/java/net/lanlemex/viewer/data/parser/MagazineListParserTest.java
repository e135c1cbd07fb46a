/*
 * Checks MagazineListParser against JSON shaped the way the server replies. The list test builds a
 * reply with Gson from the sample journal.json files plus computed fields, parses it with a
 * username, and checks the Journal objects, the subscription store, the paid flag and the typed
 * parameters. Other tests feed replies that are not journal lists, and a full banner description.
 * Input the parser cannot use is expected to give null rather than an exception.
 */
package net.lanlemex.viewer.data.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.StringReader;
import java.util.List;

import net.lanlemex.viewer.data.SampleData;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.model.server.ServerConfig;
import net.lanlemex.viewer.data.model.server.ServerDataJournal;
import net.lanlemex.viewer.data.model.server.Store;
import net.lanlemex.viewer.data.model.server.banner.Banner;
import net.lanlemex.viewer.data.model.server.banner.BannerAnimation;
import net.lanlemex.viewer.data.model.server.banner.BannerParams;
import net.lanlemex.viewer.data.model.server.banner.LinkElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MagazineListParserTest {

    /** A list entry as the server sends it: the sample's journal.json plus the computed fields. */
    private static JsonObject entry(String sample, long filesize) throws Exception {
        JsonObject journal = JsonParser.parseString(SampleData.journalJson(sample)).getAsJsonObject();
        // The archive name is the part after the slash, so "101/spring_guide" gives URLs ending in
        // spring_guide.zip and spring_guide.png. filesize is given in bytes.
        String archive = sample.substring(sample.indexOf('/') + 1);
        journal.addProperty("url", "http://go.digimag.example/journals/101/" + archive + ".zip");
        journal.addProperty("preview_image_url", "http://go.digimag.example/previews/101/" + archive + ".png");
        journal.addProperty("filesize", filesize);
        return journal;
    }

    @Test
    public void serverListBecomesJournalsWithStoresSubscriptionsAndParameters() throws Exception {
        JsonArray map = new JsonArray();
        // 1572864 bytes is exactly 1.5 MB and is expected to show as "2 MB", while 100000 bytes,
        // about 0.1 MB, shows as "1 MB"; both fit rounding up to whole megabytes.
        map.add(entry("101/spring_guide", 1572864));
        map.add(entry("101/summer_guide", 100000));
        JsonObject reply = new JsonObject();
        reply.add("map", map);
        // Stores sit under Stores.Store as an array, even with a single entry.
        reply.add("Subscriptions", JsonParser.parseString(
                "{\"Stores\":{\"Store\":[{\"name\":\"google\",\"identifier\":\"city_guide.month\",\"duration\":\"1 month\"}]}}"));
        reply.addProperty("hasPaid", 0);
        reply.add("parameters", JsonParser.parseString(
                "[{\"name\":\"VIDEO\",\"value\":\"1\"},{\"name\":\"SHOW_BANNERS\",\"value\":\"0\"}]"));

        // The second argument is the username, which the parser puts on each journal it builds.
        ServerDataJournal data = MagazineListParser.parse(reply.toString(), "reader");

        List<Journal> journals = data.getMap();
        assertEquals(2, journals.size());
        Journal spring = journals.get(0);
        assertEquals("Spring City Guide", spring.getCaption());
        assertEquals("Parks, walks and events of the spring season.", spring.getDescription());
        assertEquals("spring_guide.zip", spring.getArchiveName());
        assertEquals(1572864, spring.getArchiveSize());
        assertEquals("2 MB", spring.getFileSize());
        assertEquals("city_guide.spring_2015", spring.getSKU_JOURNAL());
        assertTrue(spring.isMetered());
        assertFalse(spring.isPurchased());
        assertTrue(spring.isPublished());
        assertEquals("reader", spring.getUsername());

        // No google store: free and already purchased; a small size still shows as 1 MB.
        Journal summer = journals.get(1);
        assertEquals("summer_guide.zip", summer.getArchiveName());
        assertFalse(summer.isMetered());
        assertTrue(summer.isPurchased());
        assertEquals("1 MB", summer.getFileSize());

        // getMass returns an array, so the single store is read at index 0.
        Store subscription = data.getSubscriptions().getStores().getMass()[0];
        assertEquals("city_guide.month", subscription.getIdentifier());
        assertEquals("1 month", subscription.getDuration());
        assertEquals(0, data.getHasPaid());
        List<ServerConfig> parameters = data.getParameters();
        // Parameter names arrive as strings and come back as ServerConfigName enum values, in the
        // order of the reply.
        assertEquals(ServerConfig.ServerConfigName.VIDEO, parameters.get(0).getName());
        assertEquals("1", parameters.get(0).getValue());
        assertEquals(ServerConfig.ServerConfigName.SHOW_BANNERS, parameters.get(1).getName());
    }

    @Test
    public void replyThatIsNotAJournalListGivesNull() {
        // An HTML error page and a JSON object without a map both count as "not a journal list"
        // and give null.
        assertNull(MagazineListParser.parse("<html>502 Bad Gateway</html>", "reader"));
        assertNull(MagazineListParser.parse("{\"hasPaid\":0}", "reader"));
    }

    @Test
    public void bannerJsonBecomesBanner() {
        String json = "{\"banner\":{\"guid\":\"b-1\",\"banner_params\":{\"devices\":{\"pad\":true,\"phone\":false},"
                + "\"screens\":{\"document_list\":true},\"size\":{\"width\":300,\"height\":50},"
                + "\"alternative_size_modifier\":{\"width_modifier\":2,\"height_modifier\":2},\"position\":\"BOTTOM\",\"show_time\":0.5},"
                + "\"drag_element\":{\"open\":{\"size\":{\"width\":40,\"height\":20},\"visual_elements\":[{\"background\":\"open.png\","
                + "\"animations\":[{\"type\":\"blink\",\"start_value\":\"0\",\"end_value\":\"1\"}]}]}},"
                + "\"visual_elements\":[{\"background\":\"logo.png\",\"initial_options\":{\"position\":{\"width\":10,\"x_offset\":5},\"visible\":true},"
                + "\"show_animations\":{\"animations\":[{\"type\":\"x_move\"}]}}],"
                + "\"link_elements\":[{\"guid\":\"l-1\",\"type\":\"EXTERNAL\",\"url\":{\"android\":\"http://www.city-guide.example/\"}}]}}";

        // The outer "banner" key is unwrapped: the guid and every other field below are read from
        // the object inside it.
        Banner banner = MagazineListParser.parseBanner(new StringReader(json));

        assertEquals("b-1", banner.getGuid());
        assertTrue(banner.getBannerParams().getDevices().isPad());
        assertFalse(banner.getBannerParams().getDevices().isPhone());
        assertTrue(banner.getBannerParams().getScreens().isDisplayOnDocumentList());
        assertEquals(BannerParams.Position.BOTTOM, banner.getBannerParams().getPosition());
        assertEquals(2, banner.getBannerParams().getAlternativeSizeModifier().getHeightModifier());
        // show_time 0.5 comes back as a float.
        assertEquals(0.5f, banner.getBannerParams().getShowTime(), 0f);
        assertEquals(40, banner.getDragElement().getOpenElement().getSize().getWidth());
        assertEquals("1", banner.getDragElement().getOpenElement().getVisualElements().get(0).getAnimations().get(0).getEndValue());
        assertEquals(5, banner.getVisualElements().get(0).getInitialOptions().getPosition().getxOffset());
        // The lower-case "x_move" is expected to map to X_MOVE, just as "EXTERNAL" and "BOTTOM"
        // map to their enum values.
        assertEquals(BannerAnimation.AnimationType.X_MOVE,
                banner.getVisualElements().get(0).getShowAnimations().getBannerAnimation().get(0).getAnimationType());
        assertEquals(LinkElement.Type.EXTERNAL, banner.getLinkElements().get(0).getType());
        assertEquals("http://www.city-guide.example/", banner.getLinkElements().get(0).getUrl().getAndroidUrl());
        // Text that is not JSON gives null rather than an exception.
        assertNull(MagazineListParser.parseBanner(new StringReader("not a banner")));
    }
}
