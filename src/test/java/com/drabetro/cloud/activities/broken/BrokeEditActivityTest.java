/*
 * Robolectric tests of the report editor screen, run against the cms stub inherited from
 * TestUtil.CmsTest, whose reports() the send tests read. Each test opens the editor the way its
 * callers do, with a brand menu and a position, and drives it with clicks and text. It follows
 * every screen the editor starts: run builds that screen from the captured intent, and back feeds
 * the screen's result into the editor. Taps idle the main looper so posted work has run before the
 * asserts, while network answers arrive later and are polled with waitFor. prepare signs in and
 * sets the image folder before each test, and file writes its fixtures into that folder.
 */
package com.drabetro.cloud.activities.broken;

import static com.drabetro.TestUtil.find;
import static com.drabetro.TestUtil.placeDevice;
import static com.drabetro.TestUtil.signIn;
import static com.drabetro.TestUtil.text;
import static com.drabetro.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cytero.librarys.utils.LocationUtils;
import com.drabetro.TestUtil;
import com.drabetro.cloud.activities.BoundMobileActivity;
import com.drabetro.cloud.activities.BrokeAudioRecordActivity;
import com.drabetro.cloud.activities.PicGalleryActivity;
import com.drabetro.cloud.activities.PicPreviewActivity;
import com.drabetro.cloud.activities.VideoUploadActivity;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.AppConfig;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.BrokeItem;
import com.drabetro.cloud.entities.BrokeMediaIndex;
import com.drabetro.cloud.entities.BrokeMenuEntity;
import com.drabetro.cloud.entities.ContentEditEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;
import io.dcloud.H554B8D4B.R;

@RunWith(RobolectricTestRunner.class)
public class BrokeEditActivityTest extends TestUtil.CmsTest {
    /**
     * Holds the last ContentEditEnum that onEvent received; it is set only while this test is
     * registered on the default EventBus.
     */
    private ContentEditEnum posted;

    @Before
    public void prepare() {
        // AppConfig was loaded in an earlier test, whose storage folder is not this test's
        AppConfig.IMAGE_FLODER_PATH = Environment.getExternalStorageDirectory().getPath() + "/iodcloudH554B8D4B/image/";
        // Member "1001" with a bound mobile is the normal user; the send test signs in again over
        // this to get a member without a mobile or a blacklisted one.
        signIn("1001", "13800000000");
        // Granted up front so the camera and recorder flows go straight to their screens instead
        // of asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    // As the callers start it: the brands (item 0 is the menu's own, not listed) and the menu position.
    private BrokeEditActivity open(int pos) {
        // The four items get ids b0 to b3 from the list size at insertion, so the id follows the
        // index: position 2 is "Traffic" with id b2, the brandid the send test expects.
        List<BrokeMenuEntity.BrokeMenuItem> items = new ArrayList<>();
        for (String name : new String[]{"All", "City", "Traffic", "Life"}) {
            BrokeMenuEntity.BrokeMenuItem item = new BrokeMenuEntity.BrokeMenuItem();
            item.setId("b" + items.size());
            item.setName(name);
            items.add(item);
        }
        BrokeMenuEntity menu = new BrokeMenuEntity();
        menu.setList(items);
        Intent intent = new Intent(app, BrokeEditActivity.class).putExtra("menuEntity", menu).putExtra("pos", pos);
        // setup runs create, start and resume, so the spinner, counter and place are filled before
        // the test looks at them.
        return Robolectric.buildActivity(BrokeEditActivity.class, intent).setup().get();
    }

    private BrokeEditActivity write(String title) {
        // Position 2 selects a brand, so with title and content filled the editor can send; only
        // the title differs between callers.
        BrokeEditActivity a = open(2);
        ((EditText) a.findViewById(R.id.newsbrokeedit_title)).setText(title);
        ((EditText) a.findViewById(R.id.newsbrokeedit_content)).setText("Water up to the knees");
        return a;
    }

    private void locate() {
        // The permission must be granted before the request, or no fix would arrive.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Address address = new Address(Locale.US);
        address.setAdminArea("Hubei");
        address.setLocality("Wuhan");
        address.setSubLocality("Jianghan");
        address.setThoroughfare("Jiefang Avenue");
        // Longitude comes first: the report later carries lng "114.25".
        placeDevice(114.25, 30.5, address);
        LocationUtils.getInstance().requestLocation(app);
        // Blocks until a fix exists, so an editor opened afterwards shows the place at once.
        waitFor(() -> LocationUtils.getInstance().getLocation() != null);
    }

    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Looks only at the most recent dialog; the result is false when none was shown or it has
        // been dismissed.
        return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null;
    }

