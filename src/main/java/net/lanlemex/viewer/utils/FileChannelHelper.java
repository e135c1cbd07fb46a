/*
 * Reads a channel id from the name of an asset at the top level of the assets that starts with
 * channel_. The read runs on a background thread, and the id is handed out through a lock shared
 * with that thread. Until a matching name is parsed, the id is Integer.MIN_VALUE.
 */
package net.lanlemex.viewer.utils;

import android.content.Context;

import java.io.IOException;

public class FileChannelHelper {

    private static final String FOLDER_WITH_CHANNEL_ID_PREFIX = "channel_";
    private static FileChannelHelper instance;
    private int fileChannelId;
    private Object synchronizedObject;

    private FileChannelHelper() {
        synchronizedObject = new Object();
        fileChannelId = Integer.MIN_VALUE;
    }

    public static FileChannelHelper getInstance() {
        if (instance == null) {
            instance = new FileChannelHelper();
        }
        return instance;
    }

    /**
     * Returns at once, and the scan runs on a new thread that holds the lock. A call to
     * getFileChannelId during the scan therefore blocks until the scan ends.
     */
    public void parseChannelFile(final Context context) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized(synchronizedObject) {
                    try {
                        String assetsFolderPath = "";
                        // An empty path lists the top level of the assets.
                        String[] files = context.getAssets().list(assetsFolderPath);
                        for (String fileName : files) {
                            if (fileName.startsWith(FOLDER_WITH_CHANNEL_ID_PREFIX)) {
                                String channelIdString = fileName.substring(FOLDER_WITH_CHANNEL_ID_PREFIX.length());
                                // For channel_42 this gives 42; when several names match, the last
                                // one listed wins.
                                fileChannelId = Integer.valueOf(channelIdString);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    public int getFileChannelId() {
        synchronized (synchronizedObject) {
            return fileChannelId;
        }
    }

}
