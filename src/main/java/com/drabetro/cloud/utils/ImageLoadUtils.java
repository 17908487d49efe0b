/*
 * Wraps Universal Image Loader so that a view gets its image with a fixed placeholder:
 * displayImage first makes sure the loader is set up, then builds options for that one call.
 */
package com.drabetro.cloud.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoadUtils {

    /** Sets up the shared image loader the first time any screen needs it. */
    public static void init(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            // Uses the application context, so the process-wide loader does not hold on to a
            // screen.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    /** Loads uri into the view; defRes shows while loading and when there is no image. */
    public static void displayImage(Context context, String uri, ImageView imageView, int defRes, DisplayImageOptions options) {
        init(context);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        if (options != null) {
            builder.cloneFrom(options);
        }
        // Set after cloneFrom, so defRes replaces any placeholder the passed options had.
        builder.showImageOnLoading(defRes).showImageForEmptyUri(defRes).showImageOnFail(defRes);
        ImageLoader.getInstance().displayImage(uri, imageView, builder.build());
    }
}
