/*
 * Robolectric test used as a launcher rather than a check. It starts the local CMS server through
 * TestUtil and builds MainActivity through its lifecycle. It then polls the main looper until a
 * shown ListView holds real rows and prints the on-screen texts to stdout. The server is stopped
 * in finally even when building the activity throws.
 */
package com.drabetro;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.cloud.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cmsserver.CmsServer;

/**
 * The app's start: `mvn -q test -Dtest=Start -Dstart=true` runs the CMS stand-in on this machine,
 * launches the launcher activity against it, waits for the first page and prints the screen's
 * visible texts. Without -Dstart it does nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class Start {

    @Test
    public void start() throws Exception {
        // Returns at once unless the start system property is set, so an ordinary test run passes
        // without a server.
        if (System.getProperty("start") == null) {
            return;
        }
        CmsServer cms = TestUtil.startCms();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            final View root = activity.getWindow().getDecorView();
            try {
                TestUtil.waitFor(() -> hasRows(root));
            } catch (AssertionError e) {
                System.out.println("(no first page after 10 s)");
            }
            // let the pull's header slide back
            TestUtil.idle(1000);
            StringBuilder out = new StringBuilder();
            visibleTexts(root, out);
            System.out.print(out);
        } finally {
            cms.stop();
        }
    }

    private static boolean hasRows(View view) {
        if (view instanceof ListView && view.isShown()) {
            ListView list = (ListView) view;
            // getCount includes header and footer views, so rows exist only when the count exceeds
            // them; one pull header and no data gives 1 > 1 + 0, which is false.
            return list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasRows(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Walks the tree depth-first, so texts print in view-tree order; a hidden parent prunes its
     * whole subtree, and getGlobalVisibleRect drops texts clipped off screen.
     */
    private static void visibleTexts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            CharSequence text = ((TextView) view).getText();
            // Texts are trimmed, and blank ones are skipped so that empty labels add no lines.
            if (text != null && text.toString().trim().length() > 0) {
                out.append(text.toString().trim()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleTexts(group.getChildAt(i), out);
            }
        }
    }
}