    private static void tapInDialog(String text) {
        View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        // Fails with the wanted text as the message when the latest dialog has no such view.
        assertNotNull(text, button);
        button.performClick();
        // Idling runs what the click posted, such as a dismissal, the next dialog or a started
        // activity, before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Runs the screen the editor started, as the user would.
    private static <T extends Activity> T run(Class<T> screen, Intent started) {
        // The target class is checked first, so an intent for the wrong screen fails here instead
        // of building it.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    // Hands the screen's result back to the editor.
    private static void back(Activity editor, Intent started, Activity screen) {
        // Only a finished screen has set its final result; its code and data then reach the
        // editor's onActivityResult as the framework would deliver them.
        assertTrue(screen.isFinishing());
        shadowOf(editor).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static File file(String name) throws IOException {
        // Depends on prepare having set IMAGE_FLODER_PATH; mkdirs covers the first call in a fresh
        // storage folder.
        File dir = new File(AppConfig.IMAGE_FLODER_PATH);
        dir.mkdirs();
        File file = new File(dir, name);
        // 2048 zero bytes give non-empty content and overwrite any earlier file of that name.
        Files.write(file.toPath(), new byte[2048]);
        return file;
    }

    private static String toast() {
        // Only the newest toast is seen, so each check must follow the action that showed it.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void opensWithBrandsPlaceCounterAndAnonymity() {
        locate();
        BrokeEditActivity a = open(0);
        Spinner brands = a.findViewById(R.id.broke_spnnier);
        // Menu item 0 is left out, leaving City, Traffic and Life, and the brand prompt sits after
        // them: getCount reports 3 yet getItem(3) returns the prompt, which is what open(0)
        // selects.
        assertEquals(3, brands.getAdapter().getCount());
        assertEquals("City", brands.getAdapter().getItem(0));
        assertEquals(3, brands.getSelectedItemPosition());
        assertEquals(a.getString(R.string.broke_select_brand), brands.getAdapter().getItem(3));
        // The four Address parts set in locate, joined with no separator.
        assertEquals("HubeiWuhanJianghanJiefang Avenue", text(a, R.id.newsbrokeedit_location));
        // Nothing is typed yet, so the full limit of 36 is left.
        assertEquals("36", text(a, R.id.newsbrokeedit_titlesize));
        assertEquals(a.getString(R.string.type_anonymity), text(a, R.id.newsbrokeedit_type));
        // Title, content and brand are all missing, so send starts disabled.
        assertFalse(a.findViewById(R.id.newsbrokeedit_send).isEnabled());
    }

    @Test
    public void counterCountsDownAndSendNeedsBrandTitleAndContent() {
        BrokeEditActivity a = open(0);
        EditText title = a.findViewById(R.id.newsbrokeedit_title);
        TextView counter = a.findViewById(R.id.newsbrokeedit_titlesize);
        View send = a.findViewById(R.id.newsbrokeedit_send);
        title.setText("Flooded street");
        // "Flooded street" has 14 characters: 36 - 14 = 22 left, shown in the normal green.
        assertEquals("22", counter.getText().toString());
        assertEquals(a.getColor(R.color.color_04be02), counter.getCurrentTextColor());
        ((EditText) a.findViewById(R.id.newsbrokeedit_content)).setText("Water up to the knees");
        // Title and content alone do not enable send while the spinner shows the prompt.
        assertFalse(send.isEnabled());
        ((Spinner) a.findViewById(R.id.broke_spnnier)).setSelection(1);
        // The selection callback is posted, so the looper must run before send can change.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(send.isEnabled());
        title.setText("Flooded street near the station, water up to the knees");
        // That title has 54 characters, 18 over the limit of 36; the counter then shows the excess
        // in red instead of what is left.
        assertEquals("18", counter.getText().toString());
        assertEquals(0xFFFF0000, counter.getCurrentTextColor());
        title.setText("");
        // Emptying the title disables send again even with a brand chosen.
        assertFalse(send.isEnabled());
    }

    @Test
    public void attachmentsAreAddedWithinLimitsAndRemoved() throws IOException {
        // Ten images in the folder, one more than may be picked.
        for (int i = 0; i < 10; i++) {
            file("gallery" + i + ".jpg");
        }
        BrokeEditActivity a = open(1);
        // images from the gallery: nine at most
        tap(a, R.id.newsbrokeedit_image);
        tapInDialog(a.getString(R.string.open_gallery));
        Intent started = shadowOf(a).getNextStartedActivity();
        PicGalleryActivity gallery = run(PicGalleryActivity.class, started);
        GridView grid = gallery.findViewById(R.id.pic_gallery_grid);
        for (int i = 0; i < 10; i++) {
            grid.performItemClick(null, i, i);
        }
        // The tenth click is refused, with the limit 9 as the message's argument.
        assertEquals(gallery.getString(R.string.pic_gallery_max, 9), toast());
        tap(gallery, R.id.pic_gallery_ok);
        back(a, started, gallery);
        assertEquals(View.VISIBLE, a.findViewById(R.id.newsbrokeedit_image_layout3).getVisibility());
        // Nine thumbnails in three rows of equal size means four per row, 4 + 4 + 1, so the third
        // row holds one.
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.newsbrokeedit_image_layout3)).getChildCount());
        tap(a, R.id.newsbrokeedit_image);
        // With nine images attached, the image button toasts instead of offering a source.
        assertEquals(a.getString(R.string.audio_not_gt_nine), toast());
        // the preview deletes them all: no empty rows stay
        tap(a, 300);
        started = shadowOf(a).getNextStartedActivity();
        PicPreviewActivity preview = run(PicPreviewActivity.class, started);
        for (int i = 0; i < 9; i++) {
            // Each delete removes the shown image, so nine deletes empty the list.
            tap(preview, R.id.pic_preview_delete);
        }
        back(a, started, preview);
        for (int id : new int[]{R.id.newsbrokeedit_image_layout1, R.id.newsbrokeedit_image_layout2, R.id.newsbrokeedit_image_layout3}) {
            // Rows left without images are hidden, not kept empty.
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
        }
        // a photo from the camera
        tap(a, R.id.newsbrokeedit_image);
        tapInDialog(a.getString(R.string.open_camera));
        started = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
        // RESULT_OK with null data is enough for the editor to add one photo to the first row.
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.newsbrokeedit_image_layout1)).getChildCount());
        // audio: five at most; one recorded for real, then one deleted
        for (int i = 0; i < 5; i++) {
            tap(a, R.id.newsbrokeedit_audio);
            started = shadowOf(a).getNextStartedActivity();
            BrokeAudioRecordActivity recorder = run(BrokeAudioRecordActivity.class, started);
            tap(recorder, R.id.broke_media_action);
            // Two taps on the action button end with the recorder finishing with its result, which
            // back asserts.
            tap(recorder, R.id.broke_media_action);
            back(a, started, recorder);
        }
        tap(a, R.id.newsbrokeedit_audio);
        // A sixth tap on the audio button only toasts the limit of five.
        assertEquals(a.getString(R.string.audio_not_gt_five), toast());
        tap(a, 201);
        started = shadowOf(a).getNextStartedActivity();
        BrokeAudioActivity audio = run(BrokeAudioActivity.class, started);
        tap(audio, R.id.broke_media_delete);
        back(a, started, audio);
        // Deleting one of the five leaves four in the first audio row.
        assertEquals(4, ((ViewGroup) a.findViewById(R.id.newsbrokeedit_audio_layout1)).getChildCount());
        // videos: three at most, picked from the device
        for (int i = 0; i < 3; i++) {
            tap(a, R.id.newsbrokeedit_video);
            tapInDialog(a.getString(R.string.open_video_gallery));
            started = shadowOf(a).getNextStartedActivity();
            VideoUploadActivity videos = run(VideoUploadActivity.class, started);
            Intent pick = shadowOf(videos).getNextStartedActivity();
            assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.getData());
            // The pick answers with a file URI to a fresh fixture in the image folder.
            shadowOf(videos).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("v" + i + ".mp4"))));
            back(a, started, videos);
        }
        assertEquals(3, ((ViewGroup) a.findViewById(R.id.newsbrokeedit_video_layout)).getChildCount());
        tap(a, R.id.newsbrokeedit_video);
        // A fourth video is refused with a toast.
        assertEquals(a.getString(R.string.video_not_gt_three), toast());
        tap(a, 100);
        started = shadowOf(a).getNextStartedActivity();
        NewsBrokeVideoActivity video = run(NewsBrokeVideoActivity.class, started);
        tap(video, R.id.broke_media_delete);
        back(a, started, video);
        // Deleting one of three leaves two.
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.newsbrokeedit_video_layout)).getChildCount());
    }

    @Test
    public void placeIsChosenAndTypeSwitches() {
        locate();
        // write runs after locate, so the editor already knows the place.
        BrokeEditActivity a = write("Flooded street");
        tap(a, R.id.newsbrokeedit_location_layout);
        Intent started = shadowOf(a).getNextStartedActivity();
        NewsBrokeMapActivity map = run(NewsBrokeMapActivity.class, started);
        // The map screen opens holding the editor's current place text for editing.
        assertEquals("HubeiWuhanJianghanJiefang Avenue", text(map, R.id.broke_form_edit));
        ((EditText) map.findViewById(R.id.broke_form_edit)).setText("Jiefang Avenue, north gate");
        tap(map, R.id.broke_form_ok);
        back(a, started, map);
        assertEquals("Jiefang Avenue, north gate", text(a, R.id.newsbrokeedit_location));
        tap(a, R.id.newsbrokeedit_type);
        tapInDialog(a.getString(R.string.type_anonymity_publish));
        // Choosing anonymous keeps the default label; choosing public switches it.
        assertEquals(a.getString(R.string.type_anonymity), text(a, R.id.newsbrokeedit_type));
        tap(a, R.id.newsbrokeedit_type);
        tapInDialog(a.getString(R.string.type_public_publish));
        assertEquals(a.getString(R.string.type_public), text(a, R.id.newsbrokeedit_type));
        // both go out with the report
        int sent = cms.reports().size();
        tap(a, R.id.newsbrokeedit_send);
        tapInDialog("OK");
        waitFor(() -> cms.reports().size() > sent);
        // sent was counted before the tap, so the new report sits at that index whatever earlier
        // tests recorded.
        JSONObject report = cms.reports().get(sent);
        assertEquals("Jiefang Avenue, north gate", report.getString("address"));
        // The longitude placed in locate is sent even though the place text was edited.
        assertEquals("114.25", report.getString("lng"));
        // Public sends "1"; the default anonymous type sends "0", as the send test checks.
        assertEquals("1", report.getString("ispublic"));
    }

    /**
     * EventBus finds this method by its name and parameter type while the test is registered, and
     * it records what the editor posts after publishing.
     */
    public void onEvent(ContentEditEnum event) {
        posted = event;
    }

    @Test
    public void sendChecksThenUploadsAndPublishes() throws IOException {
        // over-long title
        tap(write("Flooded street near the station, water up to the knees"), R.id.newsbrokeedit_send);
        assertEquals(app.getString(R.string.title_not_gt_36), toast());
        // no bound mobile: bind it, then the send goes on
        signIn("1001", null);
        BrokeEditActivity a = write("Flooded street");
        tap(a, R.id.newsbrokeedit_send);
        assertTrue(dialogShows(a.getString(R.string.please_bound_mobile)));
        tapInDialog("OK");
        Intent started = shadowOf(a).getNextStartedActivity();
        // The bind screen receives the signed-in account.
        assertEquals("1001", ((AccountEntity) started.getSerializableExtra("accountEntity")).getMemberid());
        BoundMobileActivity bind = run(BoundMobileActivity.class, started);
        ((EditText) bind.findViewById(R.id.broke_form_edit)).setText("13900001111");
        // Confirming stores the typed number for the account, as the next check shows.
        tap(bind, R.id.broke_form_ok);
        back(a, started, bind);
        assertEquals("13900001111", AccountUtils.getMobile(app));
        tap(a, R.id.newsbrokeedit_send);
        // After binding, the same send goes on to the confirmation.
        assertTrue(dialogShows(a.getString(R.string.sure_send_edit)));
        // a blacklisted member is told so
        signIn("9999", "13800000000");
        BrokeEditActivity blocked = write("Flooded street");
        // once the blacklist answer is in (a tap before it opens the confirm dialog)
        waitFor(() -> {
            tap(blocked, R.id.newsbrokeedit_send);
            return app.getString(R.string.broke_in_black_list).equals(toast());
        });

        // the report: a photo (gone from the folder, so its upload fails first) and an audio clip
        signIn("1001", "13800000000");
        // A connected mobile network makes the editor suggest wifi before uploading.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        a = write("Flooded street");
        tap(a, R.id.newsbrokeedit_image);
        tapInDialog(a.getString(R.string.open_gallery));
        File photo = file("photo.jpg");
        // The path is handed back but the file is gone, so the first upload of this photo fails.
        photo.delete();
        // The gallery result is built by hand: the selected paths plus a media index list holding
        // the same path.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("selectPhotos", new ArrayList<>(Collections.singletonList(photo.getPath())))
                .putParcelableArrayListExtra("mediaList", new ArrayList<>(Collections.singletonList(new BrokeMediaIndex(2, photo.getPath())))));
        tap(a, R.id.newsbrokeedit_audio);
        // The recorder's result is built by hand too: a time of 3 and the clip's path.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("time", 3).putExtra("path", file("clip.m4a").getPath()));
        // Registered just before sending, so posted only catches this publish.
        EventBus.getDefault().register(this);
        tap(a, R.id.newsbrokeedit_send);
        tapInDialog("OK");
        assertTrue(dialogShows(a.getString(R.string.suggest_send_with_wifi)));
        // Accepting the suggestion continues the upload over mobile.
        tapInDialog(a.getString(R.string.lib_sureTitle));
        // One image failed, so the count in the message is 1.
        String failed = a.getString(R.string.image_attach_upload_fail, 1);
        waitFor(() -> dialogShows(failed));
        // The photo is restored so that the retry can upload it.
        Files.write(photo.toPath(), new byte[4096]);
        tapInDialog(a.getString(R.string.continue_to_upload));
        // a is reassigned above, so the lambda needs an effectively final copy.
        BrokeEditActivity sent = a;
        waitFor(sent::isFinishing);
        EventBus.getDefault().unregister(this);
        assertEquals(a.getString(R.string.send_success), toast());
        assertEquals(ContentEditEnum.BROKE_ADD, posted);
        JSONObject report = cms.reports().get(cms.reports().size() - 1);
        assertEquals("Flooded street", report.getString("title"));
        // The brand id at position 2.
        assertEquals("b2", report.getString("brandid"));
        // The default anonymous type.
        assertEquals("0", report.getString("ispublic"));
        JSONArray data = report.getJSONArray("datainfo");
        // One entry per uploaded attachment: the photo and the clip.
        assertEquals(2, data.size());
        assertTrue(data.toJSONString(), data.toJSONString().contains("image") && data.toJSONString().contains("audio"));
        started = shadowOf(a).getNextStartedActivity();
        // After publishing, the editor opens the new report's detail with that report id and both
        // flags set.
        assertEquals(report.getString("reportid"), ((BrokeItem) started.getSerializableExtra("entity")).getReportid());
        assertTrue(started.getBooleanExtra("isMyBroke", false) && started.getBooleanExtra("isFromEdit", false));
        BrokeDetailActivity detail = run(BrokeDetailActivity.class, started);
        waitFor(() -> "Flooded street".equals(text(detail, R.id.broke_detail_title)));
        assertEquals("Water up to the knees", text(detail, R.id.broke_detail_content));
        // The section line names the brand chosen at position 2.
        assertTrue(text(detail, R.id.broke_detail_info).startsWith("Section: Traffic\nAddress: "));
        // The single photo.
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.broke_detail_images)).getChildCount());
    }

    @Test
    public void leavingAsksFirst() {
        BrokeEditActivity a = open(1);
        // The top-left button asks before leaving.
        tap(a, R.id.tx_indicatorleft);
        assertTrue(dialogShows(a.getString(R.string.sure_exit_edit)));
        tapInDialog("Cancel");
        assertFalse(a.isFinishing());
        // The back key shows the same question.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialogShows(a.getString(R.string.sure_exit_edit)));
        tapInDialog("OK");
        // Only OK finishes the editor.
        assertTrue(a.isFinishing());
    }
}
