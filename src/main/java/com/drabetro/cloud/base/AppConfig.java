/*
 * Holds the folder on external storage for the app's images, built once when the class loads.
 */
package com.drabetro.cloud.base;

import android.os.Environment;

public class AppConfig {

    /** Where the app keeps its pictures (camera shots); ends with "/". */
    public static String IMAGE_FLODER_PATH = Environment.getExternalStorageDirectory().getPath()
            + "/iodcloudH554B8D4B/image/";
}
