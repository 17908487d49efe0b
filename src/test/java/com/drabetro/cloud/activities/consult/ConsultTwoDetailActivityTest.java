/*
 * Robolectric tests of the consult detail screen and the screens it opens, run against the cms
 * stub whose url the activity reads from the cms.base.url system property. Each test opens content
 * "600", or "404" for a missing one, the way callers do and waits until the content layout is
 * shown. It then taps views and checks what the screen shows, which activity it starts, and what
 * the stub recorded or now stores. cmsConsult reads the stored consult straight from the stub, so
 * counts on screen can be compared with server state. Every test starts signed out, and the follow
 * test signs in itself.
 */
package com.drabetro.cloud.activities.consult;

import static com.drabetro.TestUtil.find;
import static com.drabetro.TestUtil.signIn;
import static com.drabetro.TestUtil.text;
import static com.drabetro.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drabetro.TestUtil;
import com.drabetro.cloud.activities.DetailNewsItemActivity;
import com.drabetro.cloud.activities.LoginActivity;
import com.drabetro.cloud.activities.PicPreviewActivity;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.listener.LoginType;
import com.drabetro.cloud.views.ConsultDetailVideoView;
import com.drabetro.cloud.views.ConsultTwoDetailAudioView;
import com.drabetro.cloud.views.MyQuestionAnswerView;
import com.drabetro.cloud.views.SharePanel;
import com.drabetro.share.onekey.ShareSDKUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import io.dcloud.H554B8D4B.R;

@RunWith(RobolectricTestRunner.class)
public class ConsultTwoDetailActivityTest extends TestUtil.CmsTest {

    @Before
    public void signOut() {
        // Reset before each test, since the failure case points the property elsewhere.
        System.setProperty("cms.base.url", cms.url());
        // A null account means every test starts signed out.
        AccountUtils.setAccountEntity(app, null);
    }

    // As the callers start it.
    private static Intent intent(String contentId) {
        // The extras callers pass; pageSource comes back on the related item opened from this
        // screen.
        return new Intent(RuntimeEnvironment.getApplication(), ConsultTwoDetailActivity.class)
                .putExtra("contentId", contentId).putExtra("pageSource", "Consult");
    }

    private static ActivityController<ConsultTwoDetailActivity> start(String contentId) {
        // setup runs create, start and resume; the load answers later.
        return Robolectric.buildActivity(ConsultTwoDetailActivity.class, intent(contentId)).setup();
    }

    private static ConsultTwoDetailActivity loaded(ActivityController<ConsultTwoDetailActivity> controller) {
        ConsultTwoDetailActivity a = controller.get();
        // The content layout appears only after data has arrived, so its visibility marks a
        // finished load.
        waitFor(() -> a.findViewById(R.id.consultdetail_layout).getVisibility() == View.VISIBLE);
        return a;
    }

    private static ConsultTwoDetailActivity open(String contentId) {
        return loaded(start(contentId));
    }

    private static JSONObject cmsConsult(String memberId) throws IOException {
        // Reads content 600 straight from the stub: an empty memberid reads it with no member,
        // while "1001" adds that member's follow state.
        try (InputStream in = new URL(cms.url() + "consult/detail?contentid=600&memberid=" + memberId).openStream()) {
            // The whole body is read before parsing, and only its "data" object is returned.
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        }
    }

