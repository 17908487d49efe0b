/*
 * Starts the community topic screen for one menu item, passing its id and name as extras.
 */
package com.drabetro.cloud.changjiangribao.paoquan;

import android.content.Context;
import android.content.Intent;

import com.drabetro.cloud.changjiangribao.paoquan.activity.PaoQuanTopicActivity;
import com.drabetro.cloud.changjiangribao.paoquan.entity.PaoQuanMenuItem;

/**
 * Opens the community's screens.
 */
public class PaoQuanNavigator {

    /** Opens a menu's topic list; intent, when given, is the one to start (with the caller's extras). */
    public static void open(Context context, Intent intent, PaoQuanMenuItem item) {
        if (intent == null) {
            intent = new Intent();
        }
        // setClass replaces any target the caller's intent had, while its extras and flags stay.
        intent.setClass(context, PaoQuanTopicActivity.class);
        // item must not be null, or getId throws NullPointerException.
        intent.putExtra(PaoQuanTopicActivity.EXTRA_MENU_ID, item.getId());
        intent.putExtra(PaoQuanTopicActivity.EXTRA_TITLE, item.getName());
        // No FLAG_ACTIVITY_NEW_TASK is added here, so a context that is no Activity needs the
        // caller's intent to carry it.
        context.startActivity(intent);
    }
}
