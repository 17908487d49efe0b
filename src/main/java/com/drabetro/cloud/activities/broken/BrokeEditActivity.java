/*
 * Runs a compose screen for a report, with a title, body text, a brand chosen from a spinner, a
 * location, a public or anonymous flag, and up to 9 images, 5 audio clips and 3 videos.
 * Attachments come back from other screens through onActivityResult, which updates the per-kind
 * lists and mediaIndexes (the ordered list of every attachment) and then rebuilds the thumbnail
 * rows. Sending runs in this order: onClick checks the title and the bound mobile, prepareUploads
 * queues every attachment not yet uploaded, showSendConfirm and checkWifiAndSend confirm, the
 * queued files are transformed, uploadNextFile uploads them one at a time, and submitPublish posts
 * the report. uploadedPaths and uploadedFiles outlive a failed attempt, so a retry skips files
 * already on the server, and removing an attachment also purges its upload record. Generated
 * thumbnail views carry ids that encode their kind and their list position, and onClick decodes
 * them.
 */
package com.drabetro.cloud.activities.broken;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drabetro.cloud.activities.BoundMobileActivity;
import com.drabetro.cloud.activities.BrokeAudioRecordActivity;
import com.drabetro.cloud.activities.PicGalleryActivity;
import com.drabetro.cloud.activities.PicPreviewActivity;
import com.drabetro.cloud.activities.VideoUploadActivity;
import com.drabetro.cloud.api.BrokeRepository;
import com.drabetro.cloud.api.FileUploader;
import com.drabetro.cloud.api.callback.BrokeBlacklistCallback;
import com.drabetro.cloud.api.callback.BrokePublishCallback;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppConfig;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.base.TemplateManager;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.AudioEntity;
import com.drabetro.cloud.entities.BrokeDataInfoEntity;
import com.drabetro.cloud.entities.BrokeImageDataEntity;
import com.drabetro.cloud.entities.BrokeItem;
import com.drabetro.cloud.entities.BrokeMediaIndex;
import com.drabetro.cloud.entities.BrokeMenuEntity;
import com.drabetro.cloud.entities.BrokePublish;
import com.drabetro.cloud.entities.ContentEditEnum;
import com.drabetro.cloud.entities.FileEntity;
import com.drabetro.cloud.entities.UploadFileEntity;
import com.drabetro.cloud.utils.ImageLoadUtils;
import com.drabetro.cloud.utils.ScreenUtils;
import com.drabetro.cloud.views.AudioItemView;
import com.drabetro.ctmediacloud.base.BaseResultEntity;
import com.cytero.librarys.utils.AnimationUtil;
import com.cytero.librarys.utils.AppUtil;
import com.cytero.librarys.utils.BgTool;
import com.cytero.librarys.utils.DialogUtils;
import com.cytero.librarys.utils.FastJsonTools;
import com.cytero.librarys.utils.LocationUtils;
import com.cytero.librarys.utils.MediaUtils;
import com.cytero.librarys.utils.StringUtils;
import com.cytero.librarys.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tencent.map.geolocation.TencentLocation;

import de.greenrobot.event.EventBus;
import io.dcloud.H554B8D4B.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the header buttons, the three pickers and every generated
 * thumbnail, and owns all the attachment and upload state that the compose and send flow shares.
 */
public class BrokeEditActivity extends BaseActivity implements View.OnFocusChangeListener {
    private RelativeLayout titleLayout;
    private TextView backButton;
    private TextView titleText;
    private TextView sendButton;
    private EditText titleEdit;
    private EditText contentEdit;
    private ImageView cleanButton;
    private Spinner brandSpinner;
    private LinearLayout audioContainer1, audioContainer2, videoContainer,
            imageContainer1, imageContainer2, imageContainer3;
    private TextView locationIcon;
    private TextView locationText;
    private TextView titleSizeText;
    private TextView typeText;
    /**
     * False means anonymous, which is the default shown in afterViewInit. It is sent to publish as
     * "1" or "0" and is changed only by the type dialog.
     */
    private boolean isPublic = false;
    private AccountEntity account;
    /**
     * Read once in initData. A null value makes afterViewInit fill in "360" coordinates and the
     * no-location text.
     */
    private TencentLocation location;
    /**
     * Coordinates are kept as strings because publish takes them that way. They come from the
     * start-up location or from the map screen, which turns an empty value into "0".
     */
    private String longitude;
    private String latitude;
    /**
     * Size of pendingUploads when a batch starts, captured in checkWifiAndSend. It stays fixed
     * while the queue shrinks, and the progress formula divides by it.
     */
    private int totalUploads;
    /**
     * Upload queue. Index 0 is always the file in flight and is removed only after its upload
     * succeeds, so a retry resends the same head.
     */
    private List<UploadFileEntity> pendingUploads;
    /**
     * Server results for finished uploads, each stamped with its local path and kind.
     * submitPublish builds the report's data from this list, in this order.
     */
    private List<FileEntity> uploadedFiles;
    /**
     * Local paths already uploaded, plus the one currently in flight. prepareUploads skips these
     * paths, and onError drops the in-flight entry again.
     */
    private List<String> uploadedPaths;
    /**
     * Per-kind attachment lists. A thumbnail's list position is its view id minus 100, 200 or 300.
     */
    private ArrayList<VideoUploadActivity.VideoEntity> videos;
    private List<AudioEntity> audios;
    private ArrayList<String> photoPaths;
    /**
     * Every attachment in the order it was added. Type 2 is an image, 3 is sound and 4 is video,
     * as prepareUploads reads them. This order decides the upload order, and the video, gallery
     * and preview screens return a replacement for it.
     */
    private ArrayList<BrokeMediaIndex> mediaIndexes;
    private DisplayImageOptions imageOptions;
    /**
     * Set just before the camera is launched and read back on result 103 to build the saved
     * photo's path.
     */
    private String cameraImageName = "";
    /**
     * Spinner dialog shown during the file transform and again while the publish request runs.
     */
    private Dialog sendingDialog;
    /**
     * Horizontal progress dialog, created lazily by showUploadProgress along with
     * uploadProgressBar and uploadProgressText.
     */
    private Dialog loadingDialog;
    private ProgressBar uploadProgressBar;
    private TextView uploadProgressText;
    /**
     * Loaded in afterViewInit and passed to every FileUploader.upload call.
     */
    private int apiVersion;
    /**
     * Brand menu from the intent. Its first list entry is left out of the spinner and its last
     * spinner slot holds a hint, so spinner position p maps to list index p + 1.
     */
    private BrokeMenuEntity menuEntity;
    /**
     * Menu position from the intent key "pos". Zero selects the hint; any other value p selects
     * spinner position p - 1.
     */
    private int menuPosition = 0;
    /**
     * Filled in asynchronously by checkBlacklist. It stays false until the reply arrives and on
     * failure, so sending is allowed in those cases.
     */
    private boolean inBlacklist = false;
    /**
     * Blocks prepareUploads from running twice while the send confirmation is open. Every way that
     * dialog closes resets it.
     */
    private boolean submitting = false;

