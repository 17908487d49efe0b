/*
 * Adds nothing to CmsSubscriber, so its type alone marks a request whose result stays off screen.
 */
package com.drabetro.ctmediacloud.base;

import android.content.Context;

/**
 * Callbacks of a CMS request whose result is not shown to the user (states, counters, reports).
 */
public abstract class CmsBackgroundSubscriber<T> extends CmsSubscriber<T> {

    public CmsBackgroundSubscriber(Context context) {
        super(context);
    }
}
