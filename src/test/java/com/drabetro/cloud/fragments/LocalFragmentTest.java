/*
 * Checks LocalFragment, the local-news channel page, under Robolectric against the CMS server
 * inherited from TestUtil.CmsTest. The tests cover opening from the database cache, the location
 * permission request, loading the place's weather and rows, paging, changing city, taps, answers
 * with a block missing, and the title bar on flings. Before each test placeDevice sets a GPS fix
 * and a geocoder answer. open hosts the fragment with the permission granted and keeps the
 * controller in host, so a test can pause, resume or destroy it. The first load starts after a
 * delay, so each test idles past it before waiting on results. swipe and pullUp feed timed touch
 * sequences so the pull-to-refresh list reacts as it would to a finger.
 */
package com.drabetro.cloud.fragments;

import static com.drabetro.TestUtil.idle;
import static com.drabetro.TestUtil.tapAt;
import static com.drabetro.TestUtil.touch;
import static com.drabetro.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytero.librarys.utils.XmlUtils;
import com.cytero.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.TestUtil;
import com.drabetro.cloud.activities.ChangeLocalCityActivity;
import com.drabetro.cloud.activities.DetailNewsItemActivity;
import com.drabetro.cloud.activities.MainActivity;
import com.drabetro.cloud.database.DbDao;
import com.drabetro.cloud.database.DbManager;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.views.ChildViewPager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import io.dcloud.H554B8D4B.R;

@RunWith(RobolectricTestRunner.class)
public class LocalFragmentTest extends TestUtil.CmsTest {
    /**
     * Controller for the activity hosting the fragment from the latest open; each call replaces
     * it.
     */
    private ActivityController<FragmentActivity> host;

    // The device is in Wuhan: a GPS fix there, and the geocoder names its city.
    @Before
    public void placeDevice() {
        // Points loads back at this test's server, since a test may have moved the shared property
        // elsewhere.
        System.setProperty("cms.base.url", cms.url());
        Address address = new Address(Locale.US);
        address.setAdminArea("Hubei");
        address.setLocality("Wuhan");
        // Longitude comes first, then latitude; the city-change intent carries them back as
        // "114.3" and "30.59".
        TestUtil.placeDevice(114.30, 30.59, address);
    }

    /**
     * Menu id 5 is the key for the cached rows and for the "strCatID" extra the city choice
     * receives.
     */
    private static MenuChildEntity localChannel() {
        MenuChildEntity channel = new MenuChildEntity();
        channel.setMenuid(5);
        channel.setName("Local");
        channel.setListid(1);
        channel.setSiteid(1);
        channel.setType("local");
        return channel;
    }

    // The fragment as the launcher makes it, in a plain host, with the location permission granted.
    private LocalFragment open() {
        // Granted before the fragment starts, so it goes straight to asking for a fix instead of
        // requesting permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocalFragment fragment = new LocalFragment();
        Bundle args = new Bundle();
        args.putSerializable("entity", localChannel());
        args.putString("pageSource", "Local");
        fragment.setArguments(args);
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow makes the view exist when open returns.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    // The first refresh starts 500 ms after the page opens.
    private static void afterRefreshDelay() {
        // 600 ms covers the 500 ms start delay with a margin.
        idle(600);
    }

    private static String text(LocalFragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static ListView listView(LocalFragment f) {
        // The inner ListView holds the header views and the adapter rows.
        return ((PullToRefreshListView) f.getView().findViewById(R.id.newslistview)).getRefreshableView();
    }

    // A finger down at fromY and up at toY on view, moving in steps of 10 ms.
    private static void swipe(View view, float x, float fromY, float toY) {
        // Every event shares one down time, and event times step 10 ms per move, so the list sees
        // a gesture with a speed.
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x, fromY, down, down);
        for (int i = 1; i <= 5; i++) {
            // Five moves split the distance evenly, e.g. from 400 to 100 they land at 340, 280,
            // 220, 160 and 100.
            touch(view, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 5, down, down + 10 * i);
        }
        touch(view, MotionEvent.ACTION_UP, x, toY, down, down + 60);
        // Runs whatever the gesture posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // To the end of the list, then a pull up there.
    private static void pullUp(LocalFragment f) {
        ListView list = listView(f);
        // Selecting the last row brings the list's end on screen, where a pull up counts.
        list.setSelection(list.getCount() - 1);
        idle(1000);
        PullToRefreshListView pull = f.getView().findViewById(R.id.newslistview);
        // From 20 px above the bottom to minus the view's height: an upward drag longer than the
        // view.
        swipe(pull, 100, pull.getHeight() - 20, -pull.getHeight());
    }

    @Test
    public void opensFromCacheAsksForLocationThenLoadsThePlaceAndCachesIt() {
        // a row cached by an earlier run of the local channel (menu 5)
        DbDao<NewItem> dao = new DbDao<>(app);
        NewItem cached = new NewItem();
        cached.setContentid("cached-1");
        cached.setTitle("From the cache");
        cached.setAppid(1);
        cached.setMenuID(5);
        DbManager.getInstance(app).insert(dao, cached);

        // the launcher shows the local channel's type with this fragment; the permission is not granted yet
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showChannel(4);
        shadowOf(Looper.getMainLooper()).idle();
        LocalFragment f = (LocalFragment) TestUtil.shownFragment(main);
        // The cached row shows before the permission is even granted.
        waitFor(() -> f.adapter.getCount() == 1);
        assertEquals("cached-1", f.adapter.getDataList().get(0).getContentid());

        // Without the permission, MainActivity asked for fine location.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertNotNull(asked);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is reported through the activity, as the system would report it.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        afterRefreshDelay();

        waitFor(() -> "Wuhan".equals(text(f, R.id.areaname)));
        assertEquals("Cloudy", text(f, R.id.weather));
        assertEquals("24°C", text(f, R.id.degrees));
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.LL_local).getVisibility());
        assertEquals("3001", f.adapter.getDataList().get(0).getContentid());
        // A first page of 20 rows, led by 3001, has replaced the one cached row.
        assertEquals(20, f.adapter.getCount());
        // the weather icon: the loaded image in place of the 48x48 placeholder
        ImageView icon = f.getView().findViewById(R.id.im_weather);
        // Done once the icon is no longer the 48-pixel-wide placeholder bitmap.
        waitFor(() -> icon.getDrawable() != null && !(icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 48));

        // the page replaced the cache
        waitFor(() -> {
            // Rows of table "news" for menu 5; passes once the page of 20 has replaced the cached
            // row.
            List<NewItem> rows = DbManager.getInstance(app).query(dao, NewItem.class, "news", " where menuID=?", new String[]{"5"});
            return rows.size() == 20 && "3001".equals(rows.get(0).getContentid());
        });
    }

