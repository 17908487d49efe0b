/*
 * Robolectric tests open NewsSpecialActivity for one topic and check the topic fragment inside
 * special_container against a local CmsServer. They cover the cached topic shown first and then
 * replaced and saved, failures with and without a cache, the tag grid, slides and rows opening
 * details, the live player, and the stay-time report. setUp gives each test a fresh server, a
 * Wi-Fi network and ShadowMediaPlayer media info for topic 501's stream, so the player can prepare
 * it. launch stores the ActivityController, and the view helpers resolve views through it on every
 * call, so after a relaunch they see the new screen. tearDown destroys whatever activity is still
 * held.
 */
package com.drabetro.cloud.fragments;

import static com.drabetro.TestUtil.idle;
import static com.drabetro.TestUtil.tapAt;
import static com.drabetro.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cytero.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.TestUtil;
import com.drabetro.cloud.activities.DetailNewsItemActivity;
import com.drabetro.cloud.activities.NewsSpecialActivity;
import com.drabetro.cloud.adapters.NewsListAdapter;
import com.drabetro.cloud.database.DbDao;
import com.drabetro.cloud.database.DbManager;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.SpecialEntity;
import com.drabetro.cloud.entities.SpecialNewsEntity;
import com.drabetro.cloud.utils.ScreenUtils;
import com.drabetro.cloud.views.ChildViewPager;
import com.drabetro.cloud.views.TvExoplayerView;
import com.drabetro.common.EBVideoPlayStatusEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import androidx.test.platform.app.InstrumentationRegistry;
import cmsserver.CmsServer;
import de.greenrobot.event.EventBus;
import io.dcloud.H554B8D4B.R;

/** The special-topic page in its screen, against the CMS stand-in: topic 500 has slides, 501 a live video and nine tags. */
@RunWith(RobolectricTestRunner.class)
public class NewsSpecialFragmentTest {

    private CmsServer cms;
    private Context app;
    /**
     * Replaced by each launch. A test that destroys the activity and does not relaunch sets this
     * to null, so tearDown does not destroy it twice.
     */
    private ActivityController<NewsSpecialActivity> controller;

