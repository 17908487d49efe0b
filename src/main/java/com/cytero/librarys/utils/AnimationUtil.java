/*
 * Chooses a pair of enter and exit animations by transition type and applies it with
 * overridePendingTransition, which takes effect only when called right after startActivity or
 * finish.
 */
package com.cytero.librarys.utils;

import android.app.Activity;

import io.dcloud.H554B8D4B.R;

public class AnimationUtil {

    /**
     * The transition after startActivity or finish: 0 opens (the new screen slides in from the
     * right), 1 closes (the screen slides out to the right), 6 fades. Other types open.
     */
    public static void setAcitiityAnimation(Activity activity, int type) {
        switch (type) {
            case 1:
                // The new screen enters from the left as the current one leaves to the right.
                activity.overridePendingTransition(R.anim.base_slide_in_left, R.anim.base_slide_out_right);
                break;
            case 6:
                activity.overridePendingTransition(R.anim.base_fade_in, R.anim.base_fade_out);
                break;
            default:
                activity.overridePendingTransition(R.anim.base_slide_in_right, R.anim.base_slide_out_left);
                break;
        }
    }
}
