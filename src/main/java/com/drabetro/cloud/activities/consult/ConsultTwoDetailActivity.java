/*
 * Shows the detail screen for one consult item: it loads the item by the `contentId` intent extra,
 * then shows its text, attachments, replies, handling history and related items, and offers
 * follow, digg and share. `afterViewInit` starts `requestDetail` using the views found in
 * `initView`. On success, `renderDetail` stores the entity in `consultDetail` and fills the screen
 * through `updateShareData`, `refreshStatusIcon` and `bindDetailData`; `bindDetailData` in turn
 * calls `showContent` and `addReplyViews`. Audio players are kept in the shared `AppData` maps,
 * keyed by URL plus index. `pauseAllAudio` and `stopAllMedia` work on those maps on pause, on
 * destroy, on finish and before audio is rebuilt. `isLoading` blocks a retry tap while a detail
 * request is still running.
 */
package com.drabetro.cloud.activities.consult;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drabetro.cloud.activities.PicPreviewActivity;
import com.drabetro.cloud.adapters.NewsAdapter;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.ConsultDetailEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsDetailEntity;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.listener.LoginType;
import com.drabetro.cloud.utils.ImageLoadUtils;
import com.drabetro.cloud.utils.ScreenUtils;
import com.drabetro.cloud.views.ConsultDetailVideoView;
import com.drabetro.cloud.views.ConsultTwoDetailAudioView;
import com.drabetro.cloud.views.MyQuestionAnswerView;
import com.drabetro.cloud.views.NewsDetailBottomViewNew;
import com.drabetro.cloud.views.SharePanel;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.OpenCmsClient;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.cytero.librarys.utils.AnimationUtil;
import com.cytero.librarys.utils.AppUtil;
import com.cytero.librarys.utils.BgTool;
import com.cytero.librarys.utils.DialogUtils;
import com.cytero.librarys.utils.StringUtils;
import com.cytero.librarys.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.H554B8D4B.R;

/**
 * 问政二级详情页
 */
