/*
 * Builds and reads the broadcast that reports one download's progress and status. build packs a
 * long id, a percent and a status int under a single action, and filter matches that action for a
 * receiver. The getters read those values back from a received intent, and each returns -1 when
 * its extra is absent.
 */
package net.lanlemex.viewer.service;

import android.content.Intent;
import android.content.IntentFilter;

public class DownloadStatusUpdateIntent {

    private final static String BROADCAST_ACTION = "net.lanlemex.viewer.DOWNLOAD_STATUS_UPDATE";

    /**
     * The percent travels under the key "result", so a receiver must read it with getPercent
     * rather than by a percent-named key.
     */
    private static final String PROGRESS_EXTRA = "result";

    private static final String STATUS_EXTRA = "status";

    private static final String JOURNAL_ID_EXTRA = "JOURNAL_ID_EXTRA";

    public static Intent build(long id, int donePercent, int operationStatus) {
        Intent intent = new Intent(BROADCAST_ACTION);
        intent.putExtra(PROGRESS_EXTRA, donePercent);
        intent.putExtra(STATUS_EXTRA, operationStatus);
        intent.putExtra(JOURNAL_ID_EXTRA, id);
        return intent;
    }

    public static IntentFilter filter() {
        return new IntentFilter(BROADCAST_ACTION);
    }

    public static int getPercent(Intent intent) {
        return intent.getIntExtra(PROGRESS_EXTRA, -1);
    }

    public static int getStatus(Intent intent) {
        return intent.getIntExtra(STATUS_EXTRA, -1);
    }

    public static long getMagId(Intent intent) {
        return intent.getLongExtra(JOURNAL_ID_EXTRA, -1);
    }
}
