package net.lanlemex.viewer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

import net.lanlemex.viewer.MagazineApplication;

/**
 * A wrapper for different image downloader implementations
 */
public class ImageDownloaderWrapper {

  // Wrap mode
  private enum ImageDownloaderImpl {
    PICASSO,
    UNIVERSAL_IMAGE_LOADER
  }

  private static final String FILE_SYSTEM_PREFIX = "file:///";
  /**
   * Fixed at PICASSO, so every switch below only ever takes the PICASSO branch; the
   * UNIVERSAL_IMAGE_LOADER branches run only if this constant is changed.
   */
  private static final ImageDownloaderImpl imageDownloaderImpl = ImageDownloaderImpl.PICASSO;
  /**
   * Holds the target of each listener load until its bitmap arrives or its load fails: Picasso
   * keeps only weak references to targets.
   */
  private static final Set<PicassoTarget> picassoTargets = new HashSet<>();

  public interface ImageDownloaderWrapperListener {
    void onImageDownloaded(Bitmap bitmap);
  }


  /**
   * Initialize library(only for Universal Image loader)
   */
  public static void init(Context context) {
    // Universal Image Loader must be initialised before any ImageLoader.getInstance() call that
    // loads or displays, otherwise those branches cannot be used.
    DisplayImageOptions options = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .build();
    // Built on the application context so the static loader singleton does not keep the caller's
    // activity alive.
    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
        context.getApplicationContext())
        .defaultDisplayImageOptions(options)
        .build();
    ImageLoader.getInstance().init(config);
  }

  /**
   * Load image from device file system and display it in {@code targetImageView}.
   */
  public static void loadFromFileSystemAndDisplay(final String path, final ImageView targetImageView) {
    displayImage(FILE_SYSTEM_PREFIX + path, targetImageView);
  }

  /**
   * Load image from device file system and display it in {@code targetImageView}.
   */
  public static void loadFromFileSystemAndDisplay(final String path, final ImageView targetImageView,
                                                  int targetWidth, int targetHeight) {
    displayImage(FILE_SYSTEM_PREFIX + path, targetImageView, targetWidth, targetHeight);
  }

  /**
   * Display image by url in {@code targetImageView}.
   */
  private static void displayImage(final String path, final ImageView targetImageView, int targetWidth, int targetHeight) {
    switch (imageDownloaderImpl) {
      case PICASSO:
        // With PICASSO, when either size is zero or negative nothing is loaded and the view keeps
        // whatever it showed before; no unresized fallback is used.
        if (targetWidth > 0 && targetHeight > 0) {
          Picasso.with(MagazineApplication.getInstance())
              .load(path)
              .resize(targetWidth, targetHeight)
              .into(targetImageView);
        }

        break;

      case UNIVERSAL_IMAGE_LOADER:
        // This branch ignores targetWidth and targetHeight and displays at the loader's default
        // size.
        ImageLoader.getInstance().displayImage(path, targetImageView);
        break;

      default:
        throw new IllegalArgumentException("Unhandled ImageDownloadImpl type :" + imageDownloaderImpl);
    }
  }

  /**
   * Download image from network and display it in {@code targetImageView}.
   */
  public static void loadFromNetworkAndDisplay (final String path, final ImageView targetImageView) {
    displayImage(path, targetImageView);
  }

  /**
   * Display image by url in {@code targetImageView}.
   */
  private static void displayImage(final String path, final ImageView targetImageView) {
    switch (imageDownloaderImpl) {
      case PICASSO:
        Picasso.with(MagazineApplication.getInstance())
            .load(path)
            .into(targetImageView);
        break;

      case UNIVERSAL_IMAGE_LOADER:
        ImageLoader.getInstance().displayImage(path, targetImageView);
        break;

      default:
        throw new IllegalArgumentException("Unhandled ImageDownloadImpl type :" + imageDownloaderImpl);
    }
  }

  /**
   * Download image from network.
   */
  public static void loadFromNetwork(final String path, final ImageDownloaderWrapperListener listener) {
    switch (imageDownloaderImpl) {
      case PICASSO:
        // Kept in a static set because the Picasso call below is given only this target; the set
        // keeps it reachable until the bitmap arrives.
        PicassoTarget picassoTarget = new PicassoTarget(listener);
        picassoTargets.add(picassoTarget);
        Picasso.with(MagazineApplication.getInstance())
            .load(path)
            .into(picassoTarget);
        break;

      case UNIVERSAL_IMAGE_LOADER:
        // Only completion is forwarded; on failure or cancel the listener is never called, so
        // callers cannot wait on it for an outcome.
        ImageLoader.getInstance().loadImage(path, new ImageLoadingListener() {
          @Override
          public void onLoadingStarted(String imageUri, View view) {

          }

          @Override
          public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

          }

          @Override
          public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (listener != null) {
              listener.onImageDownloaded(loadedImage);
            }
          }

          @Override
          public void onLoadingCancelled(String imageUri, View view) {

          }
        });
        break;

      default:
        throw new IllegalArgumentException("Unhandled ImageDownloadImpl type :" + imageDownloaderImpl);
    }
  }

  /**
   * Download image from network and display it in {@code targetImageView}.
   */
  public static void loadFromNetworkAndDisplay(final String path, final ImageView targetImageView, final int thumbnailImageRes,
                                               final ImageDownloaderWrapperListener listener) {
    switch (imageDownloaderImpl) {
      case PICASSO:

        // The first request fills the view, falling back to the thumbnail resource while loading
        // and on error.
        Picasso.with(MagazineApplication.getInstance())
            .load(path)
            .placeholder(thumbnailImageRes)
            .error(thumbnailImageRes)
            .into(targetImageView);

        // A second request for the same path feeds the listener; it is built only when a listener
        // exists. Its target is held in the static set, like the one in loadFromNetwork.
        if (listener != null) {
          PicassoTarget picassoTarget = new PicassoTarget(listener);
          picassoTargets.add(picassoTarget);
          Picasso.with(MagazineApplication.getInstance())
              .load(path)
              .placeholder(thumbnailImageRes)
              .error(thumbnailImageRes)
              .into(picassoTarget);
        }
        
        break;

      case UNIVERSAL_IMAGE_LOADER:
        // The thumbnail resource is shown for an empty URI and on failure; no image is set for the
        // loading phase.
        DisplayImageOptions displayImageOptionsMain = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(thumbnailImageRes)
            .showImageOnFail(thumbnailImageRes)
            .build();
        ImageLoader.getInstance().displayImage(path, targetImageView, displayImageOptionsMain, new ImageLoadingListener() {
          @Override
          public void onLoadingStarted(String imageUri, View view) {

          }

          @Override
          public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

          }

          @Override
          public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Called only on success; a failed or cancelled load leaves the listener silent.
            if (listener != null) {
              listener.onImageDownloaded(loadedImage);
            }
          }

          @Override
          public void onLoadingCancelled(String imageUri, View view) {

          }
        });
        break;

      default:
        throw new IllegalArgumentException("Unhandled ImageDownloadImpl type :" + imageDownloaderImpl);
    }
  }

  /**
   * Adapts a Picasso Target to the wrapper listener; only a successful bitmap load is passed on,
   * while failure and prepare are ignored. A finished load, either way, lets go of the target.
   */
  private static class PicassoTarget implements Target {

    private ImageDownloaderWrapperListener listener;

    PicassoTarget(ImageDownloaderWrapperListener listener) {
      this.listener = listener;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
      picassoTargets.remove(this);
      if (listener != null) {
        listener.onImageDownloaded(bitmap);
      }
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
      picassoTargets.remove(this);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }
  }
}
