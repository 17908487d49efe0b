/*
 * Builds the bottom toolbar of a news detail screen and routes its taps to commenting, liking,
 * collecting, sharing, brightness and text-size actions. The constructor inflates the whole layout
 * into the view. setNavItem, setNewsItem or setAppId then run setupMode, which looks up the
 * panels, builds the bar for the current mode and attaches listeners. Only after that may
 * bindDetail apply the enabled state, read like, collect and comment state, and build the share
 * popup. The flags collected, liked, commentEnabled and topicId are shared by the click handlers,
 * the share popup callbacks and the asynchronous helper callbacks, and changes reach the page
 * through named script functions run in the web view.
 */
package com.drabetro.cloud.views;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drabetro.cloud.activities.CommentFloorListFourActivity;
import com.drabetro.cloud.activities.DetailNewsAudioActivity;
import com.drabetro.cloud.activities.DetailNewsItemActivity;
import com.drabetro.cloud.activities.DetailPicItemActivity;
import com.drabetro.cloud.activities.ReplyCommentActivity;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.database.DbDao;
import com.drabetro.cloud.database.DbManager;
import com.drabetro.cloud.entities.Collection;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsDetailEntity;
import com.drabetro.cloud.entities.ZanData;
import com.drabetro.cloud.helper.CollectHelper;
import com.drabetro.cloud.helper.CommentHelper;
import com.drabetro.cloud.helper.ZanHelper;
import com.drabetro.cloud.listener.ShareActionListener;
import com.drabetro.cloud.service.LikeService;
import com.drabetro.cloud.service.SourceTracker;
import com.drabetro.cloud.webview.CmsWebView;
import com.drabetro.ctmediacloud.base.CmsBackgroundSubscriber;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.cytero.librarys.utils.AnimationUtil;
import com.cytero.librarys.utils.BgTool;
import com.cytero.librarys.utils.StringUtils;
import com.cytero.librarys.utils.ToastUtils;
import com.cytero.librarys.utils.XmlUtils;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

import io.dcloud.H554B8D4B.R;

public class NewsDetailBottomViewNew extends LinearLayout implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ShareActionListener {
    /**
     * Whether the current item is in the user's collection; set by loadCollectState and flipped
     * only after a collect or cancel request succeeds.
     */
    private boolean collected;
    private Context context;
    /**
     * True while the comment list may be opened; openComments clears it and a delayed task
     * restores it 500 ms later, so a second tap inside that window is dropped.
     */
    private boolean commentBusy = true;
    private NewsDetailEntity detailEntity;
    private LinearLayout textSizeLayout;
    private LinearLayout lightLayout;
    private LinearLayout moreLayout;
    private LinearLayout operationWriteLayout;
    private LinearLayout rootView;
    private RelativeLayout operationLayout;
    private SeekBar lightSeekBar;
    private TextView moreBack;
    private TextView moreLast;
    private TextView moreNext;
    private TextView moreButton;
    private LinearLayout bottomLayout;
    /**
     * Like records store; created in initCommentState, so praise relies on bindDetail having run
     * first.
     */
    private DbDao<ZanData> zanDao;
    private ImageView operationCollect;
    private TextView operationShare;
    private TextView operationZan;
    private TextView detailModeWrite;
    private SharePopup sharePopup;
    private CmsWebView webView;
    private int appId;
    private NewItem newsItem;
    /**
     * Local like flag; read from the like records in initCommentState and only ever set to true by
     * praise.
     */
    private boolean liked;
    /**
     * Comment topic id; 0 means none is known yet, which makes a write tap load the topic before
     * opening the reply screen.
     */
    private long topicId;
    /**
     * Bar mode: 1 shows the operation bar, 2 the more bar, 4 the four-mode bar, and any other
     * value the three-mode bar; only setNavItem changes it.
     */
    private int navType = 3;
    private TextView threeModeIv;
    private LinearLayout threeModeLayout;
    private LinearLayout threeModeLl;
    private TextView threeModeComments;
    private TextView threeModeInit;
    private TextView threeModeCommentsClick;
    private TextView threeModeWrites;
    private LinearLayout fourModeContainer;
    private TextView fourModeBack;
    private TextView fourModeShare;
    private TextView fourModeCollect;
    private TextView fourModeCommentsClick;
    private TextView fourModeComments;
    private TextView fourModeWrites;
    private RelativeLayout fourModeWriteLayout;
    private LinearLayout fourModeLinearLayout;
    /**
     * Computed in initCommentState; gates opening the comment list, loading the topic and writing
     * under system comments.
     */
    private boolean commentEnabled;
    /**
     * Keeps topic loads from overlapping; set before the request and cleared in both callbacks.
     */
    private boolean loadingComments = false;
    private RadioGroup textSizeRadio;
    private ImageView lightBack;
    private ImageView textSizeBack;
    /**
     * Host hooks; while null, no hook intercepts and host events are simply not sent.
     */
    private BottomViewListener listener;
    private View anchorView;

