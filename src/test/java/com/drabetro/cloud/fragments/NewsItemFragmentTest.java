/*
 * Robolectric tests open MainActivity's news channels against a local CmsServer and check what the
 * shown channel displays. Each test gets its own server from TestUtil.startCms, and tearDown stops
 * it. tearDown also clears the "cms.base.url" property, which tests point at a stopped server to
 * force load failures. Every helper looks up the shown fragment again on each call through
 * TestUtil.shownFragment, so after showTab it reads the newly shown channel. Asynchronous loads
 * are awaited with waitFor conditions, and idle lets pending work and animations run between
 * steps.
 */
package com.drabetro.cloud.fragments;

import static com.drabetro.TestUtil.idle;
import static com.drabetro.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cytero.librarys.views.refresh.ILoadingLayout.State;
import com.cytero.librarys.views.refresh.LoadingLayout;
import com.cytero.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.TestUtil;
import com.drabetro.cloud.activities.DetailNNFNewsItemActivity;
import com.drabetro.cloud.activities.DetailNewsItemActivity;
import com.drabetro.cloud.activities.DetailPicItemActivity;
import com.drabetro.cloud.activities.LinkActivity;
import com.drabetro.cloud.activities.MainActivity;
import com.drabetro.cloud.activities.MessageBoardActivity;
import com.drabetro.cloud.adapters.NewsAdapter;
import com.drabetro.cloud.database.DbDao;
import com.drabetro.cloud.database.DbManager;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.SlideNewItem;
import com.drabetro.cloud.views.ChildViewPager;
import com.drabetro.cloud.views.LoadingView;
import com.drabetro.cloud.views.MessageBoardView;
import com.netease.youliao.newsfeeds.model.NNFNewsInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cmsserver.CmsServer;
import io.dcloud.H554B8D4B.R;

