/*
 * Builds Universal Image Loader display options: disk-cached, optionally rounded ones for lists
 * and memory-only ones for one-off images, both decoded as RGB_565.
 */
package com.drabetro.cloud.base;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageOptionsUtils {

    /** List images, cached in memory and on disk, with corners rounded by radius pixels (0 = square). */
    public static DisplayImageOptions getListOptions(int radius) {
        // RGB_565 takes 2 bytes a pixel instead of 4 for ARGB_8888, halving memory but losing
        // transparency; EXIF is honoured so photos come out upright.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
        // A radius of zero or below keeps the default displayer, so corners stay square.
        if (radius > 0) {
            builder.displayer(new RoundedBitmapDisplayer(radius));
        }
        return builder.build();
    }

    /** For images shown once (a video's poster): kept in memory only. */
    public static DisplayImageOptions getNoDiskCacheOption() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