    public NewsDetailBottomViewNew(Context context) {
        this(context, null);
    }

    public NewsDetailBottomViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public NewsDetailBottomViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Inflating with this view as parent attaches the layout and returns the parent, so
        // rootView is this view itself and every panel id is reachable through it.
        rootView = (LinearLayout) inflate(context, R.layout.view_newsdetail_bottom, this);
    }

    /**
     * 新闻导航
     *
     * @param type     UI模式
     * @param newsItem 新闻
     */
    public void setNavItem(int type, NewItem newsItem) {
        // The mode is stored before setupMode because setupMode branches on it; the item's appid
        // also feeds the share popup type and the comment rules.
        this.navType = type;
        this.newsItem = newsItem;
        appId = newsItem.getAppid();
        setupMode();
    }

    public void setNewsItem(NewItem newsItem) {
        this.newsItem = newsItem;
        appId = newsItem.getAppid();
        // Unlike setNavItem, this rebuilds with the current mode and then hides the mode bars and
        // brightness panel, so they stay hidden until setShowView(0) runs again, for example from
        // a panel's back button.
        setupMode();
        hideBottomPanels();
    }

    /**
     * 设置APPID
     *
     * @param appId APPID
     */
    public void setAppId(int appId) {
        // Only the id changes; the bar is rebuilt and then hidden in the same way as in
        // setNewsItem.
        this.appId = appId;
        setupMode();
        hideBottomPanels();
    }

    public void bindDetail(CmsWebView webView, NewsDetailEntity entity, View anchor) {
        this.webView = webView;
        this.detailEntity = entity;
        this.anchorView = anchor;
        // Order matters: the enable state reads views found by setupMode, and initCommentState
        // sets liked before initSharePopup copies it into the popup; collected may arrive later
        // from loadCollectState, which then updates the popup itself.
        applyEnableState();
        initCommentState();
        initSharePopup(appId);
    }


    /**
     * findViews runs on every call, so repeated setup re-reads the views and re-applies the icons;
     * modes 1 and 2 only pick a panel through setShowView, while the other modes build their bars
     * here.
     */
    private void setupMode() {
        findViews();
        if (navType == 1 || navType == 2) {
            setShowView(0);
        } else if (navType == 4) {
            // Four-mode bar: icons are drawn as gray text glyphs, the count badge stays invisible
            // until setCommentNums gets a non-zero value, and the shared panels are hidden so that
            // only this bar shows.
            fourModeContainer = (LinearLayout) findView(R.id.newsdetail_bottom_four);
            fourModeLinearLayout = (LinearLayout) findView(R.id.bottom_four_linearLayout);
            fourModeLinearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f0f0f0));
            fourModeBack = (TextView) findView(R.id.bottom_fourmode_back);
            fourModeShare = (TextView) findView(R.id.four_mode_share);
            fourModeCollect = (TextView) findView(R.id.four_mode_operation_collect);
            fourModeCommentsClick = (TextView) findView(R.id.fourmode_comments_click);
            fourModeComments = (TextView) findView(R.id.fourmode_comments);
            fourModeComments.setVisibility(INVISIBLE);
            fourModeWriteLayout = (RelativeLayout) findView(R.id.fourmode_write);
            fourModeWrites = (TextView) findView(R.id.four_mode_writes);
            fourModeWriteLayout.setBackgroundResource(R.drawable.article_comment_bg_gray);
            BgTool.setTextColorAndIcon(context, fourModeBack, R.string.text_icon_back, R.color.color_666666, true);
            BgTool.setTextColorAndIcon(context, fourModeShare, R.string.text_icon_share, R.color.color_666666, true);
            BgTool.setTextColorAndIcon(context, fourModeCollect, R.string.text_icon_collect, R.color.color_666666, true);
            BgTool.setTextColorAndIcon(context, fourModeCommentsClick, R.string.text_icon_comment, R.color.color_666666, true);
            BgTool.setTextColorAndIcon(context, fourModeWrites, R.string.text_icon_comment_microphone, R.color.color_666666, true);
            fourModeBack.setOnClickListener(this);
            fourModeShare.setOnClickListener(this);
            fourModeCollect.setOnClickListener(this);
            fourModeCommentsClick.setOnClickListener(this);
            fourModeWriteLayout.setOnClickListener(this);
            fourModeContainer.setVisibility(View.VISIBLE);
            lightLayout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
            textSizeLayout.setVisibility(View.GONE);
            operationLayout.setVisibility(View.GONE);
        } else {
            // Default branch, taken for mode 3 and any unknown mode: the comment badge, comment
            // icon and write area of the three-mode bar are each routed to onClick.
            threeModeLayout = (LinearLayout) findView(R.id.newsdetail_bottom_three);
            threeModeLl = (LinearLayout) findView(R.id.threemode_ll);
            threeModeComments = (TextView) findView(R.id.threemode_comments);
            threeModeComments.setVisibility(INVISIBLE);
            threeModeCommentsClick = (TextView) findView(R.id.threemode_comments_click);
            threeModeCommentsClick.setOnClickListener(this);
            threeModeIv = (TextView) findView(R.id.three_mode_iv);
            BgTool.setTextBgIcon(context, threeModeIv, R.string.txicon_three_msg, R.color.color_999999);
            threeModeWrites = (TextView) findView(R.id.three_mode_writes);
            BgTool.setTextColorAndIcon(context, threeModeWrites, R.string.text_icon_comment_microphone, R.color.color_999999, true);
            threeModeLl.setOnClickListener(this);
            threeModeIv.setOnClickListener(this);
            threeModeLayout.setVisibility(View.VISIBLE);
            lightLayout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
            textSizeLayout.setVisibility(View.GONE);
            operationLayout.setVisibility(View.GONE);
        }
        // Listeners are attached after findViews, so the radio button checked there runs no size
        // script; applySavedTextSize exists for that.
        bindListeners();
    }

    /**
     * 设置初始Enable状态
     */
    private void applyEnableState() {
        // A non-empty info type on either the entity or the item turns the interactive controls
        // off and dims them to 40 percent; this method never turns them back on.
        boolean isEnable = true;
        if (detailEntity != null && !StringUtils.isEmpty(detailEntity.getInfoType())) {
            isEnable = false;
        }
        if (newsItem != null && !StringUtils.isEmpty(newsItem.getInfotype())) {
            isEnable = false;
        }
        if (!isEnable) {
            operationWriteLayout.setEnabled(false);
            operationZan.setEnabled(false);
            operationShare.setEnabled(false);
            operationCollect.setEnabled(false);
            operationShare.setAlpha(0.4f);
            operationWriteLayout.setAlpha(0.4f);
            operationCollect.setAlpha(0.4f);
        }

        if (navType == 4) {
            if (!isEnable) {
                // Mode bar fields exist only after setupMode has run the matching branch, hence
                // the null checks before touching them.
                if (fourModeCollect != null) {
                    fourModeCollect.setEnabled(false);
                    fourModeCollect.setTextColor(ContextCompat.getColor(context, R.color.color_bdbdbd));
                    fourModeWriteLayout.setEnabled(false);
                    fourModeWriteLayout.setAlpha(0.4f);
                    fourModeCommentsClick.setEnabled(false);
                    fourModeCommentsClick.setTextColor(ContextCompat.getColor(context, R.color.color_bdbdbd));
                    fourModeShare.setEnabled(false);
                    fourModeShare.setTextColor(ContextCompat.getColor(context, R.color.color_bdbdbd));
                }
            }
        }

        if (navType == 3) {
            if (!isEnable) {
                if (operationCollect != null) {
                    threeModeLl.setEnabled(false);
                    threeModeIv.setEnabled(false);
                    threeModeCommentsClick.setEnabled(false);
                    threeModeLl.setAlpha(0.4f);
                    threeModeIv.setAlpha(0.4f);
                    threeModeCommentsClick.setAlpha(0.4f);
                }
            }
        }
    }

    /**
     * init comment state
     */
    private void initCommentState() {
        if (newsItem != null) {
            loadCollectState();
            zanDao = new DbDao<ZanData>(context);
            // An item that carries a URL and whose content id is "0" or starts with "#" is looked
            // up by URL; all others are looked up by content id and site id. An empty content id
            // leaves liked false.
            if (!StringUtils.isEmpty(newsItem.getContentid())) {
                if (!StringUtils.isEmpty(newsItem.getUrl()) && ("0".equals(newsItem.getContentid()) || newsItem.getContentid().startsWith("#"))) {
                    liked = ZanHelper.isLikedByUrl(context, zanDao, newsItem.getUrl());
                } else {
                    liked = ZanHelper.isLiked(context, zanDao, newsItem.getContentid(), newsItem.getSiteid());
                }
                if (liked) {
                    operationZan.setSelected(true);
                }
            }

            // Comments are allowed when the app permits them, except that with system comments on
            // and app id 1 the detail must exist and have comments switched on. Example: system
            // comments on, appId 1 and detailEntity null give false; the same with appId 2 gives
            // true.
            commentEnabled = ActivityUtils.isCanComment(context) && !(ActivityUtils.isOpenSysComment(context) && appId == 1 && (detailEntity == null || !detailEntity.isComment_on()));
        }
    }

    private void initSharePopup(int appId) {
        if (detailEntity != null) {
            // The popup type depends on the mode: in mode 2, app id 2 maps to -8 and any other id
            // to -7; other modes pass the id as it is, so mode 3 with app id 5 gives 5.
            sharePopup = new SharePopup(context, navType == 2 ? (appId == 2 ? -8 : -7) : appId);
            sharePopup.setAppId(appId);
            sharePopup.setNewsDetail(detailEntity, collected);
            sharePopup.setShareListener(this);
            // Without a host listener a default BottomViewListener is used, whose shareBtnClick
            // shares this bar's detail.
            sharePopup.setPanelListener(listener != null ? listener : new BottomViewListener());
            sharePopup.init();    //设置share dialog
            // liked and collected are copied after init so the popup opens showing the current
            // state.
            sharePopup.setLiked(liked);
            sharePopup.setCollected(collected);
        }
    }

    public void updateEntity(NewsDetailEntity entity, int appId) {
        if (entity != null) {
            detailEntity = entity;
            // The old popup is dropped and rebuilt around the new detail; the passed appId goes
            // only to the popup while the field keeps its value, and a null entity changes
            // nothing.
            sharePopup = null;
            initSharePopup(appId);
        }
    }

    /**
     * 设置监听
     */
    private void bindListeners() {
        lightBack.setOnClickListener(this);
        textSizeBack.setOnClickListener(this);
        moreBack.setOnClickListener(this);
        moreLast.setOnClickListener(this);
        moreNext.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        operationWriteLayout.setOnClickListener(this);
        operationCollect.setOnClickListener(this);
        operationShare.setOnClickListener(this);
        operationZan.setOnClickListener(this);
        textSizeRadio.setOnCheckedChangeListener(this);
        lightSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * 查找的控件
     */
    private void findViews() {
        bottomLayout = (LinearLayout) findView(R.id.newsdetail_bottom_layout);
        /*第1层：调亮度*/
        lightLayout = (LinearLayout) findView(R.id.newsdetail_bottom_light_layout);
        lightSeekBar = (SeekBar) findView(R.id.newsdetail_bottom_light_seekBar);
        lightBack = (ImageView) findView(R.id.newsdetail_bottom_light_back);
        try {
            // The slider starts at the current system brightness; if that setting cannot be read,
            // it keeps the value from the layout.
            int nowLight = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            lightSeekBar.setProgress(nowLight);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        /*第2层：调字体大小*/
        textSizeLayout = (LinearLayout) findView(R.id.newsdetail_bottom_textsize_layout);
        textSizeRadio = (RadioGroup) findView(R.id.newsdetail_bottom_textsize_radio);
        textSizeBack = (ImageView) findView(R.id.newsdetail_bottom_textsize_back);
        // The saved index picks the radio child by position, with 2 as the default; because
        // onCheckedChanged saves 0 to 3 for small, middle, big and biger, the children must keep
        // that order for the choice to round-trip.
        RadioButton radioButton = (RadioButton) textSizeRadio.getChildAt(XmlUtils.getInstance(context).getKeyIntValue("textSize", 2));
        radioButton.setChecked(true);
        //字体大小记住上次选择的状态

        /* 第3层：详细页面跳转，分享，回顾 */
        moreLayout = (LinearLayout) findView(R.id.newsdetail_bottom_more_layout);
        moreBack = (TextView) findView(R.id.newsdetail_bottom_more_back);
        BgTool.setTextBgIcon(context, moreBack, R.string.txicon_bottom_back, R.color.color_666666);
        moreLast = (TextView) findView(R.id.newsdetail_bottom_more_last);
        BgTool.setTextBgIcon(context, moreLast, R.string.txicon_last_item, R.color.color_666666);
        moreNext = (TextView) findView(R.id.newsdetail_bottom_more_next);
        BgTool.setTextBgIcon(context, moreNext, R.string.txicon_next_item, R.color.color_666666);
        moreButton = (TextView) findView(R.id.newsdetail_bottom_more);
        BgTool.setTextBgIcon(context, moreButton, R.string.txicon_more, R.color.color_666666);


        /*操作栏，写评论，收藏，分享，点赞*/
        operationLayout = (RelativeLayout) findView(R.id.newsdetail_bottom_operation_layout);
        operationWriteLayout = (LinearLayout) findView(R.id.newsdetail_bottom_operation_write_layout);
        detailModeWrite = (TextView) findView(R.id.detail_mode_write);
        BgTool.setTextColorAndIcon(context, detailModeWrite, R.string.text_icon_comment_microphone, R.color.color_999999, true);
        threeModeInit = (TextView) findView(R.id.three_mode_init);
        threeModeInit.setText(R.string.write_comment);
        operationCollect = (ImageView) findView(R.id.newsdetail_bottom_operation_collect);
        operationShare = (TextView) findView(R.id.newsdetail_bottom_operation_share);
        operationZan = (TextView) findView(R.id.newsdetail_bottom_operation_zan);
    }

    /**
     * 点击后设置内部View显示
     *
     * @param type 0 默认显示
     */
    private void setShowView(int type) {
        // Every panel is hidden first so that exactly one shows afterwards: 1 is brightness, 2 is
        // text size, and anything else is the mode's own bar.
        lightLayout.setVisibility(View.GONE);
        textSizeLayout.setVisibility(View.GONE);
        moreLayout.setVisibility(View.GONE);
        operationLayout.setVisibility(View.GONE);
        switch (type) {
            case 1:
                if (navType == 3) {
                    threeModeLayout.setVisibility(View.GONE);
                }
                if (navType == 4) {
                    fourModeContainer.setVisibility(View.GONE);
                }
                lightLayout.setVisibility(View.VISIBLE);
                // Opening the brightness panel may launch the system screen that grants write
                // access to settings; the panel shows either way, and slider moves take effect
                // only once access exists.
                checkWriteSettings();
                break;
            case 2:
                if (navType == 3) {
                    threeModeLayout.setVisibility(View.GONE);
                }
                if (navType == 4) {
                    fourModeContainer.setVisibility(View.GONE);
                }
                textSizeLayout.setVisibility(View.VISIBLE);
                break;
            default:
                if (navType == 1) {
                    operationLayout.setVisibility(View.VISIBLE);
                } else if (navType == 2) {
                    moreLayout.setVisibility(View.VISIBLE);
                } else if (navType == 3) {
                    operationLayout.setVisibility(View.GONE);
                    //详情新
                    moreLayout.setVisibility(View.GONE);
                    // The three-mode bar comes back only inside the three detail activities
                    // checked here; in any other host it stays hidden if a panel hid it.
                    if (context instanceof DetailNewsAudioActivity || context instanceof DetailPicItemActivity || context instanceof DetailNewsItemActivity) {
                        threeModeLayout.setVisibility(View.VISIBLE);
                    }
                } else if (navType == 4) {
                    operationLayout.setVisibility(View.GONE);
                    moreLayout.setVisibility(View.GONE);
                    // The four-mode bar comes back only inside DetailNewsItemActivity.
                    if (context instanceof DetailNewsItemActivity) {
                        fourModeContainer.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * rootView, which initView always sets, holds every panel and mode bar, so it is searched
     * first; a re-run of findViews after the three-mode bar is built still finds the panels.
     */
    protected <T extends View> T findView(int viewId) {
        if (rootView != null) {
            return (T) rootView.findViewById(viewId);
        }
        if (threeModeLayout != null) {
            return (T) threeModeLayout.findViewById(viewId);
        }
        if (fourModeContainer != null) {
            return (T) fourModeContainer.findViewById(viewId);
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back buttons close the host, which must be an Activity for the cast to succeed.
            case R.id.newsdetail_bottom_more_back:
            case R.id.bottom_fourmode_back:
                ((Activity) context).finish();
                break;
            case R.id.newsdetail_bottom_more_next:
                if (listener != null) {
                    listener.onNext();
                }
                break;
            case R.id.newsdetail_bottom_more_last:
                if (listener != null) {
                    listener.onPrevious();
                }
                break;
            case R.id.newsdetail_bottom_more:
            case R.id.four_mode_share:
            case R.id.newsdetail_bottom_operation_share:
                showSharePanel();
                break;
            case R.id.newsdetail_bottom_light_back:
            case R.id.newsdetail_bottom_textsize_back:
                setShowView(0);
                break;
            case R.id.four_mode_operation_collect:
            case R.id.newsdetail_bottom_operation_collect:
                toggleCollect();
                break;
            case R.id.three_mode_iv:
            case R.id.fourmode_comments_click:
            case R.id.threemode_comments:
            case R.id.threemode_comments_click:
                // The host sees the tap first and takes it over by returning true from
                // interceptComment; otherwise the comment list opens.
                if (listener == null || !listener.interceptComment()) {
                    openComments();
                }
                break;
            case R.id.fourmode_write:
            case R.id.threemode_ll:
            case R.id.newsdetail_bottom_operation_write_layout:
                // A write tap ends here if the host intercepts it. With ChangYan comments, the
                // topic is loaded first while its id is still 0, and the reply screen then opens
                // from the load callback. With system comments, commentEnabled decides between the
                // reply screen and a not-allowed toast. With neither, only the toast shows.
                if (listener != null && listener.interceptWrite()) {
                    break;
                }
                if (ActivityUtils.isOpenChangYan(context)) {
                    if (topicId == 0) {
                        loadTopicComments(true);
                    } else {
                        openReplyComment();
                    }
                } else if (ActivityUtils.isOpenSysComment(context)) {
                    if (listener != null) {
                        listener.interceptWrite();
                    }
                    if (commentEnabled) {
                        openReplyComment();
                    } else {
                        ToastUtils.show(context, context.getString(R.string.notcomment));
                    }
                } else {
                    ToastUtils.show(context, context.getString(R.string.notcomment));
                }
                break;
            case R.id.newsdetail_bottom_operation_zan:
                praise();
                break;
            default:
                break;
        }
    }

    /**
     * load changyan topic, this method just for changyan.
     */
    public void loadTopicComments(final boolean isComment) {
        // Returns silently when comments are off, and a tap during a running load only shows a
        // loading toast. The request asks for page 1 with 10 entries under the current topic id.
        if (!commentEnabled) {
            return;
        }
        if (loadingComments) {
            ToastUtils.show(context, context.getString(R.string.loading_news_comment));
        } else {
            if (newsItem == null) {
                return;
            }
            loadingComments = true;
            final String content_id = newsItem.getContentid() + "";
            CommentHelper.loadTopic(context, true, topicId, content_id, 1, 10, appId, new CommentHelper.TopicLoadCallback() {
                @Override
                public void onLoaded(boolean isFirst, TopicLoadResp data) {
                    loadingComments = false;
                    // The returned topic id replaces the stored one, so later write taps go
                    // straight to the reply screen.
                    topicId = data.topic_id;
                    if (listener != null) {
                        listener.onCommentsUpdated();
                    }
                    if (isComment) {
                        openReplyComment();
                    }
                }

                @Override
                public void onFailed(String errStr) {
                    // A failure only clears the busy flag; topicId keeps its value, so the next
                    // write tap tries the load again.
                    loadingComments = false;
                }
            });
        }
    }

    /**
     * 打开--回复评论
     */
    public void openReplyComment() {
        // Needs both detailEntity and newsItem; the result comes back to the host activity under
        // request code 500, the same code openComments uses.
        if (detailEntity != null) {
            Intent intent = new Intent(context, ReplyCommentActivity.class);
            if (context instanceof DetailNewsAudioActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("topic_id", topicId);
            intent.putExtra("content_id", detailEntity.getContentid() + "");
            intent.putExtra("app_id", appId);
            intent.putExtra("share_site_id", newsItem.getSiteid());
            ((Activity)context).startActivityForResult(intent, 500);
        }
    }

    /**
     * 点赞
     */
    public void praise() {
        if (listener != null) {
            listener.onLike();
        }
        // Liking happens at most once per view: liked only goes from false to true here, and
        // repeat taps do nothing beyond the listener call above. zanDao comes from
        // initCommentState, so bindDetail must run first.
        if (newsItem != null && !liked) {
            LikeService.getInstance().like(context, newsItem.getContentid(), newsItem.getSiteid(), AccountUtils.getMemberId(context), null);
            if (webView != null) {
                webView.loadJavascript("javascript:praised()");
            }
            // praised() updates the page, and the record stored here is what initCommentState
            // later finds by content id or URL.
            DbManager.getInstance(context).insert(zanDao, new ZanData(newsItem.getContentid(), newsItem.getUrl(), newsItem.getSiteid()));
            liked = !liked;
            if (sharePopup != null) {
                sharePopup.setLiked(liked);
            }
            ActivityUtils.getIntegarl(context, "SYS_LIKE");
            ToastUtils.show(context, getResources().getString(R.string.zan_success));
        }
    }

    /**
     * 打开--评论
     */
    public void openComments() {
        // Disabled comments only produce a toast. A non-blank content id is required, and the
        // host's onOpenComments runs before the comment list starts for result 500 with its entry
        // animation.
        if (!commentEnabled) {
            ToastUtils.show(context, context.getString(R.string.notcomment));
            return;
        }
        if (checkContentId()) {
            if (commentBusy) {
                commentBusy = false;
                String content_id = newsItem.getContentid() + "";
                Intent intent = new Intent(context, CommentFloorListFourActivity.class);
                intent.putExtra("app_id", appId);
                intent.putExtra("topicSourceId", content_id);
                intent.putExtra("share_site_id", newsItem.getSiteid());
                if (listener != null) {
                    listener.onOpenComments();
                }
                ((Activity)context).startActivityForResult(intent, 500);
                AnimationUtil.setAcitiityAnimation((Activity)context, 0);

                // A Handler bound to the tapping thread's looper restores commentBusy after 500
                // ms, so taps closer together than that open only one list.
                final Handler doubleHandler = new Handler();
                doubleHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        commentBusy = true;
                        doubleHandler.removeCallbacks(this);
                    }
                }, 500);
            }
        }
    }

    public void setCommentNums(int commentNums) {
        if (threeModeComments != null) {
            // INVISIBLE keeps the badge's space: 0 hides it, and 12 shows "12". Only the badges of
            // modes that were built are touched.
            threeModeComments.setVisibility(commentNums == 0 ? INVISIBLE : VISIBLE);
            threeModeComments.setText(commentNums + "");
        }
        if (fourModeComments != null) {
            fourModeComments.setVisibility(commentNums == 0 ? INVISIBLE : VISIBLE);
            fourModeComments.setText(commentNums + "");
        }
    }

    /**
     * 收藏或取消收藏
     */
    public void toggleCollect() {
        // A current item supplied by the host replaces newsItem, so collecting follows whichever
        // page the host is showing, for example after next or previous.
        if (listener != null && listener.getCurrentNewsItem() != null) {
            newsItem = listener.getCurrentNewsItem();
        }
        if (newsItem != null) {
            // The request is chosen from the current flag, and collected flips only in
            // onCollectChanged after success; a failed request leaves the state and icons
            // unchanged and shows the error text.
            if (!collected) {
                CollectHelper.collect(context, newsItem, new CmsSubscriber(context) {
                    @Override
                    public void onSuccess(Object o) {
                        onCollectChanged();
                        if (webView != null) {
                            webView.loadJavascript("javascript:collected()");
                        }
                        ActivityUtils.getIntegarl(context, "SYS_COLLECT");
                        ToastUtils.show(context, context.getString(R.string.collectsuccess));
                    }

                    @Override
                    public void onFailure(String errStr) {
                        ToastUtils.show(context, errStr);
                    }
                });
            } else {
                CollectHelper.cancelCollect(AccountUtils.getMemberId(context), newsItem.getSiteid(), newsItem.getAppid(), newsItem.getContentid(), newsItem.getUrl(),
                        new CmsSubscriber(context) {
                            @Override
                            public void onSuccess(Object o) {
                                onCollectChanged();
                                if (webView != null) {
                                    webView.loadJavascript("javascript:uncollect()");
                                }
                                ToastUtils.show(context, context.getString(R.string.uncollectsuccess));
                            }

                            @Override
                            public void onFailure(String errStr) {
                                ToastUtils.show(context, errStr);
                            }
                        });
            }
        }
    }

    private void onCollectChanged() {
        // The event is reported with the state from before the flip, then the flag, the bar icon
        // and the popup are updated; collecting from false reports false and ends with collected
        // true. Needs detailEntity and sharePopup from bindDetail.
        SourceTracker.getInstance().reportEvent(context, "collect", newsItem.getContentid() + "", newsItem.getSiteid(), detailEntity.getShare_url(), "", appId, collected);
        collected = !collected;
        setCollected(collected);
        sharePopup.setCollected(collected);
    }

    public boolean checkContentId() {
        // Returns true only for an item whose content id is non-blank after trimming; otherwise it
        // shows a wrong-parameter toast and returns false.
        boolean flag = false;
        if (newsItem == null) {
            ToastUtils.show(context, context.getString(R.string.article_parameter_wrong));
        } else {
            String content_id = newsItem.getContentid() + "";
            if (content_id.trim().equals("")) {
                ToastUtils.show(context, context.getString(R.string.article_parameter_wrong));
            } else {
                flag = true;
            }
        }
        return flag;
    }

    private boolean hasInfoType() {
        // Same test that applyEnableState uses to disable the controls.
        return (detailEntity != null && !StringUtils.isEmpty(detailEntity.getInfoType())) || (newsItem != null && !StringUtils.isEmpty(newsItem.getInfotype()));
    }

    public void setCollected(boolean collected) {
        // Items with an info type keep their disabled look. Mode 4 swaps the glyph and its color,
        // mode 3 has no collect icon to change, and the remaining modes swap the image.
        if (!hasInfoType()) {
            if (navType == 4) {
                if (collected) {
                    BgTool.setTextColorAndIcon(context, fourModeCollect, R.string.text_icon_collected, R.color.color_fcb600, true);
                } else {
                    BgTool.setTextColorAndIcon(context, fourModeCollect, R.string.text_icon_collect, R.color.color_666666, true);
                }
            } else if (navType != 3) {
                if (collected) {
                    operationCollect.setImageResource(R.drawable.had_collection);
                } else {
                    operationCollect.setImageResource(R.drawable.collection);
                }
            }
        }
    }

    public boolean isCollected() {
        return collected;
    }

    public boolean isLiked() {
        return liked;
    }


    /**
     * 检查写权限
     */
    private boolean checkWriteSettings() {
        // From Android 6.0, writing system settings needs a separate grant; when it is missing,
        // the grant screen for this package opens for result 102 and false is returned. Earlier
        // versions always return true.
        boolean isGet = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
                ((Activity)context).startActivityForResult(intent, 102);
                isGet = false;
            }
        }
        return isGet;
    }


    public void showSharePanel() {
        // The popup shows at the bottom of the anchor's window only after bindDetail has set both
        // and the detail has a share URL; otherwise the tap does nothing.
        if (sharePopup != null && anchorView != null && !StringUtils.isEmpty(detailEntity.getShare_url())) {
            sharePopup.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }


    /**
     * 返回判断，先判断打开状态，打开优先关闭
     */
    public boolean handleBackPressed() {
        // Returns false when an open brightness or text-size panel was closed, which consumes the
        // back press, and true when the host should go on with its own back handling.
        boolean flag = false;
        if (lightLayout.getVisibility() == View.VISIBLE || textSizeLayout.getVisibility() == View.VISIBLE) {
            setShowView(0);
        } else {
            flag = true;
        }
        return flag;
    }


    /** A newly loaded page takes the saved text size through the checked radio's page function; nothing saved, nothing set. */
    public void applySavedTextSize() {
        if (XmlUtils.getInstance(context).getKeyIntValue("textSize", -1) >= 0) {
            onCheckedChanged(textSizeRadio, textSizeRadio.getCheckedRadioButtonId());
        }
    }

    /**
     * RadioGroup CheckedChanged 字体大小
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each size button runs its page script and saves its index, 0 to 3; with no web view
        // bound, neither happens, so the choice is not saved.
        switch (checkedId) {
            case R.id.newsdetail_bottom_textsize_small:
                if (webView != null) {
                    webView.loadJavascript("javascript:smallSize()");
                    XmlUtils.getInstance(context).saveKey("textSize", 0);
                }
                break;
            case R.id.newsdetail_bottom_textsize_middle:
                if (webView != null) {
                    webView.loadJavascript("javascript:middleSize()");
                    XmlUtils.getInstance(context).saveKey("textSize", 1);
                }
                break;
            case R.id.newsdetail_bottom_textsize_big:
                if (webView != null) {
                    webView.loadJavascript("javascript:bigSize()");
                    XmlUtils.getInstance(context).saveKey("textSize", 2);
                }
                break;
            case R.id.newsdetail_bottom_textsize_biger:
                if (webView != null) {
                    webView.loadJavascript("javascript:biggerSize()");
                    XmlUtils.getInstance(context).saveKey("textSize", 3);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 亮度显示
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Writes the system-wide screen brightness, not just this window's, on every progress
        // change, once writing system settings is allowed (asked for when the panel opens).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context)) {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onCollectClick() {
        // Share panel callbacks reuse the bar's own actions, so collecting from the popup also
        // flips the bar's icon and flag.
        toggleCollect();
    }

    @Override
    public void onCopyLinkClick() {
        ClipboardManager cmb = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (webView != null) {
            // The web view's current URL is preferred unless it is empty or about:blank, otherwise
            // the detail's share URL is used; with neither a web view nor a detail, nothing is
            // copied, and the toast shows in every case.
            if (!"about:blank".equals(webView.getUrl()) && !StringUtils.isEmpty(webView.getUrl())) {
                cmb.setText(webView.getUrl());
            } else {
                cmb.setText(detailEntity.getShare_url());
            }
        } else if (detailEntity != null) {
            cmb.setText(detailEntity.getShare_url());
        }
        ToastUtils.show(context, context.getString(R.string.copyto));
    }

    @Override
    public void onTextSizeClick() {
        // Text size and brightness chosen in the popup open the same panels as setShowView with 2
        // and 1.
        setShowView(2);
    }

    @Override
    public void onCommentsLoaded() {
        if (listener != null) {
            listener.onCommentsLoaded();
        }
    }

    @Override
    public void onLightClick() {
        setShowView(1);
    }

    @Override
    public void onLikeClick() {
        praise();
    }

    @Override
    public void onCommentClick() {
        openComments();
    }

    @Override
    public void onCollect() {
        // Only notifies the host; no request is sent from here.
        if (listener != null) {
            listener.onCollect();
        }
    }


    public void setNewsDetailBottomViewListener(BottomViewListener listener) {
        this.listener = listener;
    }

    /**
     * Base class with empty hooks for the host to override. Being an inner class, each instance is
     * bound to a bar, and by default shareBtnClick uses that bar's detail and app id.
     */
    public class BottomViewListener {
        public void onLike() {
        }

        public void onNext() {
        }

        public void onPrevious() {
        }

        public void onCollect() {
        }


        public void onOpenComments() {
        }

        /**
         * A non-null item returned here becomes the target of toggleCollect.
         */
        public NewItem getCurrentNewsItem() {
            return null;
        }

        //返回true代表 拦截该事件
        public boolean interceptComment() {
            return false;
        }

        //返回true代表 拦截该事件
        public boolean interceptWrite() {
            return false;
        }

        public void onCommentsLoaded() {
        }

        public void onCommentsUpdated() {
        }

        // A share target was chosen in the panel; by default the bar's detail is shared
        public void shareBtnClick(SharePanel panel, String type) {
            panel.share(detailEntity, type, String.valueOf(appId));
        }
    }

    /**
     * Lets the host supply a known topic so write taps skip the load; setting 0 brings back the
     * load-first behavior.
     */
    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public long getTopicId() {
        return topicId;
    }

    public void hideBottomPanels() {
        // Hides the mode bars and the brightness panel but not the text-size, more or operation
        // panels; each field is null-checked because it exists only after the matching setup.
        if (threeModeLayout != null) {
            threeModeLayout.setVisibility(GONE);
        }
        if (fourModeContainer != null) {
            fourModeContainer.setVisibility(GONE);
        }
        if (lightLayout != null) {
            lightLayout.setVisibility(GONE);
        }
    }


    public void loadCollectState() {
        if (newsItem != null) {
            // Runs through a background subscriber. On a result it sets the flag, the bar icon and
            // the popup if one is built, and marks the page only when the item is collected; a
            // null result or a failure leaves collected unchanged.
            CollectHelper.getCollectState(AccountUtils.getMemberId(context), newsItem.getSiteid(), newsItem.getAppid(), newsItem.getContentid(), newsItem.getUrl(), new CmsBackgroundSubscriber<Collection>(context) {
                @Override
                public void onSuccess(Collection data) {
                    if (data != null) {
                        collected = data.is_collected();
                        setCollected(collected);
                        if (sharePopup != null) {
                            sharePopup.setCollected(collected);
                        }
                        if (collected && webView != null) {
                            webView.loadJavascript("javascript:collected()");
                        }
                    }
                }

                @Override
                public void onFailure(String errStr) {

                }
            });
        }

    }
}