    private static void tap(View v) {
        // Idling runs what the click posted before the caller checks.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first with the root included, so parents come before their children and children keep
     * layout order.
     */
    private static <T extends View> List<T> all(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(v)) {
            found.add(type.cast(v));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) v).getChildAt(i), type));
        }
        return found;
    }

    private static int imageRes(Activity a, int id) {
        // Robolectric records the resource a drawable was made from, so images are compared by
        // resource id and not by pixels.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static Intent next(Class<? extends Activity> screen) {
        // Read from the application, so starts from any activity are seen; each call takes one
        // intent off the queue.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void opensWithDetailNoDataOrFailureAndRetry() throws IOException {
        ConsultTwoDetailActivity a = open("600");
        assertEquals(View.GONE, a.findViewById(R.id.news_content_BigImageView).getVisibility());
        assertEquals("When will the bus stop on Lake Road be rebuilt?", text(a, R.id.consultdetail_title));
        // The tag shows the replied state.
        assertEquals(R.drawable.consult_tag_replied, imageRes(a, R.id.consultdetail_suggest_state));
        assertEquals(View.VISIBLE, a.findViewById(R.id.supervision_consult).getVisibility());
        assertEquals("Replied by · Transport Bureau", text(a, R.id.group_name));
        // Each transfer step is a line with a leading newline.
        assertEquals("\nPassed on to·City Hall 2024-05-02 10:00\nReplied by·Transport Bureau 2024-05-05 16:20",
                text(a, R.id.process_government));
        assertTrue(text(a, R.id.consultdetail_content).startsWith("The shelter at the Lake Road stop"));
        assertEquals("Li Wei", text(a, R.id.realname));
        assertEquals("2024-05-01 09:12", text(a, R.id.consultdetail_time));
        View files = a.findViewById(R.id.consultdetail_file);
        // The first child of the files view holds three thumbnails.
        assertEquals(3, ((ViewGroup) ((ViewGroup) files).getChildAt(0)).getChildCount());
        assertEquals(1, all(files, ConsultDetailVideoView.class).size());
        assertEquals(2, all(files, ConsultTwoDetailAudioView.class).size());
        List<MyQuestionAnswerView> replies = all(a.findViewById(R.id.consultdetail_suggest_content), MyQuestionAnswerView.class);
        assertEquals(1, replies.size());
        assertNotNull(find(replies.get(0), "The new shelter will be installed by the end of June."));
        assertEquals("Follow", text(a, R.id.attention_icon_tv));
        JSONObject stored = cmsConsult("");
        // The like count must match what the stub stores.
        assertEquals(String.valueOf(stored.getIntValue("digg")), text(a, R.id.digg_num_detail));
        // The screen shows one less than the stored pv.
        assertEquals(String.valueOf(stored.getIntValue("pv") - 1), text(a, R.id.browse_num));
        assertEquals(View.VISIBLE, a.findViewById(R.id.recommend_ll).getVisibility());
        assertEquals(1, ((ListView) a.findViewById(R.id.government_detail_consult_lv)).getAdapter().getCount());

        // a missing consult: loading (the answer waits for the main looper), then the no-data state
        ConsultTwoDetailActivity none = Robolectric.buildActivity(ConsultTwoDetailActivity.class, intent("404")).create().get();
        // Only create has run and the answer is queued for the main looper, so the loading state
        // is still on screen.
        assertEquals(View.VISIBLE, none.findViewById(R.id.add_load_progress).getVisibility());
        assertEquals(app.getString(R.string.loading), text(none, R.id.add_load_text));
        assertEquals(View.GONE, none.findViewById(R.id.consultdetail_layout).getVisibility());
        waitFor(() -> none.findViewById(R.id.add_load_image).getVisibility() == View.VISIBLE);
        // The no-data image and text, while the content stays hidden.
        assertEquals(R.drawable.comment_nodata, imageRes(none, R.id.add_load_image));
        assertEquals(app.getString(R.string.load_fail_null), text(none, R.id.add_load_text));
        assertEquals(View.GONE, none.findViewById(R.id.consultdetail_layout).getVisibility());

        // a failed request: the failure, and a tap on the image retries
        System.setProperty("cms.base.url", cms.url() + "nowhere/");
        // A path the stub does not serve makes the request fail.
        ConsultTwoDetailActivity failed = start("600").get();
        waitFor(() -> failed.findViewById(R.id.add_load_image).getVisibility() == View.VISIBLE);
        // A failure shows a different image from no-data and toasts the error.
        assertEquals(R.drawable.loading_cup, imageRes(failed, R.id.add_load_image));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Not found"));
        // Restored before the retry, so the tap loads the real consult.
        System.setProperty("cms.base.url", cms.url());
        tap(failed.findViewById(R.id.add_load_image));
        waitFor(() -> failed.findViewById(R.id.consultdetail_layout).getVisibility() == View.VISIBLE);
        assertEquals("When will the bus stop on Lake Road be rebuilt?", text(failed, R.id.consultdetail_title));
    }

    @Test
    public void followNeedsSignInThenFollowsAndUnfollows() throws IOException {
        ConsultTwoDetailActivity out = open("600");
        // Signed out, the tap only prompts to sign in.
        tap(out.findViewById(R.id.ll_attention));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(find(prompt.getWindow().getDecorView(), app.getString(R.string.please_login)));
        tap(find(prompt.getWindow().getDecorView(), app.getString(R.string.login)));
        // The login screen gets the CONSULTDETAIL type, and no follow request has been sent.
        assertEquals(LoginType.CONSULTDETAIL, next(LoginActivity.class).getSerializableExtra(LoginActivity.EXTRA_LOGIN_TYPE));
        assertTrue(cms.recorded("consult/follow").isEmpty());

        // A member with no mobile can still follow.
        signIn("1001", null);
        ConsultTwoDetailActivity a = open("600");
        tap(a.findViewById(R.id.ll_attention));
        waitFor(() -> "Following".equals(text(a, R.id.attention_icon_tv)));
        assertEquals("Followed", ShadowToast.getTextOfLatestToast());
        // The stub now stores the follow for member 1001.
        assertEquals(1, cmsConsult("1001").getIntValue("is_follow"));

        // Counted first, so the unfollow must show exactly one toast.
        int toasts = ShadowToast.shownToastCount();
        tap(a.findViewById(R.id.ll_attention));
        waitFor(() -> "Follow".equals(text(a, R.id.attention_icon_tv)));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Unfollowed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, cmsConsult("1001").getIntValue("is_follow"));
    }

    @Test
    public void diggsOnce() throws IOException {
        ConsultTwoDetailActivity a = open("600");
        int before = Integer.parseInt(text(a, R.id.digg_num_detail));
        tap(a.findViewById(R.id.rl_digg));
        // The count rises once the answer arrives.
        waitFor(() -> text(a, R.id.digg_num_detail).equals(String.valueOf(before + 1)));
        assertEquals("Liked", text(a, R.id.digg_icon_tv));
        assertEquals("Liked", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, cmsConsult("").getIntValue("digg"));

        // A second tap sends nothing and leaves the count as it is.
        int sent = cms.recorded("consult/digg").size();
        tap(a.findViewById(R.id.rl_digg));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, cms.recorded("consult/digg").size());
        assertEquals(String.valueOf(before + 1), text(a, R.id.digg_num_detail));

        // a consult that did not load: the tap sends nothing
        ConsultTwoDetailActivity none = start("404").get();
        waitFor(() -> none.findViewById(R.id.add_load_image).getVisibility() == View.VISIBLE);
        tap(none.findViewById(R.id.rl_digg));
        assertEquals(sent, cms.recorded("consult/digg").size());
    }

    @Test
    public void sharesThroughThePanel() throws Exception {
        ConsultTwoDetailActivity a = open("600");
        // The left indicator opens the share popup.
        tap(a.findViewById(R.id.tv_indicatorleft));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        List<SharePanel> panels = all(popup.getContentView(), SharePanel.class);
        assertEquals(1, panels.size());
        // a consult (module -4): only the share targets, brightness, copy link and cancel
        for (int id : new int[]{R.id.share_popup_collect, R.id.share_popup_like, R.id.share_popup_comment, R.id.share_popup_textsize}) {
            // isShown is false when the view or any parent is hidden.
            assertFalse(popup.getContentView().findViewById(id).isShown());
        }
        for (int id : new int[]{R.id.share_popup_light, R.id.share_popup_copylink, R.id.share_popup_cancel}) {
            assertTrue(popup.getContentView().findViewById(id).isShown());
        }
        tap(find(panels.get(0), app.getString(R.string.share_panel_wechat)));

        // The share target starts a chooser around a send intent.
        Intent chooser = TestUtil.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("When will the bus stop on Lake Road be rebuilt?", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text ends with the consult's page url on the stub.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(cms.url() + "content/600.html"));

        // without an image the launcher icon is copied, and only earlier copies are removed
        File iconDir = new File(Environment.getExternalStorageDirectory(), "iodcloudH554B8D4B/home/icon");
        // The first copy, which the second call should remove.
        String first = ShareSDKUtils.copyImage2Data(R.drawable.ic_launcher, a);
        // A file in the app's own files folder, which must survive the second copy.
        File own = new File(a.getFilesDir(), "keep.png");
        own.getParentFile().mkdirs();
        assertTrue(own.createNewFile());
        // Makes the two copies at least 5 ms apart.
        Thread.sleep(5);
        String second = ShareSDKUtils.copyImage2Data(R.drawable.ic_launcher, a);
        assertTrue(new File(second).length() > 0);
        // Copies land in the icon folder on external storage.
        assertEquals(iconDir.getAbsolutePath(), new File(second).getParent());
        assertFalse(new File(first).exists());
        assertTrue(own.exists());
    }

    @Test
    public void opensImagesDepartmentRelatedAndTransferHistory() {
        ConsultTwoDetailActivity a = open("600");
        ViewGroup thumbs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.consultdetail_file)).getChildAt(0);
        // The second thumbnail opens the preview at index 1.
        tap(thumbs.getChildAt(1));
        Intent preview = next(PicPreviewActivity.class);
        // The list holds four urls, and index 1 picks the second, img/600-2.png.
        assertEquals(4, preview.getStringArrayListExtra("photoList").size());
        assertEquals(cms.url() + "img/600-2.png", preview.getStringArrayListExtra("photoList").get(1));
        assertEquals(1, preview.getIntExtra("index", -1));

        // The reply view opens its department.
        tap(all(a.findViewById(R.id.consultdetail_suggest_content), MyQuestionAnswerView.class).get(0));
        Intent department = next(ConsultTwoDepartmentActivity.class);
        assertEquals("g12", department.getStringExtra("groupid"));
        ConsultTwoDepartmentActivity shown = Robolectric.buildActivity(ConsultTwoDepartmentActivity.class, department).setup().get();
        waitFor(() -> "Transport Bureau".equals(text(shown, R.id.consult_department_name)));
        ListView handled = shown.findViewById(R.id.consult_department_list);
        assertEquals(1, handled.getAdapter().getCount());
        // A real row view is passed so the click handler gets one.
        handled.performItemClick(handled.getAdapter().getView(0, null, handled), 0, 0);
        // A consult in the department list opens the detail again.
        assertEquals("600", next(ConsultTwoDetailActivity.class).getStringExtra("contentId"));

        ListView related = a.findViewById(R.id.government_detail_consult_lv);
        related.performItemClick(related.getAdapter().getView(0, null, related), 0, 0);
        // A related item opens the news detail with a NewItem.
        NewItem item = (NewItem) next(DetailNewsItemActivity.class).getSerializableExtra("newsItem");
        assertEquals("601", item.getContentid());
        assertEquals("Consult", item.getPageSource());

        // The transfer history starts hidden; the group row toggles it.
        assertEquals(View.GONE, a.findViewById(R.id.process_government).getVisibility());
        tap(a.findViewById(R.id.ll_group_name));
        assertEquals(View.VISIBLE, a.findViewById(R.id.process_government).getVisibility());
        tap(a.findViewById(R.id.ll_group_name));
        assertEquals(View.GONE, a.findViewById(R.id.process_government).getVisibility());
    }

    @Test
    public void aDepartmentTheCmsDoesNotKnowShowsNoData() {
        ConsultTwoDepartmentActivity a = Robolectric.buildActivity(ConsultTwoDepartmentActivity.class,
                new Intent(app, ConsultTwoDepartmentActivity.class).putExtra("groupid", "g0")).setup().get();
        // The stub does not know "g0", so the no-data text appears.
        waitFor(() -> find(a.getWindow().getDecorView(), a.getString(R.string.load_fail_null)) != null);
    }

    @Test
    public void pausingOrLeavingStopsTheAudio() {
        String url = cms.url() + "files/600-1.mp3";
        // 12000 ms long and prepared without delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(12000, 0));
        // any call a real player refuses fails the test
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        try {
            pauseAndLeave(url);
        } finally {
            ShadowMediaPlayer.setCreateListener(null);
        }
    }

    private void pauseAndLeave(String url) {
        ActivityController<ConsultTwoDetailActivity> controller = start("600");
        ConsultTwoDetailActivity a = loaded(controller);
        ConsultTwoDetailAudioView audio = all(a.findViewById(R.id.consultdetail_file), ConsultTwoDetailAudioView.class).get(0);
        // The shared map holds this clip's player under the URL with "0" appended.
        MediaPlayer player = AppData.getInstance().getPlayerMap().get(url + "0");
        // Both audio views are registered in the shared map.
        assertEquals(2, AppData.getInstance().getConsultTwoDetailAudioViewMap().size());

        tap(audio);
        assertTrue(player.isPlaying());
        assertNotNull(find(audio, "Pause"));
        // Pausing the screen stops playback and relabels the view.
        controller.pause();
        assertFalse(player.isPlaying());
        assertNotNull(find(audio, "Play"));

        // Resumed and tapped again, so the player is playing when the screen is left.
        controller.resume();
        tap(audio);
        assertTrue(player.isPlaying());
        // Leaving stops the player and empties both shared maps.
        tap(a.findViewById(R.id.tx_indicatorright));
        assertTrue(a.isFinishing());
        assertFalse(player.isPlaying());
        assertTrue(AppData.getInstance().getConsultTwoDetailAudioViewMap().isEmpty());
        assertTrue(AppData.getInstance().getPlayerMap().isEmpty());
    }
}
