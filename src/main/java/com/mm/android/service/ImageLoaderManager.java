package com.mm.android.service;

import android.view.View;

import com.mm.android.dahua.utility.LogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * The pictures of alarm messages through the image loader, which it sets up on first use. A
 * device's pictures are read with its key (the device key, or its serial when it has none).
 */
public class ImageLoaderManager {
    ImageLoaderManager() {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(AppSession.getAppProvider().getAppContext()));
        }
    }

    /** A listener that reports a picture of the device that could not be shown. */
    public SimpleImageLoadingListener createImageListener(final String key, final String sn) {
        return new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                LogHelper.i("ImageLoader", "picture of " + sn + " not shown: " + imageUri, null);
            }
        };
    }
}
