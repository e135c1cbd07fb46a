package net.lanlemex.viewer.data;

import android.support.v4.content.LocalBroadcastManager;

import net.lanlemex.viewer.ServerConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Test access to the sample journals in stubs/data, and reset of the app singletons that would
 * otherwise keep the application and database of an earlier test.
 */
public final class SampleData {

    public static final File JOURNALS = new File("stubs/data/journals");

    private SampleData() {
    }

    public static File journal(String channelAndArchive) {
        return new File(JOURNALS, channelAndArchive);
    }

    public static InputStream description(String channelAndArchive) throws IOException {
        return new FileInputStream(new File(journal(channelAndArchive), "description.xml"));
    }

    public static String journalJson(String channelAndArchive) throws IOException {
        return new String(Files.readAllBytes(new File(journal(channelAndArchive), "journal.json").toPath()),
                StandardCharsets.UTF_8);
    }

    /** Zips the files of a sample folder flat, as the server sends a journal archive. */
    public static void zip(File folder, File zipFile) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File file : folder.listFiles()) {
                if (file.getName().equals("journal.json")) {
                    continue;
                }
                out.putNextEntry(new ZipEntry(file.getName()));
                Files.copy(file.toPath(), out);
                out.closeEntry();
            }
        }
    }

    /**
     * Drops the app singletons an earlier test's application left behind, among them the local
     * broadcasts with the receivers of its activities (never destroyed) and of its test.
     */
    public static void resetSingletons() throws Exception {
        for (String className : new String[] {"net.lanlemex.viewer.files.FileManager",
                "net.lanlemex.viewer.data.sources.db.LanlemexDbHelper",
                "net.lanlemex.viewer.service.LanlemexService",
                "net.lanlemex.viewer.service.olddownloadimpl.DownloadManager",
                "net.lanlemex.viewer.banners.BannerEventsSender",
                "net.lanlemex.viewer.utils.JournalThumbnailUtil",
                "net.lanlemex.viewer.utils.BlurCreationHelper"}) {
            reset(Class.forName(className), "instance");
        }
        reset(LocalBroadcastManager.class, "mInstance");
        ServerConfiguration.getInstance().init(null);
    }

    private static void reset(Class<?> type, String field) throws Exception {
        Field instance = type.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
