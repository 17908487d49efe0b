/*
 * Drives the PaoQuan home, post editor, search, area feed, topic feed and PK voting screens under
 * Robolectric, and checks what they show and which activities they start. A CMS server is started
 * before each test and stopped after it. paoquanData hands tests the server's live "paoquan" JSON,
 * so a test can reshape later answers. host adds a fragment to a set-up FragmentActivity and
 * commits it at once. layOut gives the views a size so RecyclerView binds rows that find can
 * reach, and waitFor polls until background loads land. Tests that point the JVM-wide property
 * "cms.base.url" elsewhere must set it back to cms.url() so later fragments reach the server
 * again.
 */
package com.drabetro.cloud.changjiangribao.paoquan;

import static com.drabetro.TestUtil.find;
import static com.drabetro.TestUtil.signIn;
import static com.drabetro.TestUtil.tapAt;
import static com.drabetro.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cytero.librarys.views.refresh.BaseRecyclerAdapter;
import com.cytero.librarys.views.refresh.RecyclerViewWithHeaderFooter;
import com.drabetro.TestUtil;
import com.drabetro.cloud.activities.BoundMobileActivity;
import com.drabetro.cloud.activities.DetailNewsItemActivity;
import com.drabetro.cloud.activities.LoginActivity;
import com.drabetro.cloud.changjiangribao.paoquan.activity.PaoQuanTopicActivity;
import com.drabetro.cloud.changjiangribao.paoquan.activity.PostActivity;
import com.drabetro.cloud.changjiangribao.paoquan.entity.EBUpdatePkEntity;
import com.drabetro.cloud.changjiangribao.paoquan.entity.PaoQuanMenuItem;
import com.drabetro.cloud.changjiangribao.paoquan.fragment.PaoQuanAreaFragment;
import com.drabetro.cloud.changjiangribao.paoquan.fragment.PaoQuanHomeFragment;
import com.drabetro.cloud.changjiangribao.paoquan.fragment.PaoQuanTopicFragment;
import com.drabetro.cloud.changjiangribao.search.CJRBSearchNewsActivity;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.LoginAccountEntity;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.listener.LoginType;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import cmsserver.CmsServer;
import de.greenrobot.event.EventBus;
import io.dcloud.H554B8D4B.R;

// One test per job of the PaoQuan screens, against the CMS stand-in (a fresh one per test, so a test may change its data).
@RunWith(RobolectricTestRunner.class)
public class PaoQuanScreensTest {
    /**
     * The Robolectric application, used here only to read the expected strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private CmsServer cms;

    /**
     * Runs before every test, so each test starts from the server's initial data whatever an
     * earlier test changed.
     */
    @Before
    public void startCms() throws IOException {
        cms = TestUtil.startCms();
    }

    /**
     * Stops the server after each test, even a failed one, so its port and thread do not outlive
     * the test.
     */
    @After
    public void stopCms() {
        cms.stop();
    }

    // ---- helpers

    private JSONObject paoquanData() {
        // Reads the server's private "data" field by reflection; the object returned is the one
        // the server answers from, so edits to it change what later requests get.
        return ReflectionHelpers.<JSONObject>getField(cms, "data").getJSONObject("paoquan");
    }