    /**
     * Both the on-screen back button and the hardware back key route here. Only the positive
     * choice closes the screen, and unsaved input is discarded.
     */
    private void showExitConfirm() {
        DialogUtils.getInstance(this).createAlertDialog(getString(R.string.cancle_newsbrokeedit),
                getString(R.string.sure_exit_edit), null, null, new DialogUtils.OnAlertDialogListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog, View view) {
                        dialog.dismiss();
                        finishActi(BrokeEditActivity.this, 1);
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog, View view) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitConfirm();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tx_indicatorleft:
                showExitConfirm();
                break;
            case R.id.newsbrokeedit_send:
                // A title longer than 36 characters blocks sending here. updateSendButton does not
                // look at length, so this is the only place the limit is enforced.
                if (titleEdit.getText().toString().length() > 36) {
                    showToast(R.string.title_not_gt_36);
                } else {
                    // An account without a mobile number must bind one first. Result 108 writes
                    // the number into account, so the next press gets past this check.
                    if (StringUtils.isEmpty(account.getMobile())) {
                        showBindMobileDialog();
                    } else {
                        prepareUploads();
                    }
                }
                break;
            case R.id.broke_edit_clean:
                titleEdit.setText("");
                break;
            case R.id.newsbrokeedit_location_layout: {
                // The map picker answers with request 107, carrying "lng", "lat" and "address".
                Intent intent = new Intent(this, NewsBrokeMapActivity.class);
                startActivityForResult(intent, 107);
                AnimationUtil.setAcitiityAnimation(this, 0);
            }
            break;
            case R.id.newsbrokeedit_type:
                showTypeDialog();
                break;
            case R.id.newsbrokeedit_image:
                chooseImage();
                break;
            case R.id.newsbrokeedit_video:
                chooseVideo();
                break;
            case R.id.newsbrokeedit_audio:
                chooseAudio();
                break;
            default:
                // 视频项 id 从 100 起，音频项从 200 起，图片项从 300 起
                if (id >= 0 && id < 200) {
                    // Video id 102 gives position 2 in videos. If the video screen returns OK with
                    // request 106, that video is removed.
                    Intent intent = new Intent(this, NewsBrokeVideoActivity.class);
                    intent.putExtra("position", id % 100);
                    intent.putExtra("path", videos.get(id % 100).getPath());
                    startActivityForResult(intent, 106);
                    AnimationUtil.setAcitiityAnimation(this, 0);
                } else if (id < 300 && id >= 200) {
                    // Audio id 203 gives index 3 in audios. The clip's length goes along under
                    // "time", and an OK result with request 105 deletes that clip.
                    Intent intent = new Intent(this, BrokeAudioActivity.class);
                    intent.putExtra("position", id % 200);
                    intent.putExtra("path", audios.get(id % 200).getPath());
                    intent.putExtra("time", audios.get(id % 200).getAudioTime());
                    startActivityForResult(intent, 105);
                    AnimationUtil.setAcitiityAnimation(this, 0);
                } else if (id >= 300 && id < 400) {
                    // The preview receives the whole photo list and mediaIndexes, starting at
                    // index id % 300. Its result comes back as 104, the same code the gallery
                    // uses, and replaces both lists.
                    Intent intent = new Intent(this, PicPreviewActivity.class);
                    intent.putStringArrayListExtra("photoList", photoPaths);
                    intent.putExtra("index", id % 300);
                    intent.putExtra("isFromNewsBrokeEdit", true);
                    intent.putExtra("appid", -5);
                    intent.putParcelableArrayListExtra("mediaList", mediaIndexes);
                    startActivityForResult(intent, 104);
                    AnimationUtil.setAcitiityAnimation(this, 0);
                }
                break;
        }
    }

    /**
     * Fire-and-forget query started from initData. Its only effect is the inBlacklist flag that
     * prepareUploads reads when the user sends.
     */
    private void checkBlacklist() {
        BrokeRepository.getInstance().queryBlacklist(this, account.getMemberid(), new BrokeBlacklistCallback() {
            @Override
            public void onFailure(String errorStr) {
                inBlacklist = false;
            }

            @Override
            public void onSuccess(BrokePublish result) {
                if (result.isIs_in_blacklist()) {
                    inBlacklist = true;
                } else {
                    inBlacklist = false;
                }
            }
        });
    }

    /**
     * Builds the upload queue from mediaIndexes, in attachment order. Each kind gets its own
     * counter, so a file's index is its 0-based position among the pending files of that kind.
     * Example: [image A (already uploaded), video V, image B] queues B as image 0 and V as video
     * 0. showUploadFailed reports that index plus one.
     */
    private void prepareUploads() {
        if (inBlacklist) {
            ToastUtils.show(this, getResources().getString(R.string.broke_in_black_list));
        } else {
            // While the confirmation from a previous press is still open, extra presses are
            // ignored.
            if (!submitting) {
                submitting = true;
                pendingUploads = new ArrayList<>();
                int imageCount = 0;
                int soundCount = 0;
                int videoCount = 0;

                for (int i = 0; i < mediaIndexes.size(); i++) {
                    int type = mediaIndexes.get(i).getType();
                    String path = mediaIndexes.get(i).getPath();
                    // Type codes other than 2, 3 and 4 fall through the switch and are never
                    // uploaded.
                    switch (type) {
                        case 2:
                            // Paths already uploaded are skipped, so after a failed batch a new
                            // send only queues what is still missing.
                            if (!uploadedPaths.contains(path)) {
                                pendingUploads.add(new UploadFileEntity(path, "image", imageCount++));
                            }
                            break;
                        case 3:
                            if (!uploadedPaths.contains(path)) {
                                pendingUploads.add(new UploadFileEntity(path, "sound", soundCount++));
                            }
                            break;
                        case 4:
                            if (!uploadedPaths.contains(path)) {
                                pendingUploads.add(new UploadFileEntity(path, "video", videoCount++));
                            }
                            break;
                    }
                }

                // The queue is built before asking, so checkWifiAndSend can tell an empty queue
                // from a batch of uploads.
                showSendConfirm();
            }
        }
    }

    /**
     * Option 0 makes the report public and option 1 makes it anonymous. typeText is updated to
     * match the flag.
     */
    private void showTypeDialog() {
        DialogUtils.getInstance(this).showAlertDialogOption(getString(R.string.type_public_publish),
                getString(R.string.type_anonymity_publish), false, new DialogUtils.OnAlertDialogOptionListener() {
                    @Override
                    public void onClickOption(int position) {
                        switch (position) {
                            case 0:
                                isPublic = true;
                                typeText.setText(R.string.type_public);
                                break;
                            case 1:
                                isPublic = false;
                                typeText.setText(R.string.type_anonymity);
                                break;
                        }
                    }
                });
    }

    private void showSendConfirm() {
        Dialog dialog = DialogUtils.getInstance(this).createAlertDialog(getString(R.string.send_newsbrokeedit),
                getString(R.string.sure_send_edit), null, null, new DialogUtils.OnAlertDialogListener() {
                    // submitting is cleared before going on. From here on, the dialogs and the
                    // upload callbacks control the flow.
                    @Override
                    public void onPositiveClick(Dialog dialog, View view) {
                        dialog.dismiss();
                        submitting = false;
                        checkWifiAndSend();
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog, View view) {
                        dialog.dismiss();
                        submitting = false;
                    }
                });
        // Outside taps cannot close the dialog. Back-key cancels go through the cancel listener,
        // which also clears submitting so the send button works again.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                submitting = false;
            }
        });
        dialog.show();
    }

    /**
     * The positive choice opens the binding screen with the current account. Its OK result (108)
     * updates the mobile number.
     */
    private void showBindMobileDialog() {
        DialogUtils.getInstance(this).createAlertDialog(null, getString(R.string.please_bound_mobile),
                null, null, new DialogUtils.OnAlertDialogListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog, View view) {
                        dialog.dismiss();
                        Intent it = new Intent(BrokeEditActivity.this, BoundMobileActivity.class);
                        it.putExtra("accountEntity", account);
                        startActivityForResult(it, 108);
                        AnimationUtil.setAcitiityAnimation(BrokeEditActivity.this, 0);
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog, View view) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Shows the spinner and hands the queue to MediaUtils together with what-code 300 and
     * messageHandler. That handler calls onTransformDone when message 300 arrives, which is how
     * uploading starts.
     */
    private void startImageTransform() {
        sendingDialog.show();
        MediaUtils.startTransformImageTask(pendingUploads, 300, this.messageHandler);
    }

    /**
     * showUploadProgress has to run before the bar is reset, because it creates uploadProgressBar
     * on first use. The first upload starts only after the dialog is visible.
     */
    private void onTransformDone() {
        sendingDialog.dismiss();
        showUploadProgress();
        uploadProgressBar.setProgress(0);
        uploadProgressText.setText(getString(R.string.aleady_upload) + "0%");
        uploadNextFile();
    }

    private void checkWifiAndSend() {
        // With nothing to upload (text only, or every file already sent), the report is published
        // at once and no dialog or transform step runs.
        if (pendingUploads.isEmpty()) {
            submitPublish();
        } else {
            // Captured once per batch. The progress formula needs the original count while
            // pendingUploads shrinks.
            totalUploads = pendingUploads.size();
            if (AppUtil.isWifi(BrokeEditActivity.this)) {
                startImageTransform();
            } else {
                // Off Wi-Fi the user must confirm first. Choosing negative leaves the queue built
                // but sends nothing.
                Dialog dialog = DialogUtils.getInstance(BrokeEditActivity.this)
                        .createAlertDialog(null, getString(R.string.suggest_send_with_wifi),
                                getString(R.string.lib_sureTitle), null, new DialogUtils.OnAlertDialogListener() {
                                    @Override
                                    public void onPositiveClick(Dialog dialog, View view) {
                                        dialog.dismiss();
                                        startImageTransform();
                                    }

                                    @Override
                                    public void onNegativeClick(Dialog dialog, View view) {
                                        dialog.dismiss();
                                    }
                                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }

    /**
     * Uploads the head of the queue. On success the callback removes the head and calls this
     * method again, so files go up strictly one after another. The path is recorded before the
     * result arrives, and onError takes that entry back off.
     */
    private void uploadNextFile() {
        uploadedPaths.add(pendingUploads.get(0).getPath());
        FileUploader.upload(pendingUploads.get(0).getType(), pendingUploads.get(0).getType(),
                pendingUploads.get(0).getPath(), true, new FileUploader.UploadCallback() {
                    @Override
                    public void onUploaded(FileEntity result) {
                        // The result is stamped with its local path and kind. removeUploadedPath
                        // matches on the path, and submitPublish maps the kind to an entry type.
                        result.setPath(pendingUploads.get(0).getPath());
                        result.setFile_identifier(pendingUploads.get(0).getType());
                        uploadedFiles.add(result);
                        // The head is removed only after success, so the next call, or a retry
                        // after an error, sees the correct file at index 0.
                        pendingUploads.remove(0);
                        if (pendingUploads.isEmpty()) {
                            // When the last file is done, the progress dialog goes away,
                            // MediaUtils clears its backup files, and the report is published.
                            loadingDialog.dismiss();
                            MediaUtils.deleteBakFile();
                            submitPublish();
                        } else {
                            uploadNextFile();
                        }
                    }

                    @Override
                    public void onProgress(long total, long current, boolean isUpload, String filePath) {
                        if (isUpload) {
                            // Overall percent is this file's share plus the files already
                            // finished, all in long integer division. Example: 4 files with 3
                            // still queued (the second is uploading) and 500 of 1000 bytes sent:
                            // 50000/4000 = 12, plus (4-3)*100/4 = 25, giving 37.
                            float progress = current * 100 / (total * totalUploads)
                                    + (totalUploads - pendingUploads.size()) * 100 / totalUploads;
                            uploadProgressBar.setProgress((int) progress);
                            uploadProgressText.setText(getString(R.string.aleady_upload) + (int) progress + "%");
                        }
                    }

                    @Override
                    public void onError() {
                        // The last uploadedPaths entry is the path added at the start of this
                        // call. Removing it lets a retry add it again without creating a
                        // duplicate.
                        loadingDialog.dismiss();
                        uploadedPaths.remove(uploadedPaths.size() - 1);
                        showUploadFailed();
                    }
                }, apiVersion);
    }

    private void showUploadProgress() {
        // Built on first use only. Later batches and retries reuse the same dialog, bar and text.
        if (loadingDialog == null) {
            View dialogView = LayoutInflater.from(this).inflate(R.layout.view_horizontalprogressdialog, null);
            uploadProgressBar = (ProgressBar) dialogView.findViewById(R.id.horizontal_progressbar);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) uploadProgressBar.getLayoutParams();
            // The bar is as wide as the screen minus the DIMEN_100PX dimension.
            params.width = (int) (ScreenUtils.getScreenWidth(this) - getResources().getDimension(R.dimen.DIMEN_100PX));
            uploadProgressBar.setLayoutParams(params);
            uploadProgressBar.setMax(100);
            uploadProgressBar.setProgress(0);
            uploadProgressText = (TextView) dialogView.findViewById(R.id.horizontal_progress_message);
            loadingDialog = new Dialog(this, R.style.custom_dialog);
            // The dialog cannot be cancelled, so back or outside taps cannot hide it while an
            // upload is in progress.
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setContentView(dialogView);
        }
        loadingDialog.show();
    }

    /**
     * The queue head is the file that failed. Its kind picks the message and its per-kind index,
     * plus one, is shown as a 1-based number.
     */
    private void showUploadFailed() {
        String type = pendingUploads.get(0).getType();
        int index = pendingUploads.get(0).getIndex() + 1;

        String msg;
        if (type.equals("image"))
            msg = String.format(getString(R.string.image_attach_upload_fail), index);
        else if (type.equals("sound"))
            msg = String.format(getString(R.string.audio_attach_upload_fail), index);
        else
            msg = String.format(getString(R.string.video_attach_upload_fail), index);
        Dialog dialog = DialogUtils.getInstance(BrokeEditActivity.this).createAlertDialog(null,
                msg, getString(R.string.continue_to_upload), null, new DialogUtils.OnAlertDialogListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog, View view) {
                        // Retrying resumes from the same head. Files already finished stay in
                        // uploadedFiles and are not sent again.
                        dialog.dismiss();
                        showUploadProgress();
                        uploadNextFile();
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog, View view) {
                        // Dismissing leaves the queue and the upload records as they are. A later
                        // send rebuilds the queue and skips every path already uploaded.
                        dialog.dismiss();
                    }
                });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Turns every uploaded file into an entry of the report's data list. Images carry their id and
     * url, sound entries are sent as "audio" with the vid, and any other kind is treated as video
     * with the vid. The list is then serialized and sent with the form fields.
     */
    private void submitPublish() {
        sendingDialog.show();
        List<BrokeDataInfoEntity> dataInfos = new ArrayList<>();
        for (FileEntity file : uploadedFiles) {
            String type = file.getFile_identifier();
            if (type.equals("image"))
                dataInfos.add(new BrokeDataInfoEntity("image", new BrokeImageDataEntity(file.getId(), file.getUrl())));
            else if (type.equals("sound"))
                dataInfos.add(new BrokeDataInfoEntity("audio", file.getVid()));
            else
                dataInfos.add(new BrokeDataInfoEntity("video", file.getVid()));
        }
        // If serialization throws, the report is still published, with an empty data string.
        String dataInfo = "";
        try {
            dataInfo = FastJsonTools.createJsonString(dataInfos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Spinner entries are shifted one place from the menu list, so spinner position 0 is list
        // entry 1. Adding one recovers the list index.
        String brandId = menuEntity.getList().get(brandSpinner.getSelectedItemPosition() + 1).getId();
        BrokeRepository.getInstance().publish(this, titleEdit.getText().toString().trim(),
                contentEdit.getText().toString().trim(), account.getMemberid(), locationText.getText().toString(),
                longitude, latitude, (isPublic ? "1" : "0"), brandId, 2, dataInfo, new BrokePublishCallback() {
                    @Override
                    public void onFailure(String errorStr) {
                        showToast(errorStr);
                        sendingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(BaseResultEntity result) {
                        // On success a BROKE_ADD event is posted and the screen closes. If the
                        // response carries a publish record, it is parsed to open the new report's
                        // detail screen.
                        showToast(R.string.send_success);
                        sendingDialog.dismiss();
                        EventBus.getDefault().post(ContentEditEnum.BROKE_ADD);
                        finishActi(BrokeEditActivity.this, 1);
                        if (result.getData() != null) {
                            try {
                                BrokePublish brokePublish = FastJsonTools.createJsonBean(result.getData().getPublish(), BrokePublish.class);
                                if (brokePublish != null) {
                                    jumpToDetail(brokePublish);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.broke_edit_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            menuEntity = (BrokeMenuEntity) bundle.getSerializable("menuEntity");
            menuPosition = bundle.getInt("pos");
        }
        // Every attachment and upload list starts empty. Requests 101 and 104 later replace
        // mediaIndexes and videos with the lists another screen returns.
        mediaIndexes = new ArrayList<BrokeMediaIndex>();
        uploadedFiles = new ArrayList<FileEntity>();
        uploadedPaths = new ArrayList<String>();
        videos = new ArrayList<VideoUploadActivity.VideoEntity>();
        audios = new ArrayList<AudioEntity>();
        photoPaths = new ArrayList<String>();
        imageOptions = ImageOptionsUtils.getListOptions(1);
        location = LocationUtils.getInstance().getLocation();
        isPublic = false;
        account = AccountUtils.getAccountEntity(BrokeEditActivity.this);
        sendingDialog = DialogUtils.getInstance(this).createProgressDialog(null);
        checkBlacklist();
    }

    @Override
    protected void initView() {
        titleLayout = (RelativeLayout) findView(R.id.title_layout);
        titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));

        backButton = (TextView) findView(R.id.tx_indicatorleft);
        // The right header icon is hidden but keeps its space, so the title stays centred.
        findView(R.id.iv_indicatorright).setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(this);
        BgTool.setTextBgIcon(this, backButton, R.string.txicon_top_back_48);
        titleText = (TextView) findView(R.id.tx_indicatorcentra);

        titleText.setText(R.string.send_newsbroke);
        sendButton = (TextView) findView(R.id.newsbrokeedit_send);
        sendButton.setOnClickListener(this);
        titleEdit = (EditText) findView(R.id.newsbrokeedit_title);

        contentEdit = (EditText) findView(R.id.newsbrokeedit_content);
        titleSizeText = (TextView) findView(R.id.newsbrokeedit_titlesize);
        locationIcon = (TextView) findView(R.id.newsbrokeedit_location_icon);
        BgTool.setTextBgIcon(this, locationIcon, R.string.txicon_location, R.color.color_999999);
        locationText = (TextView) findView(R.id.newsbrokeedit_location);
        findView(R.id.newsbrokeedit_location_layout).setOnClickListener(this);
        typeText = (TextView) findView(R.id.newsbrokeedit_type);
        typeText.setOnClickListener(this);
        cleanButton = (ImageView) findView(R.id.broke_edit_clean);
        cleanButton.setOnClickListener(this);
        // The clear button stays hidden until the title has non-blank text, as decided in the
        // title watcher.
        cleanButton.setVisibility(View.GONE);
        audioContainer1 = (LinearLayout) findView(R.id.newsbrokeedit_audio_layout1);
        audioContainer2 = (LinearLayout) findView(R.id.newsbrokeedit_audio_layout2);
        videoContainer = (LinearLayout) findView(R.id.newsbrokeedit_video_layout);
        imageContainer1 = (LinearLayout) findView(R.id.newsbrokeedit_image_layout1);
        imageContainer2 = (LinearLayout) findView(R.id.newsbrokeedit_image_layout2);
        imageContainer3 = (LinearLayout) findView(R.id.newsbrokeedit_image_layout3);

        findView(R.id.newsbrokeedit_video).setOnClickListener(this);
        findView(R.id.newsbrokeedit_audio).setOnClickListener(this);
        findView(R.id.newsbrokeedit_image).setOnClickListener(this);

        ((ImageView) findView(R.id.newsbrokeedit_image)).getDrawable().setColorFilter(ActivityUtils.getThemeColor(this), PorterDuff.Mode.SRC_ATOP);
        ((ImageView) findView(R.id.newsbrokeedit_video)).getDrawable().setColorFilter(ActivityUtils.getThemeColor(this), PorterDuff.Mode.SRC_ATOP);
        ((ImageView) findView(R.id.newsbrokeedit_audio)).getDrawable().setColorFilter(ActivityUtils.getThemeColor(this), PorterDuff.Mode.SRC_ATOP);
        // Every media row starts hidden. The refresh methods show only the rows that have items.
        videoContainer.setVisibility(View.GONE);
        audioContainer1.setVisibility(View.GONE);
        audioContainer2.setVisibility(View.GONE);
        imageContainer1.setVisibility(View.GONE);
        imageContainer2.setVisibility(View.GONE);
        imageContainer3.setVisibility(View.GONE);
        findView(R.id.broke_edit_line).setBackgroundColor(ActivityUtils.getThemeColor(this));
        initBrandSpinner();
        // Installs the callback that resumes a waiting image or video request once the camera
        // permission result arrives.
        setPermissionCallback(permissionCallback);
    }

    /**
     * Fills the brand spinner from menuEntity. List entry i goes into slot i - 1, skipping entry
     * 0, and the last slot holds a hint text. Example: a list [A, B, C] gives [B, C, hint]. The
     * adapter hides the last slot from the dropdown. With no menuEntity, the spinner is never set
     * up.
     */
    private void initBrandSpinner() {
        ((ImageView) findView(R.id.broke_spinner_arrow_background)).getDrawable().
                setColorFilter(ActivityUtils.getThemeColor(this), PorterDuff.Mode.SRC_ATOP);
        if (menuEntity != null) {
            brandSpinner = (Spinner) findView(R.id.broke_spnnier);
            int count = menuEntity.getList().size();
            String[] entries = new String[count];
            for (int i = 1; i < count; i++) {
                String name = menuEntity.getList().get(i).getName();
                entries[i - 1] = StringUtils.isEmpty(name) ? "" : name;
            }
            entries[count - 1] = getResources().getString(R.string.broke_select_brand);
            BrokeBrandAdapter adapter = new BrokeBrandAdapter(this, R.layout.spinner_item, entries);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown);
            brandSpinner.setAdapter(adapter);
            if (menuPosition == 0) {
                // adapter.getCount() is one less than the array length, so it is exactly the index
                // of the hint slot. Selecting it shows the hint as the current value.
                brandSpinner.setSelection(adapter.getCount());
            } else {
                // Menu position p becomes spinner position p - 1, the same shift that
                // submitPublish undoes.
                brandSpinner.setSelection(menuPosition - 1);
            }
            brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    updateSendButton();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
    }

    /**
     * The send button is disabled in three cases: the hint slot is selected (its position equals
     * the list size minus one), the title is empty, or there is no body text and no image, audio
     * or video. It runs after every title, body, brand or attachment change.
     */
    private void updateSendButton() {
        if (brandSpinner.getSelectedItemPosition() == (menuEntity.getList().size() - 1)
                || StringUtils.isEmpty(titleEdit.getText().toString())
                || (StringUtils.isEmpty(contentEdit.getText().toString()) && photoPaths.isEmpty()
                && audios.isEmpty() && videos.isEmpty())) {
            sendButton.setEnabled(false);
            sendButton.setTextColor(getResources().getColor(R.color.color_cccccc));
        } else {
            sendButton.setEnabled(true);
            sendButton.setTextColor(getResources().getColor(R.color.color_ffffff));
        }
    }

    @Override
    protected void afterViewInit() {
        apiVersion = TemplateManager.getApiVersion(this);
        // Updates the clear button and the character counter on every title change.
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The clear button only appears for a title with visible characters. Spaces alone
                // keep it hidden.
                if (titleEdit.getText().toString().trim().equals("")) {
                    cleanButton.setVisibility(View.GONE);
                } else {
                    cleanButton.setVisibility(View.VISIBLE);
                }
                // The counter shows remaining characters in green, or the overflow in red.
                // Example: 30 characters shows a green 6, and 40 shows a red 4.
                int nowTitleSize = titleEdit.getText().toString().length();
                if (nowTitleSize > 36) {
                    // Red marks the overflow count.
                    titleSizeText.setTextColor(Color.RED);
                    titleSizeText.setText((nowTitleSize - 36) + "");
                } else {
                    titleSizeText.setTextColor(getResources().getColor(R.color.color_04be02));
                    titleSizeText.setText((36 - nowTitleSize) + "");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButton();
            }
        });
        // Both fields report focus changes to onFocusChange, which does nothing.
        titleEdit.setOnFocusChangeListener(this);
        contentEdit.setOnFocusChangeListener(this);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButton();
            }
        });
        closeKeyboard();
        // Sets the send button's first state. With the title empty it starts disabled.
        updateSendButton();
        if (location != null) {
            longitude = location.getLongitude() + "";
            latitude = location.getLatitude() + "";
            // The address is the province, city, district, street and street number joined with no
            // separator. Any part equal to "Unknown" is left out.
            locationText.setText(("Unknown".equals(location.getProvince()) ? "" : location.getProvince())
                    + (("Unknown".equals(location
                    .getCity())) ? "" : location.getCity())
                    + (("Unknown".equals(location
                    .getDistrict())) ? "" : location.getDistrict())
                    + (("Unknown".equals(location
                    .getStreet())) ? "" : location.getStreet())
                    + (("Unknown".equals(location
                    .getStreetNo())) ? "" : location
                    .getStreetNo()));
        } else {
            // With no location at start, both coordinates are sent as "360" unless the map screen
            // later supplies values.
            longitude = "360";
            latitude = "360";
            locationText.setText(getResources().getString(R.string.not_location));
        }
        // The counter starts at the full allowance of 36.
        titleSizeText.setText("36");
        typeText.setText(R.string.type_anonymity);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled. A cancelled picker leaves every list untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:
                    // The video screen sends back its full video list and mediaIndexes, which
                    // replace the current ones wholesale.
                    videos = data.getParcelableArrayListExtra("list");
                    mediaIndexes = data.getParcelableArrayListExtra("mediaList");
                    refreshVideos();
                    break;
                case 102:
                    // A recorded clip is appended to audios and added to mediaIndexes as type 3,
                    // so it uploads after the attachments added before it.
                    AudioEntity audio = new AudioEntity();
                    audio.setAudioTime(data.getIntExtra("time", 0));
                    audio.setPath(data.getStringExtra("path"));
                    audios.add(audio);
                    mediaIndexes.add(new BrokeMediaIndex(3, audio.getPath()));
                    refreshAudios();
                    break;
                case 103:
                    // The camera saves to the name chosen in openImageSource. The photo is added
                    // as type 2 at the end of mediaIndexes.
                    MediaUtils.afterCamera(this, AppConfig.IMAGE_FLODER_PATH + cameraImageName);
                    photoPaths.add(AppConfig.IMAGE_FLODER_PATH + cameraImageName);
                    mediaIndexes.add(new BrokeMediaIndex(2, AppConfig.IMAGE_FLODER_PATH + cameraImageName));
                    refreshImages();
                    break;
                case 104:
                    // Finds uploaded images that the new selection dropped, so their upload
                    // records can be discarded. Example: uploaded [a.jpg, b.jpg, v.mp4] with
                    // [b.jpg] still selected leaves [a.jpg, v.mp4] after the first loop and
                    // [a.jpg] after the second, so only a.jpg is purged.
                    List<String> filePaths = new ArrayList<>(uploadedPaths);
                    List<String> newPaths = data.getStringArrayListExtra("selectPhotos");

                    for (String item : newPaths) {
                        if (uploadedPaths.contains(item)) {
                            filePaths.remove(item);
                        }
                    }

                    //已上传的音频、视频保留，不随图片删除
                    for (FileEntity item : uploadedFiles) {
                        // Audio and video paths also sit in uploadedPaths but never appear in the
                        // photo selection. Without this loop they would be treated as dropped.
                        if (item.getFile_identifier().equals("sound") || item.getFile_identifier().equals("video")) {
                            filePaths.remove(item.getPath());
                        }
                    }

                    for (String filePath : filePaths) {
                        removeUploadedPath(filePath);
                    }

                    photoPaths.clear();
                    // The returned selection and mediaIndexes replace the local ones entirely,
                    // because the gallery or preview may have added, removed or reordered images.
                    photoPaths.addAll(data.getStringArrayListExtra("selectPhotos"));
                    mediaIndexes = data.getParcelableArrayListExtra("mediaList");
                    refreshImages();
                    break;
                case 105:
                    // The path is read before the list removal. A missing "position" defaults to
                    // 0, and the path is used to purge both the upload record and the mediaIndexes
                    // entry.
                    String audioPath = audios.get(data.getIntExtra("position", 0)).getPath();
                    removeUploadedPath(audioPath);
                    audios.remove(data.getIntExtra("position", 0));
                    removeMediaIndex(audioPath);
                    refreshAudios();
                    break;
                case 106:
                    String videoPath = videos.get(data.getIntExtra("position", 0)).getPath();
                    removeUploadedPath(videoPath);
                    videos.remove(data.getIntExtra("position", 0));
                    removeMediaIndex(videoPath);
                    refreshVideos();
                    break;
                case 107:
                    // An empty coordinate becomes "0". An empty address keeps whatever text is
                    // already shown.
                    longitude = StringUtils.isEmpty(data.getStringExtra("lng")) ? "0" : data.getStringExtra("lng");
                    latitude = StringUtils.isEmpty(data.getStringExtra("lat")) ? "0" : data.getStringExtra("lat");
                    String address = StringUtils.isEmpty(data.getStringExtra("address")) ? locationText.getText().toString() : data.getStringExtra("address");
                    locationText.setText(address);
                    break;
                case 108:
                    //更新账号信息中的手机号码
                    account.setMobile(data.getStringExtra("mobile"));
                    // The change is written to the in-memory account, so the mobile check in
                    // onClick passes on the next press.
                    AccountUtils.setAccountEntity(this, account);
                    break;
            }
        }
    }

    /**
     * Removes the last entry in mediaIndexes whose path matches, ignoring case. The path must be
     * present: with no match the index stays -1, and remove(-1) throws IndexOutOfBoundsException.
     */
    private void removeMediaIndex(String path) {
        int index = -1;
        for (int i = mediaIndexes.size() - 1; i >= 0; i--) {
            if (path.equalsIgnoreCase(mediaIndexes.get(i).getPath())) {
                index = i;
                break;
            }
        }
        mediaIndexes.remove(index);
    }

    /**
     * Drops one path from uploadedPaths and the first upload result with the same path, so a
     * removed attachment is neither published nor treated as already uploaded.
     */
    private void removeUploadedPath(String path) {
        uploadedPaths.remove(path);
        // The loop reads a copy but removes from the real list. It stops at the first removal, so
        // index i still lines up with uploadedFiles.
        List<FileEntity> uploadedFilesCopy = new ArrayList<>(uploadedFiles);
        for (int i = 0; i < uploadedFilesCopy.size(); i++) {
            FileEntity entity = uploadedFilesCopy.get(i);
            if (entity.getPath().equals(path)) {
                uploadedFiles.remove(i);
                break;
            }
        }
    }

    private void chooseVideo() {
        // The cap of 3 matches the videoCount passed to the video screen. Option 0 records a new
        // video and option 1 picks one from the gallery.
        if (videos.size() == 3) {
            showToast(R.string.video_not_gt_three);
        } else {
            DialogUtils.getInstance(BrokeEditActivity.this).showAlertDialogOption(getString(R.string.open_video),
                    getString(R.string.open_video_gallery), true, new DialogUtils.OnAlertDialogOptionListener() {
                        @Override
                        public void onClickOption(int position) {
                            switch (position) {
                                case 0:
                                    requestVideo(true);
                                    break;
                                case 1:
                                    requestVideo(false);
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * Remembers which request is waiting for the camera permission: 0 is an image, 1 is a video.
     * The pending flags keep the camera/record choice so permissionCallback can finish the request
     * after the user grants access.
     */
    private int permissionAction;
    private boolean pendingCamera;
    private boolean pendingRecord;

    /**
     * The state is saved before checkPerms. If the permission is already granted, the page opens
     * at once; otherwise permissionCallback opens it later.
     */
    private void requestVideo(boolean isRecord) {
        permissionAction = 1;
        pendingRecord = isRecord;
        if (checkPerms(new String[]{Manifest.permission.CAMERA})) {
            openVideoPage(isRecord);
        }
    }

    /**
     * Sends the current video and mediaIndexes lists along. The OK result (101) replaces both.
     */
    private void openVideoPage(boolean isRecord) {
        Intent intent = new Intent(BrokeEditActivity.this, VideoUploadActivity.class);
        intent.putExtra("isRecord", isRecord);
        intent.putExtra("isFromNewsBrokeEdit", true);
        intent.putParcelableArrayListExtra("list", videos);
        intent.putParcelableArrayListExtra("mediaList", mediaIndexes);
        intent.putExtra("videoCount", 3);
        startActivityForResult(intent, 101);
        AnimationUtil.setAcitiityAnimation(this, 0);
    }

    private void chooseAudio() {
        // Five is the limit. Below that, the record screen returns one clip per visit as result
        // 102.
        if (audios.size() == 5) {
            showToast(R.string.audio_not_gt_five);
        } else {
            Intent intent = new Intent(BrokeEditActivity.this, BrokeAudioRecordActivity.class);
            intent.putExtra("isFromNewsBrokeEdit", true);
            startActivityForResult(intent, 102);
            AnimationUtil.setAcitiityAnimation(this, 0);
        }
    }

    private void chooseImage() {
        // Nine images at most, the same as the "max" passed to the gallery and the slots in the
        // three image rows.
        if (photoPaths.size() == 9) {
            showToast(R.string.audio_not_gt_nine);
        } else {
            DialogUtils.getInstance(BrokeEditActivity.this).showAlertDialogOption(getString(R.string.open_camera),
                    getString(R.string.open_gallery), true, new DialogUtils.OnAlertDialogOptionListener() {
                        @Override
                        public void onClickOption(int position) {
                            switch (position) {
                                case 0:
                                    requestImage(true);
                                    break;
                                case 1:
                                    requestImage(false);
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * Both the camera and the gallery ask for the camera permission before going on.
     */
    private void requestImage(boolean isCamera) {
        pendingCamera = isCamera;
        permissionAction = 0;
        if (checkPerms(new String[]{Manifest.permission.CAMERA})) {
            openImageSource(isCamera);
        }
    }

    private void openImageSource(boolean isCamera) {
        if (isCamera) {
            // A timestamp file name keeps each photo distinct. The field keeps it until result 103
            // reads it back.
            cameraImageName = System.currentTimeMillis() + ".jpg";
            MediaUtils.startCamera(this, 103, cameraImageName);
        } else {
            Intent intent = new Intent(BrokeEditActivity.this, PicGalleryActivity.class);
            intent.putExtra("max", 9);
            // The gallery starts from the current selection and mediaIndexes and returns both as
            // result 104.
            intent.putStringArrayListExtra("selectPhotos", photoPaths);
            intent.putParcelableArrayListExtra("mediaList", mediaIndexes);
            startActivityForResult(intent, 104);
            AnimationUtil.setAcitiityAnimation(this, 0);
        }
    }

    private int getVideoThumbSize() {
        // This size is used for both video and image thumbnails, so they render as equal squares.
        return (int) getResources().getDimension(R.dimen.DIMEN_140PX);
    }

    private int getItemSpacing() {
        return (int) getResources().getDimension(R.dimen.DIMEN_20PX);
    }

    /**
     * Rebuilds the video row from scratch. Each item gets id 100 + i, a stretched thumbnail and a
     * centred play icon, and sends clicks to onClick.
     */
    private void refreshVideos() {
        videoContainer.setVisibility(View.GONE);
        videoContainer.removeAllViews();
        if (videos.size() > 0) {
            videoContainer.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < videos.size(); i++) {
            RelativeLayout ll_videoItem = new RelativeLayout(this);
            ll_videoItem.setId(i + 100);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getVideoThumbSize(), getVideoThumbSize());
            params.setMargins(0, 0, getItemSpacing(), 0);
            ll_videoItem.setLayoutParams(params);
            ImageView iv_thumb = new ImageView(this);
            iv_thumb.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            iv_thumb.setScaleType(ImageView.ScaleType.FIT_XY);
            iv_thumb.setImageBitmap(videos.get(i).getThumbnail());
            ll_videoItem.addView(iv_thumb);
            ImageView iv_icon = new ImageView(this);
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.DIMEN_60PX),
                    (int) getResources().getDimension(R.dimen.DIMEN_60PX));
            iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            iv_icon.setLayoutParams(iconParams);
            iv_icon.setImageResource(R.drawable.ic_live_video_play);
            ll_videoItem.addView(iv_icon);
            ll_videoItem.setOnClickListener(this);
            videoContainer.addView(ll_videoItem);
        }
        updateSendButton();
    }

    /**
     * Rebuilds the audio row. Every clip goes into audioContainer1 with id 200 + i;
     * audioContainer2 is only cleared and hidden.
     */
    private void refreshAudios() {
        audioContainer1.setVisibility(View.GONE);
        audioContainer2.setVisibility(View.GONE);
        audioContainer1.removeAllViews();
        audioContainer2.removeAllViews();
        if (audios.size() <= 5 && audios.size() > 0) {
            audioContainer1.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < audios.size(); i++) {
            LinearLayout ll_audioItem = new LinearLayout(this);
            ll_audioItem.setId(i + 200);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll_audioItem.setLayoutParams(params);
            ll_audioItem.setOrientation(LinearLayout.VERTICAL);
            ll_audioItem.setGravity(Gravity.CENTER);
            AudioItemView audioView = new AudioItemView(this);
            audioView.setAudioTime(audios.get(i).getAudioTime() + "");
            audioView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            ll_audioItem.addView(audioView);
            ll_audioItem.setOnClickListener(this);
            audioContainer1.addView(ll_audioItem);
        }
        updateSendButton();
    }

    /**
     * Rebuilds up to three rows of four images, with ids 300 + i. One to four images show row 1,
     * five to eight show rows 1 and 2, and nine show all three. Example: six images put indexes 0
     * to 3 in row 1 and 4 to 5 in row 2.
     */
    private void refreshImages() {
        imageContainer1.setVisibility(View.GONE);
        imageContainer2.setVisibility(View.GONE);
        imageContainer3.setVisibility(View.GONE);
        imageContainer1.removeAllViews();
        imageContainer2.removeAllViews();
        imageContainer3.removeAllViews();
        if (photoPaths.size() <= 4 && photoPaths.size() > 0) {
            imageContainer1.setVisibility(View.VISIBLE);
        } else if (photoPaths.size() <= 8 && photoPaths.size() > 4) {
            imageContainer1.setVisibility(View.VISIBLE);
            imageContainer2.setVisibility(View.VISIBLE);
        } else if (photoPaths.size() > 8) {
            imageContainer1.setVisibility(View.VISIBLE);
            imageContainer2.setVisibility(View.VISIBLE);
            imageContainer3.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < photoPaths.size(); i++) {
            ImageView photoItem = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getVideoThumbSize(), getVideoThumbSize());
            // Indexes 3, 7 and 11 end a row, so they get no right margin.
            if (i != 3 && i != 7 && i != 11) {
                params.setMargins(0, 0, getItemSpacing(), 0);
            }
            photoItem.setLayoutParams(params);
            photoItem.setId(i + 300);
            photoItem.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoadUtils.displayImage(activity, "file://" + photoPaths.get(i), photoItem, R.drawable.loading_more_default_bg, imageOptions);
            photoItem.setOnClickListener(this);
            if (i < 4 && i >= 0) {
                imageContainer1.addView(photoItem);
            } else if (i < 8 && i >= 4) {
                imageContainer2.addView(photoItem);
            } else {
                imageContainer3.addView(photoItem);
            }
        }
        updateSendButton();
    }

    /**
     * Only what-code 300 is handled, the code that startImageTransform passes to the transform
     * task.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 300:
                    onTransformDone();
                    break;
            }
        }
    };

    PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void noPermission(List<String> permissions) {
            // An empty list means nothing was denied, and the request saved in requestImage or
            // requestVideo is resumed.
            if (permissions.size() == 0) {
                if (permissionAction == 0) {
                    openImageSource(pendingCamera);
                } else if (permissionAction == 1) {
                    openVideoPage(pendingRecord);
                }
            } else {
                // When the system would not show a rationale for the first denied permission, an
                // explanation dialog is shown instead. In any other denial nothing opens.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(BrokeEditActivity.this, permissions.get(0))) {
                    ActivityUtils.showPermDialog(BrokeEditActivity.this, R.string.camera_perm_dialog_msg, new DialogUtils.OnAlertDialogListener() {
                        @Override
                        public void onPositiveClick(Dialog dialog, View view) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegativeClick(Dialog dialog, View view) {

                        }
                    });
                }
            }
        }
    };

    /**
     * Needed for View.OnFocusChangeListener. Both text fields are registered, but focus changes
     * take no action.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
    }

    /**
     * Called after the screen has been finished on a successful publish. It opens the new report's
     * detail screen with only its report id set, or just shows a toast when there is no network.
     */
    private void jumpToDetail(BrokePublish result) {
        if (AppUtil.isNetworkAvailable(BrokeEditActivity.this)) {
            BrokeItem brokeItem = new BrokeItem();
            brokeItem.setReportid(result.getReportid());
            Intent intent = new Intent(this, BrokeDetailActivity.class);
            intent.putExtra("entity", brokeItem);
            intent.putExtra("isMyBroke", true);
            intent.putExtra("isFromEdit", true);
            startActivity(intent);
            AnimationUtil.setAcitiityAnimation(this, 0);
        } else {
            ToastUtils.show(this, getString(R.string.nonet));
        }
    }

    /**
     * Holds the brand names with a hint text in the last slot. getCount hides that slot from the
     * dropdown, but the spinner can still select it and draw it through getView.
     */
    public class BrokeBrandAdapter extends ArrayAdapter<String> {

        private Context context;
        private String[] items;

        public BrokeBrandAdapter(Context context, int resource,
                                 String[] objects) {
            super(context, resource, objects);
            this.context = context;
            this.items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when there is one and inflates spinner_item only when
            // needed.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item, parent, false);
            }
            TextView txtvwDisplay = (TextView) convertView.findViewById(android.R.id.text1);
            txtvwDisplay.setText(items[position]);
            // Text size is fixed at 16dp whatever the row layout says.
            txtvwDisplay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            // getCount is one less than the array length, so this position is only reached when
            // the hint slot is selected. It is drawn in grey to mark it as a prompt.
            if (position == getCount()) {//最后一项为提示文字
                txtvwDisplay.setTextColor(getResources().getColor(R.color.color_c3c3c3));
            } else {
                txtvwDisplay.setTextColor(Color.BLACK);
            }
            return convertView;
        }

        @Override
        public int getCount() {
            // One less than the array length keeps the trailing hint out of the dropdown list.
            return super.getCount() - 1;
        }
    }

}