/** The news channels of the launcher, against the CMS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewsItemFragmentTest {

    /**
     * Child indexes inside the main_channel_tabs group, which showTab clicks.
     */
    private static final int BUSINESS = 1, CULTURE = 2, FOR_YOU = 3;

    /**
     * A fresh server per test, so the requests it records (cms.recorded) come only from the
     * current test.
     */
    private CmsServer cms;
    /**
     * Set by launch(); every helper reads views through it, so each test must call launch() first.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        cms = TestUtil.startCms();
    }

    @After
    public void tearDown() {
        cms.stop();
        // System properties are JVM-wide, and some tests point this one at a stopped server, so
        // clearing it keeps a later test from inheriting that URL.
        System.clearProperty("cms.base.url");
    }

    @Test
    public void opensWithCacheThenFirstPageEmptyAndRetry() throws Exception {
        // a cached copy of the headlines shows first, then the server's first page replaces it and is saved
        Context app = RuntimeEnvironment.getApplication();
        // The cache is seeded before launch so the fragment has rows for menu 1 to show before the
        // server answers.
        DbManager db = DbManager.getInstance(app);
        SlideNewItem slide = new SlideNewItem();
        slide.setContentid("c-slide");
        slide.setTitle("Cached slide");
        slide.setMenuID(1);
        db.insert(new DbDao<SlideNewItem>(app), slide);
        NewItem cached = new NewItem();
        cached.setContentid("c-1");
        cached.setTitle("Cached headline");
        cached.setMenuID(1);
        db.insert(new DbDao<NewItem>(app), cached);

        launch();
        // A one-element array so the lambda can write to it; |= keeps it true once the cached
        // title has been seen in any poll, because the server page soon replaces it and a single
        // check after waiting would miss it.
        final boolean[] sawCache = {false};
        waitFor(() -> {
            sawCache[0] |= titles().contains("Cached headline");
            return titles().contains("Riverside park reopens after two years of work");
        });
        assertTrue(sawCache[0]);
        // 20 rows with the cached title gone means the first page replaced the cache rather than
        // being appended to it.
        assertEquals(20, adapter().getCount());
        assertFalse(titles().contains("Cached headline"));
        // Waits for the save: the news table for menuID 1 must hold exactly 20 rows, so the cached
        // row was replaced and not kept as a 21st.
        waitFor(() -> db.query(new DbDao<NewItem>(app), NewItem.class, "news", " where menuID=?",
                new String[]{"1"}).size() == 20);

        // an empty channel shows the no-data state
        showTab(CULTURE);
        waitFor(() -> loadingView().isShown() && shownText(loadingView(), app.getString(R.string.load_fail_null)));

        // a failure with nothing cached shows the failed state; its retry loads again
        CmsServer down = CmsServer.start(0);
        down.stop();
        System.setProperty("cms.base.url", down.url());
        showTab(BUSINESS);
        waitFor(() -> loadingView().isShown() && shownText(loadingView(), app.getString(R.string.load_fail)));
        // The real URL is restored before the retry click so that the retry's request reaches the
        // working server.
        System.setProperty("cms.base.url", cms.url());
        loadingView().performClick();
        waitFor(() -> titles().contains("Car plant adds a third shift"));
        assertFalse(loadingView().isShown());
    }

    /**
     * The taller screen leaves room for list rows below the slides, so listView().getChildAt(1)
     * exists for the pull gesture.
     */
    @Test
    @Config(qualifiers = "h891dp")   // rows below the slides
    public void pullRefreshesAndScrollLoadsPagesUntilNone() {
        launch();
        waitFor(() -> adapter().getCount() == 20);

        // a pull down past the header's height: the first commit's header shows each state, and the list reloads
        adapter().getItem(0).setTitle("stale");
        PullToRefreshListView pull = refreshList();
        LoadingLayout header = (LoadingLayout) pull.getChildAt(0);
        // (on the first row, below the slides, which keep their own touches)
        float y = (listView().getChildAt(1).getTop() + pull.getHeight()) / 2f;
        idle(500);   // the first load's header has slid back
        long down = SystemClock.uptimeMillis();
        // All events of one gesture share the down time and are spaced 16 ms apart.
        TestUtil.touch(pull, MotionEvent.ACTION_DOWN, 100, y, down, down);
        TestUtil.touch(pull, MotionEvent.ACTION_MOVE, 100, y + 30, down, down + 16);   // past the touch slop
        // At 60 px the pull is still short of the header's height, so the header stays in
        // PULL_TO_REFRESH; the 400 px move below goes past it.
        TestUtil.touch(pull, MotionEvent.ACTION_MOVE, 100, y + 60, down, down + 32);
        assertEquals(State.PULL_TO_REFRESH, header.getState());
        TestUtil.touch(pull, MotionEvent.ACTION_MOVE, 100, y + 400, down, down + 48);
        assertEquals(State.RELEASE_TO_REFRESH, header.getState());
        TestUtil.touch(pull, MotionEvent.ACTION_UP, 100, y + 400, down, down + 64);
        assertEquals(State.REFRESHING, header.getState());
        assertEquals("正在载入，请稍候...", ((TextView) pull.findViewById(R.id.pull_to_refresh_header_hint_textview)).getText().toString());
        waitFor(() -> "Riverside park reopens after two years of work".equals(adapter().getItem(0).getTitle()));
        assertEquals(20, adapter().getCount());
        idle(500);
        assertEquals(State.RESET, header.getState());
        // A scroll of 0 means the header has slid fully out of view after the refresh.
        assertEquals(0, pull.getScrollY());

        scrollToEnd();
        // 25 = the first page of 20 plus 5 from the second page.
        waitFor(() -> adapter().getCount() == 25);
        // the server has no third page: the footer says so and the end of the list loads nothing more
        TextView footer = listView().findViewById(R.id.pull_to_load_footer_hint_textview);
        assertEquals(activity.getString(R.string.pull_to_load_footer_no_more_data), footer.getText().toString());
        // A second scroll to the end must leave the count at 25, because no further request adds
        // rows.
        scrollToEnd();
        idle(500);
        assertEquals(25, adapter().getCount());
    }

    @Test
    public void tapOnRowOrSlideOpensDetailAndMarksRead() {
        launch();
        waitFor(() -> adapter().getCount() == 20 && slidePager().getAdapter() != null
                && slidePager().getAdapter().getCount() == 3);

        ListView list = listView();
        // List positions count header views, so headers + 1 is the second data row, which is
        // adapter item 1.
        int position = list.getHeaderViewsCount() + 1;
        tapRow(position);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailNewsItemActivity.class.getName(), intent.getComponent().getClassName());
        NewItem item = (NewItem) intent.getSerializableExtra("newsItem");
        assertEquals("New metro line to link the airport by 2026", item.getTitle());
        assertEquals(1, adapter().getItem(1).getIsReaded());
        // A short idle lets the row redraw in its read colour.
        idle(10);
        // Child views are indexed from the first visible row, so the position is offset by
        // getFirstVisiblePosition.
        TextView rowTitle = list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.news_item_title);
        assertEquals(activity.getResources().getColor(R.color.views_news_title_read), rowTitle.getCurrentTextColor());
        // and still read when the list is loaded again
        NewItem shown = adapter().getItem(1);
        // Starts a refresh from code, without a gesture.
        refreshList().doPullRefreshing(true, 0);
        waitFor(() -> adapter().getItem(1) != shown);
        assertEquals(1, adapter().getItem(1).getIsReaded());

        // the detail screen shows the item's page
        DetailNewsItemActivity detail = Robolectric.buildActivity(DetailNewsItemActivity.class, intent).setup().get();
        // The shadow WebView records the last URL passed to loadUrl.
        assertEquals(item.getUrl(), shadowOf((android.webkit.WebView) detail.findViewById(R.id.detail_news_webview)).getLastLoadedUrl());
        assertEquals(item.getTitle(), ((TextView) detail.findViewById(R.id.detail_news_title)).getText().toString());

        // a slide of pictures (app id 2) opens the picture screen
        tapSlide();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailPicItemActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("The river festival in pictures", ((NewItem) intent.getSerializableExtra("newsItem")).getTitle());

        // without a network: the nonet toast and no screen
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The next row, so that this tap is not the row already opened.
        tapRow(position + 1);
        assertEquals(activity.getString(R.string.nonet), ShadowToast.getTextOfLatestToast());
        // Null means no activity was started by the offline tap.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void recommendedArticleOpensNnfDetailAndIsTracked() {
        launch();
        showTab(FOR_YOU);
        waitFor(() -> adapter().getCount() == 2 && slidePager().getAdapter() != null
                && slidePager().getAdapter().getCount() == 1);

        ListView list = listView();
        // Without + 1 this is the first data row of the recommended channel.
        int position = list.getHeaderViewsCount();
        tapRow(position);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailNNFNewsItemActivity.class.getName(), intent.getComponent().getClassName());
        // Both extras carry the same id: the recommendation object and the NewItem built from it.
        assertEquals("nnf-001", ((NNFNewsInfo) intent.getSerializableExtra("nnfNewsInfo")).infoId);
        assertEquals("nnf-001", ((NewItem) intent.getSerializableExtra("newsItem")).getContentid());
        // Exactly one track request reached the server for the single tap.
        waitFor(() -> cms.recorded("nnf/track").size() == 1);

        // the article loads through the recommendation web view from the stand-in
        DetailNNFNewsItemActivity detail = Robolectric.buildActivity(DetailNNFNewsItemActivity.class, intent).setup().get();
        final android.webkit.WebView web = detail.findViewById(R.id.detail_nnf_webview);
        // The article arrives through loadDataWithBaseURL, not loadUrl, so the wait checks the
        // loaded HTML data for the article's text.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null
                && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("A new generation rediscovers tea."));

        // a recommended slide goes along as its own item
        tapSlide();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailNNFNewsItemActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("nnf-003", ((NNFNewsInfo) intent.getSerializableExtra("nnfNewsInfo")).infoId);
        assertEquals("nnf-003", ((NewItem) intent.getSerializableExtra("newsItem")).getContentid());
        // its details name no source: the page shows without one
        final android.webkit.WebView slideWeb = Robolectric.buildActivity(DetailNNFNewsItemActivity.class, intent).setup().get()
                .findViewById(R.id.detail_nnf_webview);
        waitFor(() -> shadowOf(slideWeb).getLastLoadDataWithBaseURL() != null
                && shadowOf(slideWeb).getLastLoadDataWithBaseURL().data.contains("Five walks along the Yangtze"));
    }

    @Test
    public void messageBoardEntriesOpenTheirScreens() {
        launch();
        waitFor(() -> adapter().getCount() == 20);
        // The message board is a list header; find walks the list's views for the first
        // MessageBoardView.
        MessageBoardView board = find(listView(), MessageBoardView.class);
        assertNotNull(board);
        assertTrue(board.isShown());

        board.findViewById(R.id.tv_leave_message).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LinkActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(activity.getString(R.string.leave_message), intent.getStringExtra("title"));
        LinkActivity link = Robolectric.buildActivity(LinkActivity.class, intent).setup().get();
        assertEquals(intent.getStringExtra("url"),
                shadowOf((android.webkit.WebView) link.findViewById(R.id.link_webview)).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.leave_message), ((TextView) link.findViewById(R.id.link_title)).getText().toString());

        board.findViewById(R.id.tv_query).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LinkActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(activity.getString(R.string.query), intent.getStringExtra("title"));
        assertNotNull(intent.getStringExtra("url"));

        // The resource id is spelled as it stands in the layout.
        board.findViewById(R.id.paltform_ask_question).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageBoardActivity.class.getName(), intent.getComponent().getClassName());
        MessageBoardActivity screen = Robolectric.buildActivity(MessageBoardActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.paltform_ask_question),
                ((TextView) screen.findViewById(R.id.message_board_title)).getText().toString());

        // the questions asked, newest first; an empty one is refused, a sent one is listed first
        ListView questions = screen.findViewById(R.id.message_board_list);
        // The server already holds two questions.
        waitFor(() -> questions.getCount() == 2);
        // With the edit box empty, send shows a toast and the list stays at 2.
        screen.findViewById(R.id.message_board_send).performClick();
        assertEquals(activity.getString(R.string.message_board_empty), ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.message_board_edit)).setText("Is the ferry running?");
        screen.findViewById(R.id.message_board_send).performClick();
        waitFor(() -> questions.getCount() == 3);
        // Rows are Maps, and position 0 holds the question just sent, so new questions go first.
        assertEquals("Is the ferry running?", ((java.util.Map<?, ?>) questions.getItemAtPosition(0)).get("content"));
    }

    // --- helpers

    private void launch() {
        // setup() runs create, start and resume, so the first channel begins loading at once.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void showTab(int index) {
        ((ViewGroup) activity.findViewById(R.id.main_channel_tabs)).getChildAt(index).performClick();
        // The short idle lets the click's fragment switch complete before the helpers look up the
        // shown fragment.
        idle(10);
    }

    private View fragmentView() {
        return TestUtil.shownFragment(activity).getView();
    }

    private PullToRefreshListView refreshList() {
        return fragmentView().findViewById(R.id.newslistview);
    }

    private ListView listView() {
        // The inner ListView, whose positions include header views such as the slide pager and the
        // message board.
        return refreshList().getRefreshableView();
    }

    private LoadingView loadingView() {
        return fragmentView().findViewById(R.id.news_fragment_loadingview);
    }

    private NewsAdapter adapter() {
        // The fragment's listAdapter field is read directly, which the shared package allows.
        return ((NewsItemFragment) TestUtil.shownFragment(activity)).listAdapter;
    }

    private ChildViewPager slidePager() {
        return find(listView(), ChildViewPager.class);
    }

    /**
     * Titles come from the adapter's data list, so rows scrolled off screen are included.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (NewItem item : adapter().getDataList()) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    /** Scrolls the row into view and taps it. */
    private void tapRow(int position) {
        ListView list = listView();
        list.setSelection(position);
        // The idle lets the list lay out the selected row before its child view is fetched.
        idle(50);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // performItemClick goes through the list's item click listener just as a tap on the row
        // does.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private void scrollToEnd() {
        listView().smoothScrollToPosition(listView().getCount() - 1);
        // The long idle covers the smooth scroll and the load it triggers at the end of the list.
        idle(5000);
    }

    private void tapSlide() {
        // Selecting position 0 brings the slide pager back into the laid-out part of the list
        // before its centre is tapped.
        listView().setSelection(0);
        idle(50);
        View pager = slidePager();
        TestUtil.tapAt(pager, pager.getWidth() / 2f, pager.getHeight() / 2f);
    }

    /**
     * Depth-first search for a shown TextView with exactly this text. isShown also checks the
     * ancestors, so a hidden subtree is skipped at its root.
     */
    private static boolean shownText(View root, String text) {
        if (!root.isShown()) {
            return false;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shownText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Pre-order depth-first search: the root itself can match; returns the first match in child
     * order, or null if no view has the type.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
