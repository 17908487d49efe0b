/*
 * Reads the app's template and API-version settings, each an int in XmlUtils that reads as 1 when
 * never stored.
 */
package com.drabetro.cloud.base;

import android.content.Context;

import com.cytero.librarys.utils.XmlUtils;

/**
 * The app's look and API settings, kept in XmlUtils.
 */
public class TemplateManager {

    /**
     * Public, so the code that writes these settings can use the same keys the getters read.
     */
    public static final String KEY_TEMPLATES = "templates";
    public static final String KEY_API_VERSION = "apiVersion";

    /** The list template in use (4 opens details with a fade). */
    public static int getTemplates(Context context) {
        return XmlUtils.getInstance(context).getKeyIntValue(KEY_TEMPLATES, 1);
    }

    /** The version of the CMS upload API to call. */
    public static int getApiVersion(Context context) {
        return XmlUtils.getInstance(context).getKeyIntValue(KEY_API_VERSION, 1);
    }
}
