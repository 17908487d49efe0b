/*
 * Static helpers for Robolectric tests of the app. They drive the main looper until a condition
 * holds, start the local CMS server and point the client at it through a system property, and
 * reset per-process caches that outlive one test's application. They also fake sign-in, settings,
 * touches and the device's location. CmsTest ties one server to a test class and resets the share
 * caches before each test. Helpers that touch app state use RuntimeEnvironment's current
 * application, so they only work inside a Robolectric test.
 */
package com.drabetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.entities.AccountEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.map.geolocation.TencentLocationManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cmsserver.CmsServer;

public final class TestUtil {

    /**
     * Private, so the class is never instantiated.
     */
    private TestUtil() {
    }

    /**
     * Runs the main looper (where CMS answers are delivered), its clock 10 ms on each round so that
     * delayed posts run too, until the condition holds; fails after 10 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline uses the wall clock, not the looper's fake clock, because each round
        // advances fake time by only 10 ms.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after 10 s");
            }
            idle(10);
            try {
                // The real sleep gives background threads, such as a share's image download or the
                // server's reply, time to post their results.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next screen started, once it is (a share with an image starts when the image is at hand). */
    public static Intent nextStarted() {
        // A one-element array holds the result because a lambda can only capture effectively final
        // locals; getNextStartedActivity removes the intent it returns, so each call yields the
        // next one.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Runs the main looper with its clock ms on. */
    public static void idle(long ms) {
        // idleFor advances the paused looper's clock and runs every task that falls due within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the CMS stand-in on a free port of this machine and points the client at it. */
    public static CmsServer startCms() throws IOException {
        // Port 0 lets the system pick a free port, and the server's actual URL is then published
        // as cms.base.url.
        CmsServer cms = CmsServer.start(0);
        System.setProperty("cms.base.url", cms.url());
        return cms;
    }

    /**
     * The image loader and the FileProvider's roots are kept once per process, but each test's app has its own
     * folders: a shared image is found and handed on only when both are set up again for it.
     */
    public static void resetShareCaches() {
        // destroy is called only on an initialised loader, which leaves it ready to be initialised
        // anew against the current app's cache folder.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        try {
            // FileProvider keeps its parsed roots in a private static sCache map. Clearing it by
            // reflection makes the next getUriForFile read the roots of the current app's folders,
            // and a missing field fails the test outright.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Stores the member as the sign-in screen does; mobile may be null. */
    public static void signIn(String memberId, String mobile) {
        AccountEntity account = new AccountEntity();
        account.setMemberid(memberId);
        account.setMobile(mobile);
        AccountUtils.setAccountEntity(RuntimeEnvironment.getApplication(), account);
    }

    /** Writes a boolean into the app's preferences (the file XmlUtils reads). */
    public static void saveSetting(String key, boolean value) {
        // commit rather than apply writes synchronously, so the value is stored before the next
        // step reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    /** The fragment the activity shows (added and not hidden). */
    public static Fragment shownFragment(FragmentActivity activity) {
        // Returns the first match in fragment-manager order, or null when no fragment is shown.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The first TextView in v's tree that shows text, or null. */
    public static View find(View v, String text) {
        // Matches the whole text exactly and checks a view before its children, depth-first; text
        // itself must not be null.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // The instanceof check in the condition makes the loop run zero times for a leaf view.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static void touch(View view, int action, float x, float y, long downTime, long time) {
        // The event is built with no meta state, and it is recycled after dispatch, so the
        // receiving view must not keep it.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap at x, y of view, then 200 ms of the main looper. */
    public static void tapAt(View view, float x, float y) {
        // Both events share one down time and the up comes 50 ms later, well short of a long
        // press; the idle afterwards lets click handlers and their posted work run.
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x, y, down, down);
        touch(view, MotionEvent.ACTION_UP, x, y, down, down + 50);
        idle(200);
    }

    /** The device is at longitude, latitude (a GPS fix), and the geocoder names that place address. */
    public static void placeDevice(double longitude, double latitude, Address address) {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = app.getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        // Stamped with the current time so the fix is a recent one.
        fix.setTime(System.currentTimeMillis());
        // The provider is enabled first, so the last known location is reported from an enabled
        // GPS provider.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // the geocoder the location stand-in names places with
        try {
            // Reaches the private geocoder field of this app's TencentLocationManager instance,
            // and its shadow then answers every reverse lookup with the one address; a missing
            // field fails the test.
            Field geocoder = TencentLocationManager.class.getDeclaredField("geocoder");
            geocoder.setAccessible(true);
            shadowOf((Geocoder) geocoder.get(TencentLocationManager.getInstance(app))).setFromLocation(Collections.singletonList(address));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A test class whose tests share one CMS stand-in, which the client is pointed at. */
    public abstract static class CmsTest {
        /**
         * Static so that the class-level hooks can reach it, and one server is shared by every
         * test in the class.
         */
        protected static CmsServer cms;
        /**
         * Read when each test instance is created, so it is the current test's application.
         */
        protected final Application app = RuntimeEnvironment.getApplication();

        @BeforeClass
        public static void startSharedCms() throws IOException {
            cms = startCms();
        }

        @Before
        public void freshShareCaches() {
            // Runs before every test because each test gets a new application with its own
            // folders.
            resetShareCaches();
        }

        @AfterClass
        public static void stopSharedCms() {
            // Stops the server once after the class's last test has run.
            cms.stop();
        }
    }
}
