package com.mm.android.direct.gdmssphone;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * Shows pictures from local files (thumbnails, snapshots) in image views: decoded off the main
 * thread to the view's size, with the options' placeholder while loading or when the file is bad.
 */
public class ThumbnailLoader {
    private ThumbnailLoader() {
    }

    public static void displayImage(ImageView view, String path, DisplayImageOptions options) {
        loader(view).displayImage(ImageDownloader.Scheme.FILE.wrap(path), view, options);
    }

    private static synchronized ImageLoader loader(ImageView view) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(view.getContext().getApplicationContext()));
        }
        return loader;
    }
}