    /**
     * setup takes the activity through create, start and resume before the fragment is added, and
     * commitNow runs the transaction synchronously, so the fragment's view exists when this
     * returns.
     */
    private static <F extends Fragment> F host(ActivityController<FragmentActivity> controller, F fragment) {
        FragmentActivity activity = controller.setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * For tests that never need to drive the host's lifecycle afterwards; the controller is
     * dropped.
     */
    private static <F extends Fragment> F host(F fragment) {
        return host(Robolectric.buildActivity(FragmentActivity.class), fragment);
    }

    /**
     * A RecyclerView binds no rows until it is measured and laid out; an exact 480 by 800 gives it
     * a window, so rows inside it get views that find can see. Call again after data changes.
     */
    private static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /**
     * Consumes one intent from the shadow's queue per call, so successive calls return successive
     * starts.
     */
    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The library recycler keeps header views apart from data rows, which is why tests check
     * getHeaderCount and getDataCount separately.
     */
    private static RecyclerViewWithHeaderFooter list(Fragment f, int id) {
        return (RecyclerViewWithHeaderFooter) f.getView().findViewById(id);
    }

    private static BaseRecyclerAdapter<?> adapter(Fragment f, int id) {
        return (BaseRecyclerAdapter<?>) list(f, id).getAdapter();
    }

    private static SmartRefreshLayout refresh(Fragment f) {
        return (SmartRefreshLayout) f.getView().findViewById(R.id.smart_refresh_layout);
    }

    // idles the main looper for a while: time enough for a request that should not have been sent
    private static void idleAWhile() {
        // A wall-clock loop rather than one idle call: work posted to the main looper by
        // background threads during the 300 ms still runs before the caller checks that nothing
        // changed.
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static View loading(Fragment f) {
        return f.getView().findViewById(R.id.loading_view);
    }

    private static String loadingText(Fragment f) {
        return ((TextView) loading(f).findViewById(R.id.loading_view_message_text)).getText().toString();
    }

    /**
     * Appends count posts under menu "31" with ids built as "80" plus the index, e.g. count 22
     * gives ids "800" to "8021".
     */
    private void addPosts(int count) {
        JSONArray posts = paoquanData().getJSONArray("posts");
        for (int i = 0; i < count; i++) {
            JSONObject post = new JSONObject();
            post.put("contentid", "80" + i);
            post.put("title", "Extra post " + i);
            post.put("appid", 800);
            post.put("menuid", "31");
            posts.add(post);
        }
    }

    // ---- 1. home

    @Test
    public void homeShowsChannelNameAndMenusWhoseChipsOpenTopics() {
        // With "area_menus" removed, the test expects the area header still to fill from the
        // remaining menu data and the topic header to stay GONE.
        paoquanData().getJSONObject("menus").remove("area_menus");
        MenuChildEntity channel = new MenuChildEntity();
        channel.setName("Neighbours");
        PaoQuanHomeFragment home = new PaoQuanHomeFragment();
        Bundle args = new Bundle();
        // The channel is passed under the key "entity"; its name is the title checked below.
        args.putSerializable("entity", channel);
        home.setArguments(args);
        host(home);
        Activity activity = home.getActivity();
        View root = home.getView();

        assertEquals("Neighbours", ((TextView) root.findViewById(com.zt.player.R.id.text)).getText().toString());
        assertTrue(home.getChildFragmentManager().findFragmentById(R.id.container) instanceof PaoQuanAreaFragment);
        View areaHeader = root.findViewById(R.id.area_header);
        // Menus arrive asynchronously, so the header turns visible only once the response is
        // handled.
        waitFor(() -> areaHeader.getVisibility() == View.VISIBLE);
        assertNotNull(find(areaHeader, "Travel"));
        // the other row got no items: it stays hidden
        assertEquals(View.GONE, root.findViewById(R.id.topic_header).getVisibility());

        find(areaHeader, "Food").performClick();
        Intent topic = started(activity);
        assertEquals(PaoQuanTopicActivity.class.getName(), topic.getComponent().getClassName());
        // The chip passes its menu id as the string extra "menuId", the same key topicFragment
        // uses.
        assertEquals("31", topic.getStringExtra("menuId"));

        root.findViewById(R.id.search).performClick();
        assertEquals(CJRBSearchNewsActivity.class.getName(), started(activity).getComponent().getClassName());
        // Back finishes the whole hosting activity rather than popping the fragment.
        root.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    // ---- 2. write a post

    @Test
    public void writePostAsksForSignInThenMobileThenSendsPostToFeed() {
        // Nobody is signed in yet, so the first tap must route to login with LoginType.LOGIN.
        PaoQuanHomeFragment home = host(new PaoQuanHomeFragment());
        Activity activity = home.getActivity();
        View send = home.getView().findViewById(R.id.send_post_layout);

        send.performClick();
        Intent login = started(activity);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(LoginType.LOGIN, login.getSerializableExtra(LoginActivity.EXTRA_LOGIN_TYPE));

        // An account with an empty mobile is signed in but not bound, so this tap opens
        // BoundMobileActivity carrying that account.
        signIn("301", "");
        send.performClick();
        Intent bound = started(activity);
        assertEquals(BoundMobileActivity.class.getName(), bound.getComponent().getClassName());
        assertEquals("301", ((AccountEntity) bound.getSerializableExtra("accountEntity")).getMemberid());

        // Once a mobile is set, the same tap passes both checks and opens the editor.
        signIn("301", "13800000000");
        send.performClick();
        Intent post = started(activity);
        assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
        // Built from the captured intent, so the editor gets exactly the extras the home screen
        // sent.
        PostActivity screen = Robolectric.buildActivity(PostActivity.class, post).setup().get();
        assertNotNull(find(screen.getWindow().getDecorView(), app.getString(R.string.paoquan_post_title)));

        // an empty title, then an empty text, is refused; a sent post leads the feed on its next load, its text as the row's summary
        screen.findViewById(R.id.post_send).performClick();
        // Title is checked before text: with both empty, the title message is the one shown.
        assertEquals(app.getString(R.string.paoquan_post_title_empty), ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.post_title_edit)).setText("Rain tonight?");
        screen.findViewById(R.id.post_send).performClick();
        assertEquals(app.getString(R.string.paoquan_post_empty), ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.post_content_edit)).setText("Bring an umbrella.");
        screen.findViewById(R.id.post_send).performClick();
        // Sending is asynchronous; the screen finishes only after the server accepts the post.
        waitFor(screen::isFinishing);
        assertEquals(app.getString(R.string.paoquan_post_sent), ShadowToast.getTextOfLatestToast());
        PaoQuanAreaFragment area = host(new PaoQuanAreaFragment());
        // The area feed holds three posts to start with, so a count of 4 shows the sent post was
        // added, and item 0 shows it leads the list.
        waitFor(() -> adapter(area, R.id.recycler_view).getDataCount() == 4);
        NewItem sent = (NewItem) adapter(area, R.id.recycler_view).getItem(0);
        assertEquals("Rain tonight?", sent.getTitle());
        assertEquals("Bring an umbrella.", sent.getSummary());
        // recorded lists the requests the server saw on that path; the post carried the signed-in
        // member id.
        assertEquals("301", cms.recorded("paoquan/post").get(0).get("memberid"));
    }

    // ---- 2b. search

    @Test
    public void searchFromHomeListsNewsAndPostsByTitleThatOpenTheirDetail() {
        PaoQuanHomeFragment home = host(new PaoQuanHomeFragment());
        home.getView().findViewById(R.id.search).performClick();
        CJRBSearchNewsActivity screen = Robolectric.buildActivity(CJRBSearchNewsActivity.class, started(home.getActivity())).setup().get();
        View button = screen.findViewById(R.id.search_button);
        button.performClick();
        // An empty keyword is refused with a toast before any request is sent.
        assertEquals(app.getString(R.string.paoquan_search_empty), ShadowToast.getTextOfLatestToast());

        ListView list = screen.findViewById(R.id.search_list);
        // a post and a news item hold the keyword
        ((TextView) screen.findViewById(R.id.search_keyword)).setText("NOODLES");
        button.performClick();
        waitFor(() -> list.getCount() == 2);
        // Position 1 is the news item; position 0 is the post opened below.
        assertEquals("nnf-002", ((NewItem) list.getItemAtPosition(1)).getContentid());
        // A null view with id 0 still fires the list's item-click listener for position 0.
        list.performItemClick(null, 0, 0);
        Intent detail = started(screen);
        assertEquals(DetailNewsItemActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("7001", ((NewItem) detail.getSerializableExtra("newsItem")).getContentid());

        ((TextView) screen.findViewById(R.id.search_keyword)).setText("no such words");
        button.performClick();
        View loading = screen.findViewById(R.id.search_loading_view);
        // A search with no hits must both empty the list and show the loading view's message
        // layout.
        waitFor(() -> list.getCount() == 0 && loading.findViewById(R.id.loading_view_message_layout).isShown());
        assertEquals(app.getString(R.string.load_fail_null),
                ((TextView) loading.findViewById(R.id.loading_view_message_text)).getText().toString());
    }

    // ---- 3. area feed

    @Test
    public void areaFeedLoadsPagesRefreshesAndShowsEmptyFailedAndSlidesOnly() throws IOException {
        // Adding 22 posts to the starting three gives 25: a first page of 20, then a last page of
        // 5.
        addPosts(22);
        PaoQuanAreaFragment area = host(new PaoQuanAreaFragment());
        BaseRecyclerAdapter<?> adapter = adapter(area, R.id.recycler_view);
        waitFor(() -> adapter.getDataCount() == 20);
        // The one header is the slide header.
        assertEquals(1, adapter.getHeaderCount());

        // the end of the list loads page 2, the last: its end loads nothing more
        layOut(area.getView());
        // Scrolling far past the end reaches the list's end, which triggers the next-page load.
        list(area, R.id.recycler_view).scrollBy(0, 100000);
        waitFor(() -> adapter.getDataCount() == 25);
        // Laid out again so the five new rows bind and the end can be reached once more.
        layOut(area.getView());
        list(area, R.id.recycler_view).scrollBy(0, 100000);
        // The second scroll must send nothing; idling gives any stray request time to land before
        // the count is checked.
        idleAWhile();
        assertEquals(25, adapter.getDataCount());

        // back at the top, a pull loads page 1 again, in place of the list, with one slide header. SwipeRefreshLayout
        // tells of a pull when its spinner's animation ends, which Robolectric does not draw: its listener is handed the pull.
        list(area, R.id.recycler_view).scrollToPosition(0);
        layOut(area.getView());
        // mListener is a private field of SwipeRefreshLayout, read by name.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(refresh(area), "mListener");
        pull.onRefresh();
        // Back to 20 from 25 shows the first page replaced the list rather than being appended to
        // it.
        waitFor(() -> adapter.getDataCount() == 20);
        assertEquals(1, adapter.getHeaderCount());

        // nothing at all: the empty state
        paoquanData().put("posts", new JSONArray());
        paoquanData().remove("slides");
        PaoQuanAreaFragment empty = host(new PaoQuanAreaFragment());
        waitFor(() -> loading(empty).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.load_fail_null), loadingText(empty));

        // a failure with nothing listed, then a tap retries
        System.setProperty("cms.base.url", "http://localhost:1/");
        PaoQuanAreaFragment failed = host(new PaoQuanAreaFragment());
        waitFor(() -> loading(failed).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.load_fail), loadingText(failed));
        // Restored before the retry tap so the retry reaches the server and gets the one post set
        // next.
        System.setProperty("cms.base.url", cms.url());
        // fluentAdd and fluentPut return their receiver, so a one-post list is built in one
        // expression.
        paoquanData().put("posts", new JSONArray().fluentAdd(new JSONObject().fluentPut("contentid", "7009").fluentPut("title", "Back")));
        loading(failed).performClick();
        waitFor(() -> adapter(failed, R.id.recycler_view).getDataCount() == 1);
        // After a successful retry the loading view is hidden again.
        assertEquals(View.GONE, loading(failed).getVisibility());

        // a page with slides and no list shows them and asks for no more
        AtomicInteger asked = new AtomicInteger();
        // Port 0 lets the system pick a free port; a backlog of 0 takes the default.
        HttpServer slidesOnly = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 0), 0);
        slidesOnly.createContext("/", exchange -> {
            asked.incrementAndGet();
            // An answer with a slide block and no list block.
            byte[] body = "{\"state\":true,\"message\":\"\",\"data\":{\"slide\":{\"lists\":[{\"contentid\":\"7101\",\"title\":\"Only a slide\",\"appid\":800}]}}}"
                    .getBytes(StandardCharsets.UTF_8);
            // The declared length matches the body's bytes, so the client knows where the answer
            // ends.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        slidesOnly.start();
        try {
            System.setProperty("cms.base.url", "http://localhost:" + slidesOnly.getAddress().getPort() + "/");
            PaoQuanAreaFragment slides = host(new PaoQuanAreaFragment());
            waitFor(() -> adapter(slides, R.id.recycler_view).getHeaderCount() == 1);
            layOut(slides.getView());
            idleAWhile();
            // One request: a page with slides and no list does not set off a next-page load after
            // layout.
            assertEquals(1, asked.get());
        } finally {
            // In finally so the server stops and the shared property is reset even when an
            // assertion fails; a leftover property would send every later load in the JVM to a
            // stopped port.
            slidesOnly.stop(0);
            System.setProperty("cms.base.url", cms.url());
        }
    }

    // ---- 4. tap a post / a slide

    @Test
    public void tapOnPostOpensItsDetailAndTapOnSlideOpensTheSlide() {
        PaoQuanAreaFragment area = host(new PaoQuanAreaFragment());
        // The three posts the area feed starts with.
        waitFor(() -> adapter(area, R.id.recycler_view).getDataCount() == 3);
        layOut(area.getView());

        // adapter position 2 = header + second post
        list(area, R.id.recycler_view).findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent detail = started(area.getActivity());
        assertEquals(DetailNewsItemActivity.class.getName(), detail.getComponent().getClassName());
        NewItem post = (NewItem) detail.getSerializableExtra("newsItem");
        assertEquals("7002", post.getContentid());
        // The post's appid travels into the detail intent along with its id.
        assertEquals(800, post.getAppid());

        View slide = area.getView().findViewById(R.id.slide_view_pager);
        // A touch near the pager's top-left corner lands on the page showing the first slide.
        tapAt(slide, 10, 10);
        assertEquals("7101", ((NewItem) started(area.getActivity()).getSerializableExtra("newsItem")).getContentid());
    }

    // ---- 5. topic feed

    @Test
    public void topicFeedShowsHotBlocksWithItemsAndItsPosts() {
        PaoQuanMenuItem food = new PaoQuanMenuItem();
        food.setId("31");
        food.setName("Food");
        Activity host = Robolectric.setupActivity(Activity.class);
        // Opening through PaoQuanNavigator with a null second argument; the intent it starts is
        // replayed into the topic activity below.
        PaoQuanNavigator.open(host, null, food);
        Intent intent = started(host);
        PaoQuanTopicActivity screen = Robolectric.buildActivity(PaoQuanTopicActivity.class, intent).setup().get();
        assertEquals("Food", ((TextView) screen.findViewById(R.id.paoquan_screen_title)).getText().toString());
        Fragment topic = screen.getSupportFragmentManager().findFragmentById(R.id.paoquan_screen_container);
        assertTrue(topic instanceof PaoQuanTopicFragment);
        BaseRecyclerAdapter<?> adapter = adapter(topic, R.id.poster_recycler_view);
        // A single post row, with the two hot blocks as headers.
        waitFor(() -> adapter.getDataCount() == 1);
        // hot comments, then hot searches
        assertEquals(2, adapter.getHeaderCount());
        // Header rows must be laid out before their text can be found.
        layOut(topic.getView());
        assertNotNull(find(topic.getView(), "Try the stall by the north gate."));
        assertNotNull(find(topic.getView(), "hot dry noodles"));

        // a menu with no hot items: posts only; one with nothing: the empty state
        PaoQuanTopicFragment wuchang = topicFragment("41");
        waitFor(() -> adapter(wuchang, R.id.poster_recycler_view).getDataCount() == 1);
        assertEquals(0, adapter(wuchang, R.id.poster_recycler_view).getHeaderCount());
        PaoQuanTopicFragment hankou = topicFragment("42");
        waitFor(() -> loading(hankou).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.load_fail_null), loadingText(hankou));
    }

    /**
     * Uses the "menuId" argument, the same key the home screen's chips put in their intent.
     */
    private static PaoQuanTopicFragment topicFragment(String menuId) {
        PaoQuanTopicFragment fragment = new PaoQuanTopicFragment();
        Bundle args = new Bundle();
        args.putString("menuId", menuId);
        fragment.setArguments(args);
        return host(fragment);
    }

    // ---- 6. afterLogin and updatePkItem

    @Test
    public void signInFromPkListReloadsAndEditedPkRowUpdatesInPlace() {
        // The controller is kept so the activity can be destroyed at the end to check
        // unregistration.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        PaoQuanAreaFragment area = host(controller, new PaoQuanAreaFragment());
        BaseRecyclerAdapter<?> adapter = adapter(area, R.id.recycler_view);
        // Also waits for the first load's refresh to end, so isRefreshing below reflects only the
        // posted events.
        waitFor(() -> adapter.getDataCount() == 3 && !refresh(area).isRefreshing());

        // The asserts right after each post rely on delivery happening inside post on the main
        // thread; a LOGIN event leaves the list alone, a PK_LIST one starts a reload.
        EventBus.getDefault().post(new LoginAccountEntity(LoginType.LOGIN));
        assertFalse(refresh(area).isRefreshing());
        EventBus.getDefault().post(new LoginAccountEntity(LoginType.PK_LIST));
        assertTrue(refresh(area).isRefreshing());
        waitFor(() -> !refresh(area).isRefreshing());

        layOut(area.getView());
        // "Gorges 5" is the red side's label with its count before the edit.
        assertNotNull(find(area.getView(), "Gorges 5"));
        NewItem edited = new NewItem();
        edited.setContentid("7002");
        NewItem.PkInfo pk = new NewItem.PkInfo();
        pk.setTitle("Gorges or lake?");
        pk.setRed_title("Gorges");
        pk.setBlue_title("Lake");
        pk.setRed_count(6);
        pk.setBlue_count(3);
        pk.setChoice(1);
        edited.setPkinfo(pk);
        // the row at another position is not this post: left alone
        EventBus.getDefault().post(new EBUpdatePkEntity(0, edited));
        assertNull(((NewItem) adapter.getItem(0)).getPkinfo());
        // Position 1 holds post 7002, so its PK info is replaced in place and the label shows the
        // new red count of 6.
        EventBus.getDefault().post(new EBUpdatePkEntity(1, edited));
        layOut(area.getView());
        assertNotNull(find(area.getView(), "Gorges 6"));

        // The default EventBus lives for the whole process, so a fragment left registered after
        // destroy would keep receiving later tests' events.
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(area));
    }

    // ---- 7. vote on a PK post

    @Test
    public void tapOnPkSideAsksForSignInThenVotesOnce() {
        PaoQuanAreaFragment area = host(new PaoQuanAreaFragment());
        View root = area.getView();
        waitFor(() -> adapter(area, R.id.recycler_view).getDataCount() == 3);
        layOut(root);

        // Without an account, a vote goes to login with PK_LIST, the type that makes the list
        // reload after sign-in.
        find(root, "Lake 3").performClick();
        assertEquals(LoginType.PK_LIST, started(area.getActivity()).getSerializableExtra(LoginActivity.EXTRA_LOGIN_TYPE));

        signIn("301", "");
        find(root, "Lake 3").performClick();
        // Laid out on every poll, because the row rebinds with the new count only after the vote's
        // answer arrives.
        waitFor(() -> {
            layOut(root);
            return find(root, "Lake 4") != null;
        });
        // The side the user voted for is drawn bold.
        assertEquals(Typeface.BOLD, ((TextView) find(root, "Lake 4")).getTypeface().getStyle());

        // a second vote is refused with the stand-in's message
        find(root, "Gorges 5").performClick();
        // The second vote's refusal comes as a toast with the server's message, and the red count
        // stays at 5.
        waitFor(() -> "You have already voted".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(find(root, "Gorges 5"));
    }
}
