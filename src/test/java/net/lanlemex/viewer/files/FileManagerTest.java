/*
 * Tests FileManager's unpacking of journal archives and the folders it picks for them. Each test
 * first stores a journal through storedJournal. Where unpacking is tested, it then writes a zip
 * into the archives directory under that journal's archive name and calls unzip. The checks cover
 * where the files land, whether the archive is still there, the progress values passed to the
 * listener, and the description file read back through MagazineDescriptionParser.
 */
package net.lanlemex.viewer.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import net.lanlemex.viewer.data.SampleData;
import net.lanlemex.viewer.data.model.journal.Magazine;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.parser.MagazineDescriptionParser;
import net.lanlemex.viewer.data.sources.db.LanlemexDBService;
import net.lanlemex.viewer.service.ProgressHelper;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    @Before
    public void setUp() throws Exception {
        SampleData.resetSingletons();
    }

    /**
     * Builds a journal whose download and preview URLs lie under the example host, and passes it
     * to addJournalsAndSetId. Calling it twice with the same archive name yields two stored
     * journals, which sameArchiveNameGetsNumberedFolder relies on.
     */
    private static Journal storedJournal(String archiveName) throws Exception {
        Journal journal = new Journal();
        journal.setDownloadUrl(new URL("http://go.digimag.example/journals/101/" + archiveName));
        journal.setPreviewUrl(new URL("http://go.digimag.example/previews/101/preview.png"));
        journal.setArchiveName(archiveName);
        new LanlemexDBService().addJournalsAndSetId(Collections.singletonList(journal));
        return journal;
    }

    @Test
    public void archiveUnpacksIntoJournalFolderWithProgressAndParses() throws Exception {
        FileManager fileManager = FileManager.getInstance();
        Journal journal = storedJournal("spring_guide.zip");
        // unzip is given only the journal, so the archive must sit in getArchivesDirectory under
        // exactly the journal's archive name.
        File zip = new File(fileManager.getArchivesDirectory(), "spring_guide.zip");
        SampleData.zip(SampleData.journal("101/spring_guide"), zip);

        // Collects every value passed to the listener, in call order, so the range and ordering
        // checks below can run over the whole sequence.
        final List<Integer> progress = new ArrayList<>();
        fileManager.unzip(journal, new ArchiveManager.IArchiveManagerListener() {
            @Override
            public void onUnzippingProgressChanged(int value, Journal which) {
                progress.add(value);
            }
        });

        // The save directory is the archive name without its ".zip" ending, e.g.
        // "spring_guide.zip" gives "spring_guide".
        assertEquals("spring_guide", journal.getSaveDirectory());
        assertTrue(fileManager.isJournalExistsOnSdCard(journal));
        assertTrue(new File(fileManager.getMagazineDirectory(journal), "p3_l.png").isFile());
        // The archive is gone once unpacking has succeeded.
        assertFalse(zip.exists());
        assertFalse(progress.isEmpty());
        // The first value reported is already above getStartUnpack, and the last is at most
        // getStartUnpack + 45, so unpacking reports within a band of 45 points just above that
        // start.
        assertTrue(progress.get(0) > ProgressHelper.getStartUnpack());
        // Each value must be at least the one before it, so the bar never moves backwards.
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) >= progress.get(i - 1));
        }
        assertTrue(progress.get(progress.size() - 1) <= ProgressHelper.getStartUnpack() + 45);

        // try-with-resources closes the description stream even when an assertion fails.
        try (InputStream description = fileManager.getDescriptionFileInputStream(journal)) {
            Magazine magazine = new MagazineDescriptionParser(description).parse();
            // The sample description has three pages; index 1 is the second page, whose portrait
            // background is "p2.png".
            assertEquals(3, magazine.getPages().size());
            assertEquals("p2.png", magazine.getPages().get(1).getPortraitBackgroundFilename());
        }
    }

    /** A second journal from an archive of the same name gets its own folder. */
    @Test
    public void sameArchiveNameGetsNumberedFolder() throws Exception {
        FileManager fileManager = FileManager.getInstance();
        Journal first = storedJournal("summer_guide.zip");
        Journal second = storedJournal("summer_guide.zip");
        // The first journal gets the bare archive name as its folder, and the second the same name
        // with "_2" appended, so two journals from "summer_guide.zip" never share files.
        assertTrue(fileManager.getMagazineDirectory(first).endsWith("/summer_guide/"));
        assertTrue(fileManager.getMagazineDirectory(second).endsWith("/summer_guide_2/"));
    }

    /** Most zip tools write no entries for folders: files in subfolders unpack all the same. */
    @Test
    public void filesInSubfoldersUnpackWithoutFolderEntries() throws Exception {
        FileManager fileManager = FileManager.getInstance();
        Journal journal = storedJournal("spring_guide.zip");
        // The archive is written by hand with file entries only; there is no "media/" entry, as
        // most zip tools leave it out.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(
                new File(fileManager.getArchivesDirectory(), "spring_guide.zip")))) {
            out.putNextEntry(new ZipEntry("media/intro.txt"));
            out.write('a');
            out.putNextEntry(new ZipEntry("description.xml"));
            out.write('b');
        }

        // A null listener is accepted when no progress is wanted.
        fileManager.unzip(journal, null);

        File folder = new File(fileManager.getMagazineDirectory(journal));
        // The "media" subfolder is created while unpacking even though the archive holds no entry
        // for it.
        assertTrue(new File(folder, "media/intro.txt").isFile());
        assertTrue(new File(folder, "description.xml").isFile());
    }

    /** A magazines folder that can be neither made nor listed (storage unmounted) holds none. */
    @Test
    public void magazinesFolderOutOfReachListsNone() throws Exception {
        // Replaces the magazines folder with an empty regular file at the same path, so it can be
        // neither made as a folder nor listed. The parent is made first so that the write
        // succeeds.
        File magazines = new File(FileManager.getInstance().getMagazinesDirectory());
        FileUtils.deleteDirectory(magazines);
        magazines.getParentFile().mkdirs();
        Files.write(magazines.toPath(), new byte[0]);

        // getMagazines answers an empty list in that case instead of throwing.
        assertTrue(FileManager.getInstance().getMagazines().isEmpty());
    }

    /** A broken download is deleted and reported, so the next attempt downloads it again. */
    @Test
    public void corruptArchiveThrowsZipExceptionAndIsDeleted() throws Exception {
        FileManager fileManager = FileManager.getInstance();
        Journal journal = storedJournal("nevsky_guide.zip");
        File zip = new File(fileManager.getArchivesDirectory(), "nevsky_guide.zip");
        // The archive holds HTML text instead of zip data, like an error page saved as the
        // download.
        Files.write(zip.toPath(), "<html>404</html>".getBytes(StandardCharsets.UTF_8));
        try {
            fileManager.unzip(journal, null);
            // Reached only if unzip returns normally instead of throwing.
            fail("no ZipException");
        } catch (ZipException expected) {
            // After the ZipException the broken archive has been deleted and the journal does not
            // count as on storage, so the next attempt downloads it again.
            assertFalse(zip.exists());
            assertFalse(fileManager.isJournalExistsOnSdCard(journal));
        }
    }
}