    @Before
    public void setUp() throws Exception {
        cms = TestUtil.startCms();
        TestUtil.resetShareCaches();
        app = RuntimeEnvironment.getApplication();
        // Wi-Fi by default, so the live video needs no mobile-data prompt; the mobile test
        // overrides this.
        network(ConnectivityManager.TYPE_WIFI);
        // MediaInfo(3600000, 500) gives the stream a duration of 3600000 ms and a preparation
        // delay of 500 ms, so playback starts about half a second after prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cms.url() + "live/501.m3u8"),
                new ShadowMediaPlayer.MediaInfo(3600000, 500));
    }

    @After
    public void tearDown() {
        // Null when the test already destroyed the activity itself.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        cms.stop();
        System.clearProperty("cms.base.url");
    }

    @Test
    public void opensTheCachedTopicThenTheCmsOneAndCachesIt() {
        // a copy of topic 501 cached by an earlier visit
        SpecialEntity top = new SpecialEntity();
        // The cached entity uses topic 501's real stream URL, so after the refresh the stream is
        // the same and the top area keeps its player.
        top.setContentid("501");
        top.setType(1);
        top.setToptype(3);
        top.setStream(cms.url() + "live/501.m3u8");
        top.setTitle("Cached marathon");
        top.setTags("Earlier");
        DbManager.getInstance(app).insert(new DbDao<SpecialEntity>(app), top);
        SpecialNewsEntity row = new SpecialNewsEntity();
        row.setSpecialid("501");
        row.setTag("Earlier");
        row.setContentid("5299");
        row.setTitle("Cached row");
        DbManager.getInstance(app).insert(new DbDao<SpecialNewsEntity>(app), row);

        launch("501", "Marathon");
        // The cached row shows before the delayed request is sent.
        waitFor(() -> titles().contains("Cached row"));
        assertEquals("Cached marathon", ((TextView) controller.get().findViewById(R.id.special_title)).getText());
        ViewGroup topArea = (ViewGroup) view(R.id.special_pic_top);
        // Kept to check after the refresh that the top area still holds this same player instance.
        View cachedPlayer = topArea.getChildAt(0);
        assertTrue(cachedPlayer instanceof TvExoplayerView);
        afterRefreshDelay();
        waitFor(() -> titles().contains("Marathon: start"));

        // the title, the live video on top (the same stream keeps its player), the description
        assertEquals("City marathon, live", ((TextView) controller.get().findViewById(R.id.special_title)).getText());
        assertEquals(View.VISIBLE, topArea.getVisibility());
        assertEquals(1, topArea.getChildCount());
        assertTrue(cachedPlayer == topArea.getChildAt(0));
        assertEquals(View.GONE, view(R.id.top_imageview).getVisibility());
        assertEquals("The race as it happens.", ((TextView) view(R.id.news_abstract_tv)).getText().toString());
        // nine tags: the first seven and "more"
        GridView grid = (GridView) view(R.id.news_classify_gv);
        // Nine tags collapse to eight grid entries: seven tags plus "more".
        assertEquals(8, grid.getAdapter().getCount());
        assertEquals("Start", grid.getAdapter().getItem(0));
        assertEquals("Results", grid.getAdapter().getItem(6));
        assertEquals(app.getString(R.string.more), grid.getAdapter().getItem(7));
        // each tag's row, then its news
        assertEquals(18, titles().size());
        assertEquals(Arrays.asList("Start", "Marathon: start", "Leaders", "Marathon: leaders"), titles().subList(0, 4));
        // The failure placeholder stays hidden once the topic has loaded.
        assertEquals(View.GONE, view(R.id.speciallistrela).getVisibility());

        // saved for the next visit
        waitFor(() -> DbManager.getInstance(app).query(new DbDao<SpecialNewsEntity>(app), SpecialNewsEntity.class,
                "specials", " where specialid=?", new String[]{"501"}).size() == 9);
        // Exactly one saved entity for 501 means the refresh replaced the cached copy instead of
        // adding a second row. Its tags field holds all nine tags comma-joined, not the shortened
        // grid.
        List<SpecialEntity> saved = DbManager.getInstance(app).query(new DbDao<SpecialEntity>(app), SpecialEntity.class,
                "specialtype", " where contentid=?", new String[]{"501"});
        assertEquals(1, saved.size());
        assertEquals(3, saved.get(0).getToptype());
        assertEquals("Start,Leaders,Route,Runners,Weather,Traffic,Results,Photos,Voices", saved.get(0).getTags());
    }

    @Test
    public void aFailureKeepsTheCacheOrShowsThePlaceholderWhoseTapRetries() throws Exception {
        // visit 500 once, so that it is cached
        launch("500", "Festival");
        // The first visit saves topic 500's four rows; the second visit relies on them.
        afterRefreshDelay();
        waitFor(() -> titles().contains("Festival programme published"));
        waitFor(() -> DbManager.getInstance(app).query(new DbDao<SpecialNewsEntity>(app), SpecialNewsEntity.class,
                "specials", " where specialid=?", new String[]{"500"}).size() == 4);
        // The screen is destroyed so the next launch starts a new activity that reads the cache.
        controller.pause().stop().destroy();

        // Starting on port 0 and stopping at once gives a URL where nothing listens, so the
        // refresh fails.
        CmsServer down = CmsServer.start(0);
        down.stop();
        System.setProperty("cms.base.url", down.url());
        // the cached topic stays, its slides turning every 5 s as they do from the CMS
        launch("500", "Festival");
        waitFor(() -> titles().contains("Festival programme published"));
        ChildViewPager slides = (ChildViewPager) view(R.id.slide_view_pager);
        assertEquals(2, slides.getAdapter().getCount());
        // A one-element array so the anonymous listener can count the page turns.
        final int[] turns = {0};
        slides.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                turns[0]++;
            }
        });
        afterRefreshDelay();
        // The failed refresh only shows a toast; the cached list and the hidden placeholder stay
        // as they were.
        waitFor(() -> app.getString(R.string.load_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(titles().contains("Festival programme published"));
        assertEquals(View.GONE, view(R.id.speciallistrela).getVisibility());
        idle(3000);
        // No turn at 3 s and exactly one at 5 s after the listener was added.
        assertEquals(0, turns[0]);
        idle(2000);
        assertEquals(1, turns[0]);
        controller.pause().stop().destroy();

        // nothing cached: the failure placeholder, whose tap loads again
        launch("501", "Marathon");
        afterRefreshDelay();
        waitFor(() -> view(R.id.add_load_image).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, view(R.id.speciallistrela).getVisibility());
        assertEquals(app.getString(R.string.load_fail), ((TextView) view(R.id.add_load_text)).getText().toString());
        // The real URL is restored before the placeholder tap, so the retry reaches the working
        // server.
        System.setProperty("cms.base.url", cms.url());
        view(R.id.add_load_image).performClick();
        afterRefreshDelay();
        waitFor(() -> titles().contains("Marathon: voices"));
        assertEquals(View.GONE, view(R.id.speciallistrela).getVisibility());
    }

    @Test
    public void aTagJumpsToItsRowsMoreShowsAllAndRowsAndSlidesOpenTheirDetail() {
        // a finger's taps: in touch mode a jump puts the tag's own row at the top
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        launch("501", "Marathon");
        afterRefreshDelay();
        waitFor(() -> titles().size() == 18);
        idle(100);
        GridView grid = (GridView) view(R.id.news_classify_gv);
        ListView list = listView();

        // "Runners" is the fourth tag: its tag row is row 6 of the list, under the header
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        idle(100);
        assertEquals(7, list.getFirstVisiblePosition());
        assertEquals("Runners", ((NewItem) list.getItemAtPosition(7)).getTitle());

        // "more" shows all nine tags
        grid.performItemClick(grid.getChildAt(7), 7, 7);
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals("Voices", grid.getAdapter().getItem(8));

        // a row opens its item, with the list to page through
        list.setSelection(2);
        idle(100);
        assertEquals(2, list.getFirstVisiblePosition());
        View row = list.getChildAt(0);
        // tapAt sends real touch events at the centre of the first visible row, so the list's own
        // click handling opens the item.
        tapAt(list, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
        Intent detail = shadowOf(controller.get()).getNextStartedActivity();
        assertNotNull(detail);
        assertEquals(DetailNewsItemActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5201", ((NewItem) detail.getSerializableExtra("newsItem")).getContentid());
        controller.pause().stop().destroy();

        // a slide opens its item
        launch("500", "Festival");
        afterRefreshDelay();
        waitFor(() -> titles().contains("Festival programme published"));
        idle(100);
        ChildViewPager slides = (ChildViewPager) view(R.id.slide_view_pager);
        // Jumping without animation lets the tap land on the second slide at once.
        slides.setCurrentItem(1, false);
        tapAt(slides, slides.getWidth() / 2f, slides.getHeight() / 2f);
        detail = shadowOf(controller.get()).getNextStartedActivity();
        assertNotNull(detail);
        assertEquals("5102", ((NewItem) detail.getSerializableExtra("newsItem")).getContentid());
    }

    @Test
    public void theLiveVideoPlaysOnMobileDataAfterOkPausesAndGivesWayToAnotherPlayer() {
        // On mobile data the player must ask before playing.
        network(ConnectivityManager.TYPE_MOBILE);
        launch("501", "Marathon");
        afterRefreshDelay();
        waitFor(() -> titles().size() == 18);
        TvExoplayerView player = (TvExoplayerView) ((ViewGroup) view(R.id.special_pic_top)).getChildAt(0);
        assertEquals("City marathon, live", ((TextView) player.findViewById(R.id.videotitle)).getText().toString());

        // on mobile data it asks first
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(app.getString(R.string.ts_wifi), shadowOf(dialog).getMessage().toString());
        assertFalse(player.isPlaying());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle of 1000 ms outlasts the 500 ms preparation delay set in setUp.
        idle(1000);
        assertTrue(player.isPlaying());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.loading_progress_layout).getVisibility());
        // a live stream: no seek bar, no time
        assertEquals(View.INVISIBLE, player.findViewById(R.id.ll_seekbar).getVisibility());

        // its play button pauses; playing again asks again on mobile data
        player.findViewById(R.id.play_btn).performClick();
        assertFalse(player.isPlaying());
        player.findViewById(R.id.play_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Again a prompt must be confirmed; the stream is already prepared, so a short idle is
        // enough for playback to resume.
        idle(10);
        assertTrue(player.isPlaying());
        idle(2000);
        // The watch time is a string in milliseconds, and after 2000 ms of idle it must be at
        // least that much.
        assertTrue(Long.parseLong(player.getVideoWatchTime()) >= 2000);

        // its own start is no reason to pause; another player's start is
        EventBus.getDefault().post(new EBVideoPlayStatusEntity(NewsSpecialFragment.class.getName(), true));
        assertTrue(player.isPlaying());
        // Any other source name counts as another player starting.
        EventBus.getDefault().post(new EBVideoPlayStatusEntity("another player", true));
        assertFalse(player.isPlaying());
    }

    @Test
    public void theVideoZoomsToFullScreenBackLeavesItOrTheScreenAndShareSharesTheTopic() {
        launch("501", "Marathon");
        afterRefreshDelay();
        waitFor(() -> titles().size() == 18);
        NewsSpecialActivity activity = controller.get();
        TvExoplayerView player = (TvExoplayerView) ((ViewGroup) view(R.id.special_pic_top)).getChildAt(0);
        View frame = player.findViewById(R.id.video_frame);
        // Kept to check that leaving full screen restores the frame's portrait height.
        int portraitHeight = frame.getLayoutParams().height;

        player.findViewById(R.id.viewzoom).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // In landscape the frame's height becomes the screen width.
        assertEquals(ScreenUtils.getScreenWidth(activity), frame.getLayoutParams().height);
        assertFullScreen(activity, true);
        player.findViewById(R.id.viewzoom).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(portraitHeight, frame.getLayoutParams().height);
        assertFullScreen(activity, false);

        player.findViewById(R.id.viewzoom).performClick();
        // In full screen, the player's back button only leaves full screen; the activity keeps
        // running.
        player.findViewById(R.id.iv_videoback).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
        // the device's back key leaves full screen too
        player.findViewById(R.id.viewzoom).performClick();
        activity.onBackPressed();
        assertFullScreen(activity, false);
        assertFalse(activity.isFinishing());

        player.findViewById(R.id.video_share).performClick();
        // TestUtil.nextStarted returns the chooser, and the share intent travels inside it as
        // EXTRA_INTENT.
        Intent send = TestUtil.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("City marathon, live", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the topic description, a space, then the server's content page for
        // 501.
        assertEquals("The race as it happens. " + cms.url() + "content/501.html", send.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Outside full screen, the player's back button finishes the activity.
        player.findViewById(R.id.iv_videoback).performClick();
        assertTrue(activity.isFinishing());
    }

    // full screen: the window's flag set, its action bar and the topic's title line hidden; else all back
    private static void assertFullScreen(NewsSpecialActivity activity, boolean full) {
        idle(1000);
        assertEquals(full, (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(!full, activity.getActionBar().isShowing());
        assertEquals(!full, activity.findViewById(R.id.special_title).isShown());
    }

    @Test
    public void leavingReportsTheStayTime() {
        launch("500", "Festival");
        afterRefreshDelay();
        waitFor(() -> titles().contains("Festival programme published"));
        controller.pause().stop().destroy();
        // Nulled so tearDown does not destroy the activity a second time.
        controller = null;
        // The report is sent after destruction, so the test waits for the server to record exactly
        // one.
        waitFor(() -> cms.recorded("stats/staytime").size() == 1);
        Map<String, String> stay = cms.recorded("stats/staytime").get(0);
        assertEquals("500", stay.get("contentid"));
        assertEquals("Festival", stay.get("title"));
        // "1" is the site id that launch puts on the NewItem.
        assertEquals("1", stay.get("siteid"));
        assertTrue(Long.parseLong(stay.get("staytime")) >= 0);
    }

    // The topic as a list row gives it: the screen gets it as "newsItem", as the detail screens do.
    private void launch(String contentId, String title) {
        NewItem item = new NewItem();
        item.setContentid(contentId);
        item.setSiteid("1");
        item.setTitle(title);
        Intent intent = new Intent(app, NewsSpecialActivity.class);
        intent.putExtra("newsItem", item);
        // setup() runs create, start and resume, so the fragment's delayed first request is
        // already scheduled when launch returns.
        controller = Robolectric.buildActivity(NewsSpecialActivity.class, intent).setup();
    }

    private void network(int type) {
        // The arguments give a connected, available network of the given type with subtype 0.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private View view(int id) {
        // The fragment is looked up again on every call, so the helper always reads the current
        // activity's fragment.
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.special_container).getView()
                .findViewById(id);
    }

    private ListView listView() {
        return ((PullToRefreshListView) view(R.id.speciallistview)).getRefreshableView();
    }

    private List<String> titles() {
        // The list wraps its adapter in a HeaderViewListAdapter because of the header, so it is
        // unwrapped to count data rows only.
        NewsListAdapter adapter = (NewsListAdapter) ((HeaderViewListAdapter) listView().getAdapter()).getWrappedAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(adapter.getItem(i).getTitle());
        }
        return titles;
    }

    // the page asks the CMS 50 ms after it opens, from its pull-to-refresh
    private static void afterRefreshDelay() {
        // 600 ms leaves room beyond that 50 ms delay for the request and its reply to be handled.
        idle(600);
    }
}