public class ConsultTwoDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * The cached login account. It is read in `initData` and read again in `onResume`, so a login
     * made on another screen is picked up. While it is null, requests send an empty member id.
     */
    private AccountEntity account;

    /**
     * True from the start of `requestDetail` until its success or failure callback runs. While it
     * is set, taps on the retry image are ignored.
     */
    private boolean isLoading = false;

    /**
     * Shows the overlay that covers the content. Only `R.drawable.loading` shows the progress
     * spinner; any other drawable id, such as `comment_nodata` or `loading_cup`, is shown as a
     * still image instead.
     */
    private void showLoadState(int loadImageResId, int loadTextResId) {
        loadingLayout.setVisibility(View.VISIBLE);
        loadText.setText(loadTextResId);
        if (loadImageResId == R.drawable.loading) {
            loadProgress.setVisibility(View.VISIBLE);
            loadImage.setVisibility(View.GONE);
        } else {
            loadImage.setVisibility(View.VISIBLE);
            loadProgress.setVisibility(View.GONE);
            loadImage.setImageResource(loadImageResId);
        }
    }

    /**
     * Pausing and clearing happen in one try block. If pausing throws `IllegalStateException`, it
     * is printed and the two clear calls after it do not run.
     */
    private void stopAllMedia() {
        try {
            pauseAllAudio();
            appData.clearConsultTwoDetailAudioViewMap();
            appData.clearPlayerMap();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aty_consult_two_detail;
    }

    /**
     * Read once in `initData`; `showContent` uses it to size the image thumbnails.
     */
    private int screenWidth;
    private ImageView suggestStateImage;
    private ImageView superviseImage;
    private TextView diggTextBottom;
    private TextView diggNumDetail;
    private TextView attentionText;
    private ImageView loadImage;
    private TextView loadText;
    private ProgressBar loadProgress;
    private ScrollView contentScroll;
    private TextView consultTitle;
    private TextView realNameText;
    private TextView timeText;
    private TextView contentText;
    /**
     * Stays null until the first successful load. The follow, digg and related-item paths all read
     * it.
     */
    private ConsultDetailEntity consultDetail;
    private AppData appData;
    private LinearLayout fileLayout;
    private TextView askText;
    /**
     * Reused across renders: `showContent` clears it before refilling it. The whole list goes to
     * the picture preview, not only the thumbnails shown.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    private TextView shareButton;
    private LinearLayout suggestContentLayout;
    private TextView browseNum;
    private TextView diggText;
    private TextView diggNum;
    /**
     * Mirrors `is_follow` from the loaded detail, then flips on every successful follow request.
     */
    private boolean isFollowed;
    /**
     * The digg click is acted on only while this is false; a successful digg sets it to true.
     */
    private boolean isDigged = false;
    /**
     * Both request handles are kept so that `onDestroy` can cancel whatever is still pending.
     */
    private OpenCmsClient detailRequest;
    private OpenCmsClient actionRequest;
    private TextView diggIcon;
    private TextView attentionIcon;
    private RelativeLayout loadingLayout;
    private LinearLayout attentionLayout;
    private RelativeLayout diggLayout;
    private String contentId;
    private Dialog progressDialog;
    private RelativeLayout bottomLayout;
    private ListView relatedListView;
    private View themeLine;
    private LinearLayout recommendLayout;
    private NewsAdapter relatedAdapter;
    private TextView recommendTitle;
    private RelativeLayout titleLayout;
    private TextView backButton;
    private TextView titleText;
    private LinearLayout groupNameLayout;
    /**
     * Tracks whether the handling history in `processText` is expanded; each tap on the group-name
     * row flips it.
     */
    private boolean groupNameExpanded;
    private TextView groupName;
    private TextView processText;
    private String pageSource;
    /**
     * Status text of the last transfer, plus its group name when that name is non-empty. It is set
     * only when the detail's overall status is non-zero, and an empty value hides the group-name
     * row.
     */
    private String transferStatus;
    /**
     * Stays null until a detail with share data has loaded. Until then, share clicks do nothing.
     */
    private NewsDetailEntity shareEntity;
    private NewsDetailBottomViewNew bottomView;


    @Override
    protected void initData(Bundle savedInstanceState) {
        // The dialog is cancelable, so the user can close it while a follow or digg request runs.
        // That is why the callbacks check `isShowing` before dismissing it.
        progressDialog = DialogUtils.getInstance(this).createProgressDialog(null);

        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        appData = AppData.getInstance();
        // String concatenation turns a missing extra into the text "null" instead of a null
        // reference.
        contentId = "" + getIntent().getStringExtra("contentId");
        pageSource = getIntent().getStringExtra("pageSource");
        account = AccountUtils.getAccountEntity(this);
        screenWidth = ScreenUtils.getScreenWidth(this);
    }

    @Override
    protected void initView() {
        titleLayout = findView(R.id.title_layout);
        titleLayout.setBackgroundColor(getResources().getColor(R.color.color_ffffff));

        backButton = findView(R.id.tx_indicatorright);
        backButton.setOnClickListener(this);

        titleText = findView(R.id.tx_indicatorcentra);
        titleText.setText(R.string.consult_detail);
        titleText.setTextColor(getResources().getColor(R.color.color_000000));

        // The back button's icon is tinted with the app's theme color.
        BgTool.setTextBgIcon(this, backButton, R.string.txicon_top_back_48,ActivityUtils.getThemeColor(activity), true);

        // The loading overlay that `showLoadState` switches between the spinner and a result
        // image.
        loadingLayout = (RelativeLayout) findViewById(R.id.news_content_BigImageView);
        loadImage = (ImageView) findViewById(R.id.add_load_image);
        // Tapping the result image retries the detail load.
        loadImage.setOnClickListener(this);
        loadText = (TextView) findViewById(R.id.add_load_text);
        loadProgress = (ProgressBar) findViewById(R.id.add_load_progress);

        contentScroll = findView(R.id.consultdetail_layout);
        consultTitle = findView(R.id.consultdetail_title);
        groupName = findView(R.id.group_name);
        timeText = findView(R.id.consultdetail_time);
        contentText = findView(R.id.consultdetail_content);
        fileLayout = findView(R.id.consultdetail_file);
        suggestContentLayout = findView(R.id.consultdetail_suggest_content);
        askText = findView(R.id.tv_ask);
        shareButton = findView(R.id.tv_indicatorleft);
        shareButton.setOnClickListener(this);
        // The share icon is tinted with the theme color, the same as the back icon.
        BgTool.setTextBgIcon(activity, shareButton, R.string.txicon_share_44,ActivityUtils.getThemeColor(this), true);

        suggestStateImage = findView(R.id.consultdetail_suggest_state);

        browseNum = findView(R.id.browse_num);
        diggText = findView(R.id.digg_tv);
        diggNum = findView(R.id.digg_num);

        superviseImage = findView(R.id.supervision_consult);

        bottomLayout = findView(R.id.bottom_rl);

        attentionLayout = findView(R.id.ll_attention);
        diggLayout = findView(R.id.rl_digg);

        attentionLayout.setOnClickListener(this);
        diggLayout.setOnClickListener(this);

        attentionIcon = findView(R.id.attention_icon_tv);
        attentionText = findView(R.id.attention_tv);

        diggIcon = findView(R.id.digg_icon_tv);
        diggTextBottom = findView(R.id.digg_tv_bottom);

        diggNumDetail = findView(R.id.digg_num_detail);
        realNameText = findView(R.id.realname);
        themeLine = findView(R.id.line_theme);
        themeLine.setBackgroundColor(ActivityUtils.getThemeColor(this));

        relatedListView = findView(R.id.government_detail_consult_lv);

        recommendTitle = findView(R.id.title_recommend);
        recommendLayout = findView(R.id.recommend_ll);

        groupNameLayout = findView(R.id.ll_group_name);
        processText = findView(R.id.process_government);

        // The bottom view gets app id -4 and its panels are hidden. This screen uses only its
        // share panel, opened from the title-bar share button.
        bottomView = findView(R.id.view_newsdetail_bottom);
        bottomView.setAppId(-4);
        bottomView.hideBottomPanels();
        setBottomListener();
    }

    private void setBottomListener() {
        // The listener is an inner-class instance tied to this `bottomView`, so it must be created
        // through that instance.
        NewsDetailBottomViewNew.BottomViewListener listener = bottomView.new BottomViewListener() {
            @Override
            public void shareBtnClick(SharePanel panel, String type) {
                // Sharing is refused with a toast when there is no network. While the detail has
                // not loaded, `shareEntity` is null and the tap does nothing.
                if (!AppUtil.isNetworkAvailable(ConsultTwoDetailActivity.this)){
                    ToastUtils.show(ConsultTwoDetailActivity.this,getString(R.string.nonet));
                    return;
                }
                if (shareEntity != null) {
                    // The "-4" here matches the app id given to the bottom view in `initView`.
                    panel.share(shareEntity, type, "-4");
                }
            }
        };
        bottomView.setNewsDetailBottomViewListener(listener);
    }

    @Override
    protected void afterViewInit() {
        groupNameLayout.setOnClickListener(this);
        // The adapter starts empty; `renderDetail` fills it once the related items arrive.
        relatedAdapter = new NewsAdapter(this, new ArrayList<NewItem>(), relatedListView);
        recommendTitle.setText(getString(R.string.reports));

        diggTextBottom.setText(getString(R.string.up_top));
        attentionText.setText(getString(R.string.attention_label));

        relatedListView.setOnItemClickListener(this);
        // An empty `BitmapDrawable` as selector draws nothing, so tapped rows show no highlight.
        relatedListView.setSelector(new BitmapDrawable());
        relatedListView.setAdapter(relatedAdapter);

        // Resets the digg state before loading: the counters are hidden, `isDigged` is false and
        // the not-yet-digged icon is shown.
        diggNum.setVisibility(View.GONE);
        diggText.setVisibility(View.GONE);
        isDigged = false;
        BgTool.setTextBgIcon(this, diggIcon, R.string.txicon_zan, R.color.color_2589ff);
        // First load of the detail. Retries go through the load image in `onClick`.
        requestDetail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_indicatorright:
                // Goes through the overridden `finishActi`, which stops media before the screen
                // closes.
                finishActi(activity, 1);
                break;
            case R.id.add_load_image:
                if (!isLoading) {
                    requestDetail();
                }
                break;
            case R.id.tv_indicatorleft:
                // Only the share panel opens here; the share itself runs through
                // `setBottomListener`.
                bottomView.showSharePanel();
                break;
            case R.id.ll_attention:
                // Follow and digg act on the shown detail, so nothing is sent before it has loaded.
                if (consultDetail != null && checkLoggedIn()) {
                    requestAction(actionRequest, "follow", R.string.attention_success);
                }
                break;
            case R.id.rl_digg:
                // Digg needs no login check, unlike follow. It is sent only while `isDigged` is
                // false and the detail has loaded.
                if (!isDigged && consultDetail != null) {
                    requestAction(actionRequest, "digg", R.string.zan_success);
                }
                break;
            case R.id.ll_group_name:
                // Toggles between showing and hiding the handling history under the group name.
                if (groupNameExpanded == false) {
                    groupNameExpanded = true;
                    processText.setVisibility(View.VISIBLE);
                } else {
                    groupNameExpanded = false;
                    processText.setVisibility(View.GONE);
                }
                break;
        }
    }

    final void requestDetail() {
        // The content is hidden and the spinner shown until a callback decides between showing the
        // content and an error state.
        isLoading = true;
        showLoadState(R.drawable.loading, R.string.loading);
        contentScroll.setVisibility(View.GONE);

        // An empty member id is sent when no one is logged in. The handle is kept so `onDestroy`
        // can cancel it.
        detailRequest = CTMediaCloudRequest.getInstance()
                .requestConsultDetailData(contentId, account == null ? "" : account.getMemberid(), ConsultDetailEntity.class, new CmsSubscriber<ConsultDetailEntity>(this) {
                    @Override
                    public void onSuccess(ConsultDetailEntity consultDetailEntity) {
                        renderDetail(consultDetailEntity);
                    }

                    // A null entity shows the no-data image. Otherwise the entity is stored in
                    // `consultDetail` before anything reads it, because every helper called here
                    // uses that field.
                    public void renderDetail(ConsultDetailEntity entity) {
                        isLoading = false;
                        if (entity == null) {
                            ConsultTwoDetailActivity.this.showLoadState(R.drawable.comment_nodata, R.string.load_fail_null);
                            contentScroll.setVisibility(View.GONE);
                        } else {
                            loadingLayout.setVisibility(View.GONE);
                            contentScroll.setVisibility(View.VISIBLE);
                            consultDetail = entity;
                            // Must run after `consultDetail` is assigned, because
                            // `updateShareData` reads the field rather than the parameter.
                            updateShareData();
                            browseNum.setText("" + entity.getPv());

                            // An `is_follow` of 1 means already followed; any other value shows
                            // the not-followed icon.
                            if (consultDetail.getIs_follow() == 1) {
                                isFollowed = true;
                                BgTool.setTextBgIcon(activity, attentionIcon, R.string.txicon_collect_had, R.color.color_2589ff);
                            } else {
                                isFollowed = false;
                                BgTool.setTextBgIcon(activity, attentionIcon, R.string.txicon_un_collect_48, R.color.color_2589ff);
                            }

                            diggNumDetail.setText("" + entity.getDigg());

                            // 相关问答
                            if (consultDetail.getRelated() == null || consultDetail.getRelated().size() == 0) {
                                recommendLayout.setVisibility(View.GONE);
                            } else {
                                recommendLayout.setVisibility(View.VISIBLE);
                                // The old rows are cleared first, so a reload does not add the
                                // same related items twice.
                                relatedAdapter.clearData();
                                relatedAdapter.addData(consultDetail.getRelated());
                                // Sets the list's height to the sum of its row heights so every
                                // row is laid out.
                                fixListViewHeight(relatedListView);
                            }

                            //办理部门状态
                            StringBuffer transferString = new StringBuffer();
                            List<ConsultDetailEntity.Transfer> transfers = entity.getTransfer();
                            if (transfers != null && transfers.size() > 0) {
                                for (ConsultDetailEntity.Transfer transfer : transfers) {
                                    String statusString = getStatusText(transfer.getStatus());
                                    transferString.append("\n" + statusString + "·" + transfer.getGroupname() + " " + transfer.getCreatedstr());
                                }
                                // Only the last transfer counts. For example, a last transfer with
                                // status 3 and group "Water" gives the reply status text + " ·
                                // Water". With an empty group name, only the status text remains.
                                // When there are no transfers or the status is 0, `transferStatus`
                                // keeps its earlier value.
                                if (consultDetail.getStatus() != 0) {
                                    transferStatus = StringUtils.isEmpty(consultDetail.getTransfer().get(consultDetail.getTransfer().size() - 1).getGroupname()) ? getStatusText(consultDetail.getTransfer().get(consultDetail.getTransfer().size() - 1).getStatus()) :
                                            getStatusText(consultDetail.getTransfer().get(consultDetail.getTransfer().size() - 1).getStatus()) + " · " + consultDetail.getTransfer().get(consultDetail.getTransfer().size() - 1).getGroupname();
                                }
                            }
                            processText.setText(transferString);
                            // With no history to show, the group-name row stops responding to
                            // taps.
                            if (transferString.length() == 0) {
                                groupNameLayout.setClickable(false);
                            }
                            // These run after `transferStatus` is computed, because
                            // `bindDetailData` uses it to show or hide the group-name row.
                            refreshStatusIcon();
                            bindDetailData();
                            //阅读积分
                            ActivityUtils.getIntegarl(activity, "SYS_READ");
                        }
                    }

                    @Override
                    public void onFailure(String errorCode) {
                        showToast(errorCode);
                        ConsultTwoDetailActivity.this.showLoadState(R.drawable.loading_cup, R.string.load_fail_null);
                        contentScroll.setVisibility(View.GONE);
                        isLoading = false;
                    }
                });

    }

    /**
     * Maps a transfer status code to a label. Code 0 and any unlisted code both give
     * `passed_on_to`; for example, 2 gives `back_to` and -1 gives `have_audit`.
     */
    protected String getStatusText(int status){
        String statusString;
        switch (status) {
            case 0:
                statusString = getString(R.string.passed_on_to);
                break;
            case 1:
                statusString = getString(R.string.accpect_to);
                break;
            case 3:
                statusString = getString(R.string.have_reply);
                break;
            case -1:
                statusString = getString(R.string.have_audit);
                break;
            case 2:
                statusString = getString(R.string.back_to);
                break;
            default:
                statusString = getString(R.string.passed_on_to);
                break;
        }
        return statusString;
    }

    /**
     * Builds a fresh view for each row, with no convert view, and measures it with both specs set
     * to 0, which is UNSPECIFIED. It adds up the measured heights and sets the sum as the list's
     * height; dividers and list padding are not counted. It returns early when the list has no
     * adapter.
     */
    public static void fixListViewHeight(ListView lv) {
        ListAdapter listAdapter = lv.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, lv);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = lv.getLayoutParams();
        params.height = totalHeight;
        lv.setLayoutParams(params);
    }

    // 关注与点赞
    private void requestAction(OpenCmsClient client, String type, final int text) {
        progressDialog.show();
        if ("follow".equals(type)) { // 关注
            // The same follow call serves both follow and unfollow. Which one the UI shows after
            // success depends only on the local `isFollowed` flag.
            actionRequest = CTMediaCloudRequest.getInstance()
                    .consultFollow(contentId,account == null ? "" : account.getMemberid(),new CmsSubscriber<String>(this){

                        @Override
                        public void onSuccess(String s) {
                            // The dialog may already be closed, since the user can cancel it, so
                            // it is dismissed only if it is still showing.
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // Flips the local state and also updates `is_follow` on the cached
                            // detail, so the icon and the entity stay in step.
                            if (!isFollowed) { // 未关注
                                isFollowed = true;
                                BgTool.setTextBgIcon(activity, attentionIcon, R.string.txicon_collect_had, R.color.color_2589ff);
                                ToastUtils.show(activity, getResources().getString(R.string.attention_success));
                                consultDetail.setIs_follow(1);
                            } else {
                                isFollowed = false;
                                BgTool.setTextBgIcon(activity, attentionIcon, R.string.txicon_un_collect_48, R.color.color_2589ff);
                                ToastUtils.show(activity, getResources().getString(R.string.attention_cancel));
                                consultDetail.setIs_follow(0);
                            }
                        }

                        @Override
                        public void onFailure(String errorCode) {
                            ToastUtils.show(activity, errorCode);
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });

        } else if ("digg".equals(type)) {
            actionRequest = CTMediaCloudRequest.getInstance()
                    .consultDigg(contentId, new CmsSubscriber<String>(this) {
                        @Override
                        public void onSuccess(String s) {
                            handleDiggResult(s);
                        }

                        // Shows the success message first, then flips `isDigged` and changes the
                        // cached count by one instead of loading it again. For example, a count of
                        // 7 becomes 8 after a digg. It also requests the like-points award.
                        public void handleDiggResult(String s){
                            ToastUtils.show(activity, getString(text));
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (!isDigged) { // 未支持
                                isDigged = true;
                                BgTool.setTextBgIcon(activity, diggIcon, R.string.txicon_yizan, R.color.color_2589ff);
                                consultDetail.setDigg(consultDetail.getDigg() + 1);
                            } else {
                                isDigged = false;
                                BgTool.setTextBgIcon(activity, diggIcon, R.string.txicon_zan, R.color.color_2589ff);
                                consultDetail.setDigg(consultDetail.getDigg() - 1);
                            }

                            diggNumDetail.setText("" + consultDetail.getDigg());
                            ActivityUtils.getIntegarl(activity, "SYS_LIKE");
                        }

                        @Override
                        public void onFailure(String errorCode) {
                            // On failure, the digg state and count stay as they were; only the
                            // toast and the dialog dismissal happen.
                            ToastUtils.show(activity, errorCode);
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });
        }

    }

    /**
     * Reads the account again instead of using the cached field. When there is no member id, it
     * shows a login prompt that leads to the login screen with `LoginType.CONSULTDETAIL`. It
     * returns false right away, without waiting for the user to answer.
     */
    private boolean checkLoggedIn(){
        boolean isLoggedIn = false;
        AccountEntity accountEntity = AccountUtils.getAccountEntity(this);
        if (accountEntity == null || StringUtils.isEmpty(accountEntity.getMemberid())){
            DialogUtils.getInstance(this).createAlertDialog(null, getString(R.string.please_login), getString(R.string.login), null, new DialogUtils.OnAlertDialogListener() {
                @Override
                public void onPositiveClick(Dialog dialog, View view) {
                    dialog.dismiss();
                    ActivityUtils.startLoginActivity(activity, LoginType.CONSULTDETAIL);
                }

                @Override
                public void onNegativeClick(Dialog dialog, View view) {
                    dialog.dismiss();
                }
            }).show();
        }else{
            isLoggedIn = true;
        }
        return isLoggedIn;
    }

    /**
     * The status icon is looked up from the status code as a string. An `isflag` of 1 shows the
     * supervision badge; otherwise the badge is made `INVISIBLE`, which still keeps its space in
     * the layout.
     */
    protected void refreshStatusIcon() {
        if (consultDetail != null) {
            suggestStateImage.setImageResource(ActivityUtils.getConsultTwoTagIcon("" + consultDetail.getStatus()));
            suggestStateImage.setVisibility(View.VISIBLE);
            if (consultDetail.getIsflag() == 1) {
                superviseImage.setVisibility(View.VISIBLE);
            } else {
                superviseImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Expects `consultDetail` to be set. A null title shows as "null" because of the string
     * concatenation. The reply area is hidden when there are no replies.
     */
    private void bindDetailData() {
        consultTitle.setText("" + consultDetail.getTitle());
        if (consultDetail.getContents() != null) {
            showContent(consultDetail.getContents());
        }
        if (consultDetail.getReply() != null && !consultDetail.getReply().isEmpty()) {
            suggestContentLayout.setVisibility(View.VISIBLE);
            addReplyViews(consultDetail.getReply());
        } else {
            suggestContentLayout.setVisibility(View.GONE);
        }

        if (StringUtils.isEmpty(transferStatus)){
            groupNameLayout.setVisibility(View.GONE);
        }else{
            groupNameLayout.setVisibility(View.VISIBLE);
        }
        groupName.setText(transferStatus);
        timeText.setText(consultDetail.getCreated());

        // An anonymity value of 0 shows the anonymous-publish label; any other value shows the
        // real name.
        if (consultDetail.getAnonymity() == 0) {
            realNameText.setText(R.string.type_anonymity_publish);
        } else {
            realNameText.setText("" + consultDetail.getRealname());
        }
    }

    /**
     * Clears the old reply views first, so a reload does not stack them. Each reply view gets the
     * detail, the reply, its rating, the content id and the member id (null when logged out).
     * Tapping a reply opens the department screen for that reply's group id.
     */
    private void addReplyViews(List<ConsultDetailEntity.ConsultReply> replyList) {
        suggestContentLayout.removeAllViews();
        for (int i = 0; i < replyList.size(); i++) {
            MyQuestionAnswerView suggestView = new MyQuestionAnswerView(this);
            final ConsultDetailEntity.ConsultReply reply = replyList.get(i);
            suggestView.bindData(consultDetail, reply, reply.getRate1(), contentId, account == null ? null : account.getMemberid());
            suggestView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            suggestView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ConsultTwoDepartmentActivity.class);
                    intent.putExtra("groupid", reply.getGroup().getGroupid());
                    startActivity(intent);
                }
            });
            suggestContentLayout.addView(suggestView);
        }
    }

    /**
     * Clears the attachment area, then adds in order: one row of up to three image thumbnails, one
     * view per video and one view per audio item. The text view is hidden when the text is empty.
     */
    private void showContent(ConsultDetailEntity.ConsultContentEntity entity) {
        this.fileLayout.removeAllViews();
        if (StringUtils.isEmpty(entity.getText())) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText("" + entity.getText());
        }
        // Thumbnail width = (screen width − "ask" label width − margin) / 3. For example, a screen
        // of 1080, a label of 60 and a margin of 140 give `itemWidth` 880, so each thumbnail is
        // 293 pixels square.
        int askWidth = (int) askText.getPaint().measureText(getString(R.string.ask));
        float marginWidth = getResources().getDimension(R.dimen.DIMEN_140PX);
        int itemWidth = screenWidth - (int) (askWidth + marginWidth);

        //图片 处理
        if (entity.getImage() != null && !entity.getImage().isEmpty()) {
            this.imageUrls.clear();

            for (ConsultDetailEntity.ConsultContentEntity.ConsultContent content : entity.getImage()) {
                this.imageUrls.add(content.getContent());
            }

            if (imageUrls != null && imageUrls.size() > 0) {
                LinearLayout imageRow = new LinearLayout(this);
                imageRow.setOrientation(LinearLayout.HORIZONTAL);
                imageRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                int lenth = 0;
                // At most three thumbnails are shown. With five images, three appear, but the
                // preview still receives all five URLs.
                if (imageUrls.size() > 3) {
                    lenth = 3;
                } else {
                    lenth = imageUrls.size();
                }

                for (int i = 0; i < lenth; i++) {
                    ImageView imageView = new ImageView(this);
                    ImageLoadUtils.displayImage(activity, this.imageUrls.get(i), imageView, R.drawable.loading_default_bg_1v1, ImageOptionsUtils.getListOptions(9));
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(itemWidth / 3, itemWidth / 3);
                    // These margins are raw pixels, not dp.
                    imageViewParams.setMargins(5, 5, 5, 5);
                    imageView.setLayoutParams
                            (imageViewParams
                            );
                    imageRow.addView(imageView);
                    // The loop index is copied into a final local so the click listener opens the
                    // preview at this image.
                    final int position = i;
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, PicPreviewActivity.class);
                            intent.putStringArrayListExtra("photoList", imageUrls);
                            intent.putExtra("index", position);
                            activity.startActivity(intent);
                            AnimationUtil.setAcitiityAnimation(activity, 0);
                        }
                    });
                }
                this.fileLayout.setVisibility(View.VISIBLE);
                this.fileLayout.addView(imageRow);
            }
        }
        //视频 处理
        if (entity.getVideo() != null && !entity.getVideo().isEmpty()) {
            int lenth = entity.getVideo().size();
            for (int i = 0; i < lenth; i++) {
                ConsultDetailEntity.ConsultContentEntity.ConsultVideoContent content = entity.getVideo().get(i);
                String videoUrl = content.getContent().getSd();
                String videoThumb = content.getThumb();

                ConsultDetailVideoView videoView = null;
                // Only the state "success" passes true to the video view; any other state passes
                // false.
                if ("success".equals(content.getState())) {
                    videoView = new ConsultDetailVideoView(this, false, 0, 0, true, videoUrl);
                } else {
                    videoView = new ConsultDetailVideoView(this, false, 0, 0, false, videoUrl);
                }
                videoView.setBackgroundColor(Color.WHITE);
                videoView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (getResources().getDimension(R.dimen.DIMEN_300PX))));
                // The thumbnail is set together with the video's index in the list.
                videoView.setThumb(videoThumb, i);
                videoView.setContentInfo(contentId, consultDetail.getTitle(), "consult");
                this.fileLayout.setVisibility(View.VISIBLE);
                this.fileLayout.addView(videoView);
            }
        }

        //音频 处理
        stopAllMedia();
        if (entity.getAudio() != null && !entity.getAudio().isEmpty()) {
            int lenth = entity.getAudio().size();
            for (int i = 0; i < lenth; i++) {
                ConsultDetailEntity.ConsultContentEntity.ConsultContent content = entity.getAudio().get(i);

                String audioUrl = content.getContent();
                MediaPlayer mMediaPlayer = null;
                ConsultTwoDetailAudioView mConsultTwoDetailAudioView = null;
                // Each audio item gets its own `MediaPlayer`. Its key is the URL plus the index,
                // so the same URL used twice still gets two keys, for example "a.mp3" giving
                // "a.mp30" and "a.mp31".
                mMediaPlayer = new MediaPlayer();
                if ("success".equals(content.getState())) {
                    // The play time is passed only when the state is "success"; otherwise 0 is
                    // passed.
                    mConsultTwoDetailAudioView = new ConsultTwoDetailAudioView(this, true, i, content.getPlaytime());
                } else {
                    mConsultTwoDetailAudioView = new ConsultTwoDetailAudioView(this, false, i, 0);
                }
                this.appData.addPlayerMap(audioUrl + i, mMediaPlayer);
                mConsultTwoDetailAudioView.setPlayer(mMediaPlayer, audioUrl);
                this.appData.addConsultTwoDetailAudioViewMap(audioUrl + i, mConsultTwoDetailAudioView);
                this.fileLayout.setVisibility(View.VISIBLE);
                this.fileLayout.addView(mConsultTwoDetailAudioView);
            }
        }
    }

    /**
     * First pauses every registered player that is currently playing, then calls `stopPlay` on
     * every registered audio view. Both maps are shared through `AppData` and are filled by
     * `showContent`.
     */
    public void pauseAllAudio() {
        for (String key : appData.getPlayerMap().keySet()) {
            // a player that is not playing (e.g. never prepared) refuses pause()
            if (appData.getPlayerMap().get(key).isPlaying()) {
                appData.getPlayerMap().get(key).pause();
            }
        }

        for (String key : appData.getConsultTwoDetailAudioViewMap().keySet()) {
            ((ConsultTwoDetailAudioView) appData.getConsultTwoDetailAudioViewMap().get(key)).stopPlay();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseAllAudio();
    }

    @Override
    protected void onDestroy() {
        stopAllMedia();
        cancelApiRequest(detailRequest);
        cancelApiRequest(actionRequest);
        super.onDestroy();
    }

    @Override
    protected void finishActi(Activity acti, int tag) {
        stopAllMedia();
        super.finishActi(acti, tag);
    }

    /**
     * Does nothing until the detail has share data. A null title becomes an empty string and is
     * also used as the summary. The entity is bound to the bottom view along with the scroll
     * view's parent.
     */
    private void updateShareData() {
        if (consultDetail == null || consultDetail.getShares() == null) {
            return;
        }
        String title = consultDetail.getTitle() == null ? "" : consultDetail.getTitle() + "";
        shareEntity = new NewsDetailEntity();
        shareEntity.setTitle(title);
        shareEntity.setShare_url(consultDetail.getShares().getUrl());

        shareEntity.setSummary(title);
        shareEntity.setShare_image(consultDetail.getShares().getThumb());

        bottomView.bindDetail(null, shareEntity, (View) contentScroll.getParent());
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (AppUtil.isNetworkAvailable(this)) {
            NewItem newItem = consultDetail.getRelated().get(position);
            NewsItemEntity itemEntity = new NewsItemEntity();
            List<NewItem> list = new ArrayList<>();
            list.add(newItem);
            itemEntity.setPosition(0);
            itemEntity.setLists(list);
            int modeID = newItem.getAppid();
            Bundle bundle = new Bundle();
            bundle.putSerializable("entity", itemEntity);
            newItem.setPageSource(pageSource);
            ActivityUtils.startNewsDetailActivity(this, modeID, new Intent(), bundle, newItem, true);
        } else {
            ToastUtils.show(this, getResources().getString(R.string.nonet));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.account = AccountUtils.getAccountEntity(this);
    }
}
