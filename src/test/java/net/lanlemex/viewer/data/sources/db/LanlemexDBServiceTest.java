/*
 * Tests LanlemexDBService against the app's SQLite database under Robolectric. It covers journal
 * rows through add, update, query and delete, the twenty server parameters, banner info rows,
 * banner events, and an upgrade from a version 11 database. Each test first clears the app
 * singletons, so a fresh database helper is built, then works through a new service. The upgrade
 * test writes the old schema by hand, closes the helper and clears the singletons again, so the
 * next service reopens the file.
 */
package net.lanlemex.viewer.data.sources.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.banners.BannerEvent;
import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.SampleData;
import net.lanlemex.viewer.data.model.server.BannerInfo;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.model.server.ServerConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanlemexDBServiceTest {

    private LanlemexDBService service;

    @Before
    public void setUp() throws Exception {
        // Without this reset, the database helper and other singletons from an earlier test's
        // application would be reused.
        SampleData.resetSingletons();
        service = new LanlemexDBService();
    }

    /**
     * The name feeds the file name, caption, URLs, archive name and SKU, so each value read back
     * can be matched to its journal.
     */
    private static Journal journal(String name, String user, String published) throws Exception {
        Journal journal = new Journal();
        journal.setFilename(name);
        journal.setCaption(name + " caption");
        journal.setUsername(user);
        journal.setDownloadUrl(new URL("http://go.digimag.example/journals/101/" + name + ".zip"));
        journal.setPreviewUrl(new URL("http://go.digimag.example/previews/101/" + name + ".png"));
        journal.setArchiveName(name + ".zip");
        journal.setPublishedDate(published);
        journal.setSubmittedDate(published);
        journal.setBytes(2048);
        journal.setSKU_JOURNAL("sku." + name);
        journal.setPublished(true);
        return journal;
    }

    @Test
    public void journalsAreAddedUpdatedReadAndDeleted() throws Exception {
        List<Journal> added = service.addJournalsAndSetId(new ArrayList<>(Arrays.asList(
                journal("spring_guide", "reader", "2015-03-01"),
                journal("summer_guide", "reader", "2015-06-01"),
                journal("nevsky_guide", "other", "2015-05-15"))));
        // Inserting gives each journal its row id, which is expected to be positive.
        assertTrue(added.get(0).getId() > 0);
        assertEquals(3, service.getJournalsCount());

        Journal spring = added.get(0);
        spring.setSaveDirectory("spring_guide");
        spring.setDownloadStatus(Journal.STATUS_UNZIPPED);
        spring.setPurchased(true);
        service.updateJournal(spring);
        // For the second journal only the progress (40) and the status are changed, leaving its
        // other columns as inserted.
        service.updateJournalStatusAndBytes(added.get(1).getId(), 40, Journal.STATUS_DOWNLOADING);

        List<Journal> all = service.getAllJournals();
        // summer_guide comes first and spring_guide last, with the other user's journal between
        // them, which fits ordering by publication date with the newest first.
        assertEquals("summer_guide", all.get(0).getFilename());
        Journal read = all.get(2);
        assertEquals(spring.getId(), read.getId());
        assertEquals("spring_guide caption", read.getCaption());
        assertEquals(spring.getDownloadUrl(), read.getDownloadUrl());
        assertEquals("sku.spring_guide", read.getSKU_JOURNAL());
        assertEquals(2048, read.getArchiveSize());
        assertEquals(Journal.STATUS_UNZIPPED, read.getDownloadStatus());
        assertTrue(read.isPurchased() && read.isPublished());
        // The status and progress written by updateJournalStatusAndBytes are read back separately.
        assertEquals(Journal.STATUS_DOWNLOADING, service.getJournalStatus(added.get(1).getId()));
        assertEquals(40, service.getJournalProgress(added.get(1).getId()));
        // Only the two journals of "reader" match, out of three rows.
        assertEquals(2, service.getUserJournals("reader").size());
        // hasDirectory is true when a journal other than the given id uses the directory, and
        // false when asked about the journal that owns it.
        assertTrue(service.hasDirectory(added.get(1).getId(), "spring_guide"));
        assertFalse(service.hasDirectory(spring.getId(), "spring_guide"));

        service.deleteJournals(Arrays.asList(spring));
        assertEquals(2, service.getJournalsCount());
        // For a deleted row, both status and progress read as -1.
        assertEquals(-1, service.getJournalStatus(spring.getId()));
        assertEquals(-1, service.getJournalProgress(spring.getId()));
    }

    /**
     * Builds one entry per ServerConfigName value, each with a value built from its name, so order
     * and content can be compared after reading back.
     */
    private static List<ServerConfig> allParameters() {
        List<ServerConfig> stored = new ArrayList<>();
        for (ServerConfig.ServerConfigName name : ServerConfig.ServerConfigName.values()) {
            ServerConfig config = new ServerConfig();
            config.setName(name);
            config.setValue("v-" + name);
            stored.add(config);
        }
        return stored;
    }

    @Test
    public void allTwentyServerParametersAndBannerRowsReadBack() {
        List<ServerConfig> stored = allParameters();
        // An empty table gives null, not an empty list.
        assertNull(service.getServerConfigList());
        service.addServerConfigList(stored);
        // Written only once: a second list is ignored.
        service.addServerConfigList(stored.subList(0, 1));

        List<ServerConfig> read = service.getServerConfigList();
        // 20 is the number of ServerConfigName values; all of them must come back, in their stored
        // order.
        assertEquals(20, read.size());
        for (int i = 0; i < read.size(); i++) {
            assertEquals(stored.get(i).getName(), read.get(i).getName());
            assertEquals(stored.get(i).getValue(), read.get(i).getValue());
        }

        BannerInfo info = new BannerInfo();
        info.setBannerId("7");
        info.setBannerUrl("http://go.digimag.example/banners/100/spring.zip");
        info.setEventsUrl("http://api.digimag.example/banner_events");
        service.addBannerInfo(info);
        BannerInfo second = new BannerInfo();
        second.setBannerId("8");
        // A second row is added, but getBannerInfo still returns the first one, id 7, with its
        // events URL.
        service.addBannerInfo(second);
        assertEquals("7", service.getBannerInfo().getBannerId());
        assertEquals(info.getEventsUrl(), service.getBannerInfo().getEventsUrl());

        BannerEvent event = new BannerEvent();
        event.setBannerId("7");
        event.setEventType("click");
        event.setElementGuid("g-1");
        event.setElementData("{\"url\":\"http://www.city-guide.example/\"}");
        service.addBannerEvent(event);
        // Reading the events also removes them, so the next read is empty.
        List<BannerEvent> events = service.getAllBannerEventsAndRemoveFromDB();
        assertEquals(1, events.size());
        assertEquals("g-1", events.get(0).getElementGuid());
        assertEquals(event.getElementData(), events.get(0).getElementData());
        assertTrue(service.getAllBannerEventsAndRemoveFromDB().isEmpty());
    }

    /** An install still on version 11 gets the server parameter table of version 12. */
    @Test
    public void version11DatabaseTakesTheServerParametersOfVersion12() throws Exception {
        // The open helper is closed before the file is deleted and recreated with the older
        // schema.
        LanlemexDbHelper.getInstance().close();
        Context context = MagazineApplication.getInstance();
        String name = context.getString(R.string.databaseName);
        context.deleteDatabase(name);
        SQLiteDatabase old = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
        // In the old schema, server_configuration has only a message column.
        old.execSQL("create table server_configuration (_id integer primary key autoincrement, server_config_message TEXT)");
        // Version 11 makes the next open of the helper run its upgrade path.
        old.setVersion(11);
        old.close();
        // Clearing the helper instance makes the next service open the file afresh and find
        // version 11.
        SampleData.resetSingletons();

        new LanlemexDBService().addServerConfigList(allParameters());

        // All twenty parameters are read back after the upgrade, through yet another fresh
        // service.
        assertEquals(20, new LanlemexDBService().getServerConfigList().size());
    }
}