    @Test
    public void pullUpLoadsEachPageOnce() {
        LocalFragment f = open();
        afterRefreshDelay();
        waitFor(() -> f.adapter.getCount() == 20);

        pullUp(f);
        // page 2 (not 3): the last two rows
        waitFor(() -> f.adapter.getCount() == 22);
        assertEquals("3021", f.adapter.getDataList().get(20).getContentid());
        assertEquals("3022", f.adapter.getDataList().get(21).getContentid());
        // that was the last page: a further pull up loads nothing
        pullUp(f);
        // Gives any stray request time to land before the count is checked.
        idle(500);
        assertEquals(22, f.adapter.getCount());
    }

    @Test
    public void changeCityOpensTheChoiceAndTheListReloadsForTheChosenCity() {
        LocalFragment f = open();
        afterRefreshDelay();
        waitFor(() -> "Wuhan".equals(text(f, R.id.areaname)));

        f.getView().findViewById(R.id.bton_change).performClick();
        Intent started = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(ChangeLocalCityActivity.class.getName(), started.getComponent().getClassName());
        // The coordinates travel as strings, 114.30 becoming "114.3"; the extra keys are spelled
        // as the activity reads them.
        assertEquals("114.3", started.getStringExtra("longitue"));
        assertEquals("30.59", started.getStringExtra("latitude"));
        assertEquals("5", started.getStringExtra("strCatID"));

        // Paused while the choice screen is in front; the resume later is what brings the new city
        // in.
        host.pause();
        ChangeLocalCityActivity choice = Robolectric.buildActivity(ChangeLocalCityActivity.class, started).setup().get();
        // Waits until the choice screen shows the located city in its position line.
        waitFor(() -> choice.getString(R.string.local_change_city_position, "Wuhan").equals(TestUtil.text(choice, R.id.change_city_position)));
        shadowOf(Looper.getMainLooper()).idle();
        ListView cities = choice.findViewById(R.id.change_city_list);
        assertEquals("Yichang", ((TextView) cities.getChildAt(1)).getText().toString());
        cities.performItemClick(cities.getChildAt(1), 1, 1);
        // The choice is saved under "name" in XmlUtils preferences before the screen finishes.
        assertEquals("Yichang", XmlUtils.getInstance(app).getKeyStringValue("name", ""));
        assertTrue(choice.isFinishing());

        host.resume();
        waitFor(() -> "Yichang".equals(text(f, R.id.areaname)));
        assertEquals("Sunny", text(f, R.id.weather));
        assertEquals("3011", f.adapter.getDataList().get(0).getContentid());

        // a pull down reloads the chosen city's first page, not the position's
        // (what is shown is cleared first, so only a new load shows it again)
        f.adapter.clearData();
        ((TextView) f.getView().findViewById(R.id.areaname)).setText("");
        // Back to the top so the pull down starts at the list's head.
        listView(f).setSelection(0);
        idle(1000);
        PullToRefreshListView pull = f.getView().findViewById(R.id.newslistview);
        // A drag from near the top to near the bottom, a pull down.
        swipe(pull, 100, 20, pull.getHeight() - 20);
        // The chosen city's page has two rows, so a count of 2 shows it was that city's page that
        // loaded.
        waitFor(() -> "Yichang".equals(text(f, R.id.areaname)) && f.adapter.getCount() == 2);
        assertEquals("3011", f.adapter.getDataList().get(0).getContentid());
    }

