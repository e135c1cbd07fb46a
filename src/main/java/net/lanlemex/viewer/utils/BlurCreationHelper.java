/*
 * Downloads a journal thumbnail, reports the gamma of its top-left pixel, then blurs it off the
 * main thread and sets it as the background of a target view group. Results go into one shared
 * LruCache under two kinds of key. The thumbnail URL holds the blurred, unrotated bitmap, while
 * the target tag plus the URL, with a suffix when rotated, holds the copy that target shows. A
 * later run for the same URL and target reuses both entries and skips the blur and rotation work.
 */
package net.lanlemex.viewer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;

import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Size;

public class BlurCreationHelper {

    /**
     * getInstance creates this lazily on its first call, and later calls share it.
     */
    private static BlurCreationHelper instance;
    private boolean isRunning = false;

    /**
     * The cache size is in kilobytes, an eighth of the heap; sizeOf counts each bitmap in
     * kilobytes too.
     */
    private static final int BITMAP_CACHE_SIZE = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
    /**
     * Holds bitmaps keyed by URL or by target key; the least recently used entries are evicted
     * once the total in kilobytes passes the limit.
     */
    private LruCache<String, Bitmap> bitmapLruCache;
    private static final String ROTATED_TAG = "rotated_postfix";
    private static final int ROTATION_DEGREE = 90;

    public BlurCreationHelper() {
        bitmapLruCache = new LruCache<String, Bitmap>(BITMAP_CACHE_SIZE) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counts in kilobytes to match the limit: for example, a 1000x500 ARGB_8888 bitmap
                // has 4000 row bytes times 500 rows, and 2,000,000 / 1024 = 1953.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    public static BlurCreationHelper getInstance() {
        if (instance == null) {
            instance = new BlurCreationHelper();
        }
        return instance;
    }

    /**
     * Work happens in three stages: the download callback, then doInBackground for the cache work,
     * then onPostExecute on the main thread to set the background.
     */
    public void run(final Context context, final BlurTarget blurTarget, Journal journal, final BlurCreationListener listener) {
        if (isRunning) {
            return;
        }
        final String bitmapUrl = getJournalThumbnailUrl(context, journal);
        ImageDownloaderWrapper.loadFromNetwork(bitmapUrl, new ImageDownloaderWrapper.ImageDownloaderWrapperListener() {
            @Override
            public void onImageDownloaded(final Bitmap bitmap) {
                // The gamma comes from the unblurred download and reaches the listener before
                // blurring starts.
                BitmapUtil.Gamma gamma = BitmapUtil.getBitmapGammaOfPixel(bitmap, 0, 0);
                listener.onBitmapGammaDetected(gamma);
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // The blur is built once per URL and shared by every target tag for
                            // that URL.
                            if (bitmapLruCache.get(bitmapUrl) == null) {
                                bitmapLruCache.put(bitmapUrl, BitmapUtil.createBlurEffectBitmap(bitmap));
                            }
                            String tag = getTag(blurTarget, bitmapUrl);
                            if (bitmapLruCache.get(tag) == null) {
                                // A 90 degree turn swaps width and height. The rotated copy is
                                // stored under its own key, so the unrotated blur under the URL
                                // stays available to other targets.
                                if (blurTarget.shouldRotate()) {
                                    Matrix matrix = new Matrix();
                                    matrix.postRotate(ROTATION_DEGREE);
                                    Bitmap bitmapRotated = Bitmap.createBitmap(bitmapLruCache.get(bitmapUrl), 0, 0,
                                            bitmapLruCache.get(bitmapUrl).getWidth(), bitmapLruCache.get(bitmapUrl).getHeight(), matrix, true);
                                    bitmapLruCache.put(tag, bitmapRotated);
                                } else {
                                    // Unrotated targets share the same Bitmap object as the URL
                                    // entry.
                                    bitmapLruCache.put(tag, bitmapLruCache.get(bitmapUrl));
                                }
                            }
                        } catch (OutOfMemoryError outOfMemoryError) {
                            // Running out of memory leaves the target key unset, so onPostExecute
                            // finds nothing and leaves the background as it was.
                            outOfMemoryError.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        String tag = getTag(blurTarget, bitmapUrl);
                        // The cache is checked again because the entry may be missing after a
                        // memory failure or an eviction.
                        if (bitmapLruCache.get(tag) != null) {
                            blurTarget.getViewGroup().setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmapLruCache.get(tag)));
                        }
                        isRunning = false;
                    }
                }.execute();
            }
        });
    }

    private String getTag(BlurTarget blurTarget, String bitmapUrl) {
        // For example, tag header with URL u gives header + u, and with rotation it gives header +
        // u + rotated_postfix.
        String tag = blurTarget.getTag() + bitmapUrl;
        if (blurTarget.shouldRotate()) {
            tag += ROTATED_TAG;
        }
        return tag;
    }

    private String getJournalThumbnailUrl(Context context, Journal journal) {
        // The URL, and with it every cache key, depends on the size calculated for the top view.
        Size thumbnailSize = JournalThumbnailUtil.getInstance().calculateSizeForTopView().getSize();
        return JournalThumbnailUtil.getThumbnailUrl(context, thumbnailSize, journal);
    }

    public interface BlurCreationListener {

        void onBitmapGammaDetected(BitmapUtil.Gamma gamma);

    }
}
