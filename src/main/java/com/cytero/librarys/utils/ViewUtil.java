/*
 * Sets a TextView up as an endless one-line marquee and slides views in or out vertically over 250
 * ms. The four public slide methods ignore their context and pass a direction to enter or leave: 1
 * means below the view's place, -1 above, measured in the view's own height.
 */
package com.cytero.librarys.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class ViewUtil {

    private static final long DURATION = 250;

    /** One line that scrolls when it is too long. */
    public static void setMarqueeText(TextView textView) {
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the scroll forever.
        textView.setMarqueeRepeatLimit(-1);
        textView.setFocusable(true);
        textView.setFocusableInTouchMode(true);
        // A marquee runs only on a selected or focused view, hence the selection and focus flags.
        textView.setSelected(true);
    }

    /** Shows the view, sliding up from below its place. */
    public static void EntryFromButtom(Context context, View view) {
        enter(view, 1f);
    }

    /** Shows the view, sliding down from above its place. */
    public static void EntryFromTop(Context context, View view) {
        enter(view, -1f);
    }

    /** Slides the view down out of its place and hides it. */
    public static void LeaveFromButtom(Context context, View view) {
        leave(view, 1f);
    }

    /** Slides the view up out of its place and hides it. */
    public static void LeaveFromTop(Context context, View view) {
        leave(view, -1f);
    }

    private static void enter(View view, float direction) {
        // Cancelling stops a running leave without its end action, so the view is not hidden after
        // this entry starts.
        view.animate().cancel();
        if (view.getVisibility() == View.VISIBLE && view.getTranslationY() == 0f) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        // The height is 0 for a view never laid out, which then appears in place without sliding.
        view.setTranslationY(direction * view.getHeight());
        view.animate().translationY(0f).setDuration(DURATION).start();
    }

    private static void leave(final View view, float direction) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        view.animate().cancel();
        view.animate().translationY(direction * view.getHeight()).setDuration(DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The offset is cleared once hidden so a later plain
                        // setVisibility(VISIBLE) shows the view in place.
                        view.setVisibility(View.GONE);
                        view.setTranslationY(0f);
                    }
                }).start();
    }
}