    @Test
    public void aTappedRowOrSlideOpensItsItemAndWithoutNetworkTheNonetToast() {
        LocalFragment f = open();
        afterRefreshDelay();
        waitFor(() -> f.adapter.getCount() == 20);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = listView(f);

        // a tap on the first row (the slide header is row 0)
        View row = list.getChildAt(1);
        // A touch at the row's centre goes through the list's own touch handling, unlike
        // performItemClick.
        tapAt(list, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
        Intent detail = shadowOf(host.get()).getNextStartedActivity();
        assertNotNull(detail);
        assertEquals(DetailNewsItemActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3001", ((NewItem) detail.getSerializableExtra("newsItem")).getContentid());

        // a tap on the slide
        ChildViewPager slides = f.getView().findViewById(R.id.slide_view_pager);
        tapAt(slides, slides.getWidth() / 2f, slides.getHeight() / 2f);
        detail = shadowOf(host.get()).getNextStartedActivity();
        assertNotNull(detail);
        assertEquals("3101", ((NewItem) detail.getSerializableExtra("newsItem")).getContentid());

        // no network
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tapAt(list, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
        assertNull(shadowOf(host.get()).getNextStartedActivity());
        assertEquals(app.getString(R.string.nonet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAnswerWithoutSlidesOrWithoutRowsDoesNotFail() throws IOException {
        // a CMS that leaves out the slide block in its first answer and the list block in the next
        HttpServer bare = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 0), 0);
        // A one-element array so the lambda can count answers: the first has a list and no slide
        // block, every later one a slide block and no list.
        int[] answers = {0};
        bare.createContext("/", ex -> {
            // The post-increment compares the old value, so only the first request takes the
            // second branch.
            String data = answers[0]++ > 0
                    ? "{\"location\":{\"areaname\":\"Yichang\",\"weather\":\"Sunny\",\"degrees\":\"27°C\"},"
                    + "\"slide\":{\"qtime\":5,\"lists\":[{\"contentid\":\"3201\",\"title\":\"Dawn\",\"appid\":1}]}}"
                    : "{\"location\":{\"areaname\":\"Wuhan\",\"weather\":\"Cloudy\",\"degrees\":\"24°C\"},"
                    + "\"list\":{\"nextpage\":false,\"total\":1,\"lists\":[{\"contentid\":\"3001\",\"title\":\"Row\",\"appid\":1}]}}";
            byte[] body = ("{\"state\":true,\"message\":\"\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        bare.start();
        System.setProperty("cms.base.url", "http://localhost:" + bare.getAddress().getPort() + "/");
        try {
            LocalFragment f = open();
            afterRefreshDelay();
            waitFor(() -> "Wuhan".equals(text(f, R.id.areaname)));
            // Only the one row from the list block.
            assertEquals(1, f.adapter.getCount());
            // The test expects this view GONE both when the slide block is missing and, after the
            // reload, when the list block is.
            assertEquals(View.GONE, f.getView().findViewById(R.id.newslistrela).getVisibility());

            // Waits a while before the pull down so it starts from a settled list.
            idle(1000);
            PullToRefreshListView pull = f.getView().findViewById(R.id.newslistview);
            swipe(pull, 100, 20, pull.getHeight() - 20);
            waitFor(() -> "Yichang".equals(text(f, R.id.areaname)));
            assertEquals(View.GONE, f.getView().findViewById(R.id.newslistrela).getVisibility());
        } finally {
            // Only the server is stopped here; the next test's placeDevice points the property
            // back.
            bare.stop(0);
        }
    }

    @Test
    public void flingUpHidesTheTitleBarFlingDownShowsItAndLeavingForgetsTheCity() {
        LocalFragment f = open();
        afterRefreshDelay();
        waitFor(() -> f.adapter.getCount() == 20);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = listView(f);
        View title = f.getView().findViewById(R.id.ll_local);

        // A swipe up hides the title bar; scrolled down to row 5, a swipe down shows it again.
        swipe(list, 100, 400, 100);
        assertEquals(View.GONE, title.getVisibility());
        list.setSelection(5);
        shadowOf(Looper.getMainLooper()).idle();
        swipe(list, 100, 100, 400);
        assertEquals(View.VISIBLE, title.getVisibility());

        // A saved city name is cleared when the host is destroyed.
        XmlUtils.getInstance(app).saveKey("name", "Yichang");
        host.pause().stop().destroy();
        assertEquals("", XmlUtils.getInstance(app).getKeyStringValue("name", ""));

        // leaving while no fix has come stops asking for one
        LocationManager manager = app.getSystemService(LocationManager.class);
        // With no last known fix the fragment stays registered for updates until destroy removes
        // its listener.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        open();
        afterRefreshDelay();
        assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        host.pause().stop().destroy();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }
}
