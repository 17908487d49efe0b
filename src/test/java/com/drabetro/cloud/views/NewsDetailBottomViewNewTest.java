/*
 * Drives the article detail screen's bottom bar under Robolectric against the CMS the base class
 * serves, and checks each user action in three places: the bar's own state, the JavaScript sent to
 * the article web view, and the requests the CMS records. Each test signs in member 1001 with I/O
 * work forced onto the calling thread. It then opens an article through the same launcher a list
 * row uses and taps bar or share-popup entries. Assertions cover toasts, started intents, saved
 * preferences and system settings. The scheduler hook is reset after every test so it does not
 * leak into other classes.
 */
package com.drabetro.cloud.views;

import static com.drabetro.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cytero.librarys.utils.XmlUtils;
import com.drabetro.TestUtil;
import com.drabetro.cloud.activities.CommentFloorListFourActivity;
import com.drabetro.cloud.activities.DetailNewsItemActivity;
import com.drabetro.cloud.activities.ReplyCommentActivity;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.webview.CmsWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import java.util.Collections;
import java.util.Map;

import io.dcloud.H554B8D4B.R;

/**
 * Views, popups, toasts and started activities are read back through Robolectric shadows, and the
 * app and cms fields used throughout are inherited, since this class declares neither.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailBottomViewNewTest extends TestUtil.CmsTest {

    @Before
    public void signIn() {
        // CMS calls run inline: their answers wait on the main looper when the call returns
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        // Member 1001 is the id later checked in the recorded collect/add request and as the
        // nickname on a newly written comment.
        TestUtil.signIn("1001", null);
    }

    @After
    public void resetScheduler() {
        // Clears the I/O scheduler hook so the immediate scheduler set in signIn does not carry
        // over to other tests.
        RxJavaHooks.reset();
    }

    // An article row as the CMS lists it (the stand-in serves its page at content/<id>.html).
    private NewItem article(String contentId, boolean withUrl) {
        NewItem item = new NewItem();
        item.setContentid(contentId);
        item.setTitle("Article " + contentId);
        item.setSummary("Summary of " + contentId);
        // App id 1 and site id "1" are what the comment list intent is expected to carry in
        // commentsAreListedAndWritten.
        item.setAppid(1);
        item.setSiteid("1");
        item.setThumb(cms.url() + "img/" + contentId + ".png");
        // Without a url the share button opens no panel, which
        // shareOpensThePanelAndSendsTheArticle checks with article 1006.
        if (withUrl) {
            item.setUrl(cms.url() + "content/" + contentId + ".html");
        }
        return item;
    }

    // Opens the article as a list row does, and lets the collect state come back from the CMS.
    private DetailNewsItemActivity open(NewItem item) {
        // The launcher only queues an intent on the application; the next line takes it back so
        // the activity is built from exactly what a list row would send, at position 0 of a
        // one-item list.
        ActivityUtils.startNewsDetailActivity(app, 0, Collections.singletonList(item), null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        DetailNewsItemActivity activity = Robolectric.buildActivity(DetailNewsItemActivity.class, intent).setup().get();
        // Idling the main looper delivers the queued CMS answers, such as the collect state,
        // before any test reads the bar.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static NewsDetailBottomViewNew bar(DetailNewsItemActivity activity) {
        return activity.findViewById(R.id.detail_news_bottom);
    }

    private static String lastScript(DetailNewsItemActivity activity) {
        // Returns null until some script has been evaluated on the page, which
        // textSizeBrightnessCopyLinkAndBack uses to show that nothing was sent.
        return shadowOf((android.webkit.WebView) activity.findViewById(R.id.detail_news_webview)).getLastEvaluatedJavascript();
    }

    private static void pageLoaded(DetailNewsItemActivity activity) {
        android.webkit.WebView page = activity.findViewById(R.id.detail_news_webview);
        // Robolectric's web view never loads pages, so the finished load is simulated by calling
        // the page's own client; the screen applies a saved text size at this point.
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
    }

    private static boolean shown(DetailNewsItemActivity activity, int id) {
        // Checks the view's own visibility only, unlike isShown, which also needs every parent to
        // be visible.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    // Taps the bar's share button and one entry of the panel that opens.
    private PopupWindow tapInPopup(DetailNewsItemActivity activity, int entryId) {
        activity.findViewById(R.id.four_mode_share).performClick();
        // The popup is found as the latest one the application showed, so if the tap opened
        // nothing the isShowing check below fails or reads an older popup.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // an article's popup shows all its entries
        assertTrue(popup.getContentView().findViewById(entryId).isShown());
        popup.getContentView().findViewById(entryId).performClick();
        // Returned so callers can check the entry's label afterwards or whether the popup closed.
        return popup;
    }

    @Test
    public void barModeFollowsTheNavItem() {
        DetailNewsItemActivity activity = open(article("1005", true));
        // the article screen: the four-button bar
        assertTrue(shown(activity, R.id.newsdetail_bottom_four));
        assertFalse(shown(activity, R.id.newsdetail_bottom_three));
        assertFalse(shown(activity, R.id.newsdetail_bottom_operation_layout));

        // These bars are built on the activity but never attached to it; the first argument of
        // setNavItem picks the layout: 1 shows the operation layout, 2 the more layout and 3 the
        // three-button row.
        NewsDetailBottomViewNew operation = new NewsDetailBottomViewNew(activity);
        operation.setNavItem(1, article("1005", true));
        assertEquals(View.VISIBLE, operation.findViewById(R.id.newsdetail_bottom_operation_layout).getVisibility());
        NewsDetailBottomViewNew more = new NewsDetailBottomViewNew(activity);
        more.setNavItem(2, article("1005", true));
        assertEquals(View.VISIBLE, more.findViewById(R.id.newsdetail_bottom_more_layout).getVisibility());
        NewsDetailBottomViewNew three = new NewsDetailBottomViewNew(activity);
        three.setNavItem(3, article("1005", true));
        assertEquals(View.VISIBLE, three.findViewById(R.id.newsdetail_bottom_three).getVisibility());
        // set up again (another app id), the built three-mode bar still finds the panels
        three.setAppId(2);
        assertEquals(View.GONE, three.findViewById(R.id.newsdetail_bottom_three).getVisibility());
        // setNewsItem builds the item's (default three-mode) bar hidden, as a screen that only uses the panel wants
        NewsDetailBottomViewNew hidden = new NewsDetailBottomViewNew(activity);
        hidden.setNewsItem(article("1005", true));
        assertEquals(View.GONE, hidden.findViewById(R.id.newsdetail_bottom_three).getVisibility());
        assertEquals(View.GONE, hidden.findViewById(R.id.newsdetail_bottom_operation_layout).getVisibility());
    }

    @Test
    public void collectAndUncollectFollowTheCms() {
        DetailNewsItemActivity activity = open(article("1003", true));
        NewsDetailBottomViewNew bar = bar(activity);
        assertFalse(bar.isCollected());
        activity.findViewById(R.id.four_mode_operation_collect).performClick();
        // Polls because the collected state is set only when the CMS answer is handled, not during
        // the click.
        waitFor(bar::isCollected);
        assertEquals(app.getString(R.string.collectsuccess), ShadowToast.getTextOfLatestToast());
        // collected() is the script the page receives after a successful add, and the button label
        // switches to the collected icon text.
        assertEquals("collected()", lastScript(activity));
        assertEquals(app.getString(R.string.text_icon_collected), ((TextView) activity.findViewById(R.id.four_mode_operation_collect)).getText().toString());
        // The first recorded collect/add request carries the signed-in member id.
        assertEquals("1001", cms.recorded("collect/add").get(0).get("memberid"));
        // a bar bound to a page without a detail (so without a share popup) tells its page too
        NewsDetailBottomViewNew bare = new NewsDetailBottomViewNew(activity);
        CmsWebView page = new CmsWebView(activity, null);
        bare.setNavItem(4, article("1003", true));
        // Mode 4 with null for the other two bindDetail arguments; waitFor then polls until this
        // separate page receives collected().
        bare.bindDetail(page, null, null);
        waitFor(() -> "collected()".equals(shadowOf(page).getLastEvaluatedJavascript()));

        // a second open reads the state from the CMS, and the page is told it is collected
        activity = open(article("1003", true));
        // A copy that is never reassigned, so the lambdas below can capture it while activity
        // itself is reassigned.
        DetailNewsItemActivity reopened = activity;
        waitFor(() -> bar(reopened).isCollected());
        assertEquals("collected()", lastScript(activity));
        // With the article already collected, the popup's collect entry cancels instead, and its
        // label returns to the plain collect text.
        PopupWindow popup = tapInPopup(activity, R.id.share_popup_collect);
        waitFor(() -> !bar(reopened).isCollected());
        assertEquals(app.getString(R.string.uncollectsuccess), ShadowToast.getTextOfLatestToast());
        assertEquals("uncollect()", lastScript(activity));
        assertEquals(app.getString(R.string.bar_popup_collect), ((TextView) popup.getContentView().findViewById(R.id.share_popup_collect)).getText().toString());
        // Exactly one cancel request was recorded, so the tap did not send it twice.
        assertEquals(1, cms.recorded("collect/cancel").size());

        // A third open reads the article as not collected, which shows that the cancel changed the
        // CMS state.
        assertFalse(bar(open(article("1003", true))).isCollected());
    }

    @Test
    public void likeIsSentOnceAndKeptLocally() {
        DetailNewsItemActivity activity = open(article("1002", true));
        tapInPopup(activity, R.id.share_popup_like);
        // Liked is checked straight after the tap, without waiting, while the like request itself
        // is awaited below.
        assertTrue(bar(activity).isLiked());
        assertEquals("praised()", lastScript(activity));
        assertEquals(app.getString(R.string.zan_success), ShadowToast.getTextOfLatestToast());
        waitFor(() -> cms.recorded("like").size() == 1);
        assertEquals("1002", cms.recorded("like").get(0).get("contentid"));

        // a second open shows it liked, and a tap sends nothing more
        activity = open(article("1002", true));
        // The second activity starts liked before any tap is made on it.
        assertTrue(bar(activity).isLiked());
        PopupWindow popup = tapInPopup(activity, R.id.share_popup_like);
        assertEquals(app.getString(R.string.bar_popup_liked), ((TextView) popup.getContentView().findViewById(R.id.share_popup_like)).getText().toString());
        // Idling lets any request the tap might have queued be recorded before the count is
        // checked, so a count of 1 means the second tap sent nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cms.recorded("like").size());
    }

    @Test
    public void commentsAreListedAndWritten() {
        DetailNewsItemActivity activity = open(article("1001", true));
        TextView count = activity.findViewById(R.id.fourmode_comments);
        assertTrue(count.isShown());
        // The CMS lists two comments for article 1001 before this test writes one.
        assertEquals("2", count.getText().toString());
        activity.findViewById(R.id.fourmode_comments_click).performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentFloorListFourActivity.class.getName(), list.getComponent().getClassName());
        // The extras come from the article row: app id 1, the content id as topicSourceId, and
        // site id "1".
        assertEquals(1, list.getIntExtra("app_id", 0));
        assertEquals("1001", list.getStringExtra("topicSourceId"));
        assertEquals("1", list.getStringExtra("share_site_id"));
        ListView comments = Robolectric.buildActivity(CommentFloorListFourActivity.class, list).setup().get().findViewById(R.id.comment_list_view);
        waitFor(() -> comments.getAdapter().getCount() == 2);

        activity.findViewById(R.id.fourmode_write).performClick();
        Intent write = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReplyCommentActivity.class.getName(), write.getComponent().getClassName());
        // The default of -1 makes a missing extra fail; 0 means no topic is passed in the normal
        // comment mode.
        assertEquals(0L, write.getLongExtra("topic_id", -1));
        assertEquals("1001", write.getStringExtra("content_id"));
        ReplyCommentActivity reply = Robolectric.buildActivity(ReplyCommentActivity.class, write).setup().get();
        ((EditText) reply.findViewById(R.id.reply_comment_edit)).setText("Nice park");
        reply.findViewById(R.id.reply_comment_send).performClick();
        waitFor(reply::isFinishing);
        // Robolectric does not deliver the result on its own; handing RESULT_OK back is what makes
        // the bar refresh its count from 2 to 3.
        shadowOf(activity).receiveResult(write, Activity.RESULT_OK, null);
        waitFor(() -> "3".equals(count.getText().toString()));
        // A freshly built list screen reloads from the CMS, and the new comment comes first with
        // the signed-in member's id as nickname.
        ListView again = Robolectric.buildActivity(CommentFloorListFourActivity.class, list).setup().get().findViewById(R.id.comment_list_view);
        waitFor(() -> again.getAdapter().getCount() == 3);
        assertEquals("Nice park", ((Map<?, ?>) again.getAdapter().getItem(0)).get("content"));
        assertEquals("1001", ((Map<?, ?>) again.getAdapter().getItem(0)).get("nickname"));

        // Changyan mode: the topic is loaded first, then the reply screen opens with it
        TestUtil.saveSetting(ActivityUtils.KEY_OPEN_CHANGYAN, true);
        activity.findViewById(R.id.fourmode_write).performClick();
        // The write tap first waits for the topic to load, so the reply intent carries a nonzero
        // topic_id instead of the 0 seen above.
        waitFor(() -> bar(activity).getTopicId() != 0);
        assertNotEquals(0L, shadowOf(activity).getNextStartedActivity().getLongExtra("topic_id", 0));

        // comments off
        TestUtil.saveSetting(ActivityUtils.KEY_CAN_COMMENT, false);
        DetailNewsItemActivity off = open(article("1001", true));
        off.findViewById(R.id.fourmode_comments_click).performClick();
        assertEquals(app.getString(R.string.notcomment), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(off).getNextStartedActivity());
    }

    @Test
    public void shareOpensThePanelAndSendsTheArticle() {
        DetailNewsItemActivity activity = open(article("1004", true));
        // The cancel entry closes the popup, so the share button is tapped again to reach the
        // panel.
        PopupWindow popup = tapInPopup(activity, R.id.share_popup_cancel);
        assertFalse(popup.isShowing());
        activity.findViewById(R.id.four_mode_share).performClick();
        SharePanel panel = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.share_popup_panel);
        // The first target in the panel sends the article through a system chooser, which is read
        // back with TestUtil.nextStarted.
        panel.getChildAt(0).performClick();
        Intent chooser = TestUtil.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the summary, one space and the article url.
        assertEquals("Summary of 1004 " + cms.url() + "content/1004.html", send.getStringExtra(Intent.EXTRA_TEXT));
        // The attached stream is a content uri under the app's own file provider authority.
        assertEquals(app.getPackageName() + ".fileprovider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        // no share url: no panel
        activity = open(article("1006", false));
        // With no url no new popup is shown, so the latest popup is still the same object as
        // before the tap.
        PopupWindow before = shadowOf(app).getLatestPopupWindow();
        activity.findViewById(R.id.four_mode_share).performClick();
        PopupWindow latest = shadowOf(app).getLatestPopupWindow();
        assertTrue(latest == before);
    }

    @Test
    public void textSizeBrightnessCopyLinkAndBack() {
        DetailNewsItemActivity activity = open(article("1007", true));
        // nothing saved: a loaded page keeps its size
        pageLoaded(activity);
        // With nothing saved, no script at all is evaluated on load.
        assertNull(lastScript(activity));
        tapInPopup(activity, R.id.share_popup_textsize);
        assertTrue(shown(activity, R.id.newsdetail_bottom_textsize_layout));
        assertFalse(shown(activity, R.id.newsdetail_bottom_four));
        activity.findViewById(R.id.newsdetail_bottom_textsize_small).performClick();
        assertEquals("smallSize()", lastScript(activity));
        // The small size is stored as 0 under textSize; the lookup default of 2 is what would come
        // back if nothing had been saved.
        assertEquals(0, XmlUtils.getInstance(app).getKeyIntValue("textSize", 2));
        // Back closes the size panel and restores the four-button bar instead of leaving the
        // screen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(shown(activity, R.id.newsdetail_bottom_four));
        assertFalse(shown(activity, R.id.newsdetail_bottom_textsize_layout));
        // the saved size is checked on the next open, and its page is set to it once loaded
        DetailNewsItemActivity next = open(article("1007", true));
        RadioGroup sizes = next.findViewById(R.id.newsdetail_bottom_textsize_radio);
        // The saved size preselects the matching radio button before the page has loaded.
        assertEquals(R.id.newsdetail_bottom_textsize_small, sizes.getCheckedRadioButtonId());
        pageLoaded(next);
        assertEquals("smallSize()", lastScript(next));

        // writing system settings not allowed yet: the panel asks for it, and the slider writes nothing
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        // MODE_ERRORED for WRITE_SETTINGS makes the app see the permission as not granted.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        tapInPopup(activity, R.id.share_popup_light);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(shown(activity, R.id.newsdetail_bottom_light_layout));
        ((SeekBar) activity.findViewById(R.id.newsdetail_bottom_light_seekBar)).setProgress(100);
        // -1 is the lookup default, so the brightness setting was never written while the
        // permission was refused.
        assertEquals(-1, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ((SeekBar) activity.findViewById(R.id.newsdetail_bottom_light_seekBar)).setProgress(200);
        // Once the mode is allowed, the slider writes its progress straight into the system
        // brightness setting.
        assertEquals(200, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        activity.findViewById(R.id.newsdetail_bottom_light_back).performClick();
        assertTrue(shown(activity, R.id.newsdetail_bottom_four));

        tapInPopup(activity, R.id.share_popup_copylink);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // Copy link puts the article url on the clipboard and shows the copy toast.
        assertEquals(cms.url() + "content/1007.html", clipboard.getText().toString());
        assertEquals(app.getString(R.string.copyto), ShadowToast.getTextOfLatestToast());

        // The bar's own back button finishes the screen, unlike the system back above, which only
        // closed a panel.
        activity.findViewById(R.id.bottom_fourmode_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
