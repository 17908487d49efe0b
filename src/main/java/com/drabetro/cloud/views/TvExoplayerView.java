/*
 * Wraps an ExoPlayer-based VideoTexturePresenter in a LinearLayout that plays HLS or asset video
 * under an overlay of title bar, control bar, seek bar, loading and fail panels, plus a danmaku
 * comment layer. A caller first sets the stream with playUrl, playStream or playWithDanmaku, then
 * calls play(), which checks the network and asks before using a non-Wi-Fi connection, then builds
 * the source in preparePlayer. Presenter state changes and errors are turned into Handler messages
 * that update the overlays and notify the OnStateChangeListener. For non-live streams a
 * self-reposting Runnable refreshes the time label and seek bar every second until it is stopped
 * or the view detaches. The video area is sized from a Rate ratio and from screen dimensions
 * sampled once at construction.
 */
package com.drabetro.cloud.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.Rate;
import com.drabetro.cloud.utils.ScreenUtils;
import com.drabetro.common.EBVideoPlayStatusEntity;
import com.drabetro.common.VoiceReadEvent;
import com.cytero.librarys.utils.AppUtil;
import com.cytero.librarys.utils.BgTool;
import com.cytero.librarys.utils.DialogUtils;
import com.cytero.librarys.utils.StringUtils;
import com.cytero.librarys.utils.ToastUtils;
import com.cytero.librarys.utils.ViewUtil;
import com.cytero.librarys.utils.XmlUtils;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecUtil;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.util.Util;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import de.greenrobot.event.EventBus;
import io.dcloud.H554B8D4B.R;
import jp.satorufujiwara.player.VideoTextureView;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * 基于exoplayer的videoview
 */
public class TvExoplayerView extends LinearLayout implements View.OnClickListener,
        jp.satorufujiwara.player.VideoTexturePresenter.OnStateChangedListener,
        jp.satorufujiwara.player.VideoTexturePresenter.OnErrorListener,
        jp.satorufujiwara.player.VideoTexturePresenter.OnVideoSizeChangedListener {

    private Context context;
    /**
     * One cookie store shared by every instance; initView installs it as the process-wide default
     * CookieHandler, so java.net connections that consult the default handler keep cookies only
     * from the server that set them.
     */
    private final static CookieManager cookieManager = new CookieManager();

    private String authName;
    private String authPassword;
    private String owner;

    /**
     * Selects the source type in preparePlayer: 2 (the default) builds an HLS source, any other
     * value builds an asset source.
     */
    private int videoType = 2;
    private AspectRatioFrameLayout videoFrame;
    private AspectRatioFrameLayout surfaceFrame;

    private LinearLayout loadingLayout;
    private LinearLayout bottomLayout, seekBarLayout;
    private RelativeLayout topLayout, resumeLayout, failLayout;
    private ImageView playButton, zoomButton, backButton, shareButton;
    private TextView titleView, playTimeView, totalTimeView;
    private SeekBar seekBar;
    private VideoTextureView textureView;
    private jp.satorufujiwara.player.VideoTexturePresenter player;
    private Uri videoUri;
    /**
     * Starts true, so the progress ticker, seek bar and saved position stay off until a play call
     * passes false.
     */
    private boolean isLive = true;
    /**
     * Read when playback reaches state 4 to decide whether the top and bottom bars are shown;
     * setControlsShown stores its argument here.
     */
    private boolean showControls = true;

    /**
     * Message codes for the Handler below; the two negative codes are the error paths, both of
     * which release the player and show the fail panel.
     */
    private final int MSG_NETWORK_ERROR = -2;
    private final int MSG_ERROR = -1;
    private final int MSG_HIDE_CONTROLS = 1;
    private final int MSG_UPDATE_PROGRESS = 2;
    private final int MSG_COMPLETE = 3;

    /**
     * Last ratio given to setRate or setRatio; fitToRate, enterLandscape and exitLandscape size
     * the video from it and fall back to fixed sizes while it is null.
     */
    private Rate rate;

    private DanmakuView danmakuView;
    private DanmakuContext danmakuContext;
    private IOSSwitchView danmakuSwitch;

    private OnStateChangeListener stateChangeListener;

    /**
     * Set by finishPlayback and cleared by playWithDanmaku; while set, togglePlay will not start
     * playback again.
     */
    private boolean finished = false;
    /**
     * Chooses what onVideoSizeChanged does: true fits the surface frame to the reported video
     * ratio, false only stretches the frame to its parent.
     */
    private boolean autoDetectedVideoSize = false;

    static {
        // Runs once per class load, before any instance installs this manager as the default
        // handler.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    public TvExoplayerView(Context context) {
        super(context);
        initView(context);
    }

    public TvExoplayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribes by method name, so renaming onVoiceReadStateChanged would silently stop voice
        // events from pausing the video; the matching unregister is in onDetachedFromWindow.
        EventBus.getDefault().register(this, "onVoiceReadStateChanged", VoiceReadEvent.class);
        // back on the window, a playing video's time ticks again (once)
        if (isPlaying()) {
            stopProgressTicker();
            startProgressTicker();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        // the ticker reposts itself: off the window it would run on for ever
        stopProgressTicker();
    }

    /**
     * Pauses the video when a voice-read event arrives with state 1; other states leave playback
     * alone and nothing resumes it here.
     */
    public void onVoiceReadStateChanged(VoiceReadEvent entity) {
        if (entity.state == 1) {
            pausePlayback();
        }
    }

    /**
     * Sampled once in initView and never refreshed, so the Rate and landscape sizing below keep
     * using the dimensions from construction time even after rotation.
     */
    private float screenWidth;
    private float screenHeight;

    /**
     * Shared by both constructors: inflates the layout, binds every child view and wires the
     * touch, click and seek listeners, so all later methods assume these fields are non-null.
     */
    private void initView(Context context) {
        this.context = context;
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);
        // Inflating with this as root and attach set to true makes the children direct
        // descendants, which is why findViewById on this and on view reach the same views.
        View view = LayoutInflater.from(context).inflate(R.layout.tv_exoplayer_layout, this, true);

        videoFrame = (AspectRatioFrameLayout) findViewById(R.id.video_frame);
        videoFrame.setOnTouchListener(touchListener);
        // Runs before the remaining views are bound, so the presenter exists as soon as the
        // texture view is found.
        initTextureView();
        surfaceFrame = (AspectRatioFrameLayout) findViewById(R.id.surface_frame);
        failLayout = (RelativeLayout) view.findViewById(R.id.fail_layout);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_progress_layout);
        bottomLayout = (LinearLayout) view.findViewById(R.id.bottom_layout);
        seekBarLayout = (LinearLayout) view.findViewById(R.id.ll_seekbar);
        topLayout = (RelativeLayout) view.findViewById(R.id.top_layout);
        resumeLayout = (RelativeLayout) view.findViewById(R.id.video_resume);
        resumeLayout.setOnClickListener(this);

        shareButton = (ImageView) findViewById(R.id.video_share);
        backButton = (ImageView) view.findViewById(R.id.iv_videoback);
        playButton = (ImageView) view.findViewById(R.id.play_btn);
        playButton.setOnClickListener(this);
        zoomButton = (ImageView) view.findViewById(R.id.viewzoom);
        titleView = (TextView) view.findViewById(R.id.videotitle);
        playTimeView = (TextView) view.findViewById(R.id.play_time);
        totalTimeView = (TextView) view.findViewById(R.id.total_time);
        seekBar = (SeekBar) view.findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(seekListener);
        seekBar.setPressed(true);

        // Installs the shared manager only when another handler is the default, so a second
        // instance does not reset it.
        CookieHandler currentHandler = CookieHandler.getDefault();
        if (currentHandler != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        initDanmaku(view);
    }

    /**
     * The presenter is created here, once per view, and bound to the texture view; releasePlayer
     * releases it but this is the only place it is assigned.
     */
    private void initTextureView() {
        textureView = (VideoTextureView) findViewById(R.id.video_textureview);
        textureView.setOnTouchListener(touchListener);

        player = new jp.satorufujiwara.player.VideoTexturePresenter(textureView);
    }

    /**
     * Default touch handling for the video frame and texture view; setControlsShown and
     * setSurfaceViewListener replace it.
     */
    private OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // While the replay overlay is showing, taps do not toggle the bars, so the
                    // overlay stays the only control on screen.
                    if (resumeLayout.getVisibility() == View.INVISIBLE
                            || resumeLayout.getVisibility() == View.GONE) {
                        toggleControls();
                    }
                    break;
            }
            // Consumes every touch event, including DOWN, which is what lets this listener receive
            // the later UP event.
            return true;
        }

    };
    /**
     * 是否打开了弹幕功能
     */
    private boolean danmakuOn = false;

    /**
     * Binds the switch and the comment view and builds one DanmakuContext that playWithDanmaku
     * later uses to prepare the view.
     */
    private void initDanmaku(View view) {
        danmakuSwitch = (IOSSwitchView) view.findViewById(R.id.danmaku_switch);
        // The switch only hides or shows the comment view; the danmakuOn flag is unchanged, so
        // addDanmaku still adds comments while they are hidden.
        danmakuSwitch.setOnToggleListener(new IOSSwitchView.OnToggleListener() {
            @Override
            public void onToggle(boolean switchState) {
                if (switchState) {
                    danmakuView.setVisibility(VISIBLE);
                } else {
                    danmakuView.setVisibility(GONE);
                }
            }
        });

        danmakuView = (DanmakuView) view.findViewById(R.id.danmuku_view);
        danmakuView.enableDanmakuDrawingCache(true);
        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(1, 5); // 滚动弹幕最大显示5行

        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(1, true);
        overlappingEnablePair.put(5, true);

        // The same context is passed to prepare() and used by addDanmaku to create comments, so
        // style changes made here apply to both.
        danmakuContext = DanmakuContext.create();
        danmakuContext.setDanmakuStyle(2, 3.0f)
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(2f)
                .setScaleTextSize(1.2f).setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair)
                .setDanmakuMargin(40);
        // Once prepare() finishes, the comment view starts itself; the other callbacks are left
        // empty.
        danmakuView.setCallback(new master.flame.danmaku.controller.DrawHandler.Callback() {
            @Override
            public void prepared() {
                danmakuView.start();
            }

            @Override
            public void updateTimer(master.flame.danmaku.danmaku.model.DanmakuTimer timer) {

            }

            @Override
            public void drawingFinished() {

            }

            @Override
            public void danmakuShown(master.flame.danmaku.danmaku.model.BaseDanmaku danmaku) {

            }
        });
    }

    /**
     * Parses to an empty collection, so the comment view starts with no comments and everything
     * shown comes from addDanmaku.
     */
    private master.flame.danmaku.danmaku.parser.BaseDanmakuParser danmakuParser = new master.flame.danmaku.danmaku.parser.BaseDanmakuParser() {
        @Override
        protected master.flame.danmaku.danmaku.model.IDanmakus parse() {
            return new master.flame.danmaku.danmaku.model.android.Danmakus();
        }
    };

    /**
     * 发送弹幕文字
     *
     * @param danmakuText
     */
    public void addDanmaku(String danmakuText, boolean withBorder) {
        // Returns silently when comments are off, the view was released, the context is missing or
        // the text is empty, so callers get no signal that nothing was added.
        if (!danmakuOn || danmakuView == null || danmakuContext == null || StringUtils.isEmpty(danmakuText)) {
            return;
        }
        // The factory may return null, which is treated like a disabled state.
        master.flame.danmaku.danmaku.model.BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(1);
        if (null == danmaku) {
            return;
        }
        danmaku.text = danmakuText;
        danmaku.padding = 5;
        danmaku.textSize = getResources().getDimensionPixelSize(R.dimen.DIMEN_20DP);
        danmaku.textColor = 0xffffffff;
        // Stamped with the view's current time so the comment appears now rather than at the start
        // of its timeline.
        danmaku.setTime(danmakuView.getCurrentTime());
        if (withBorder) {
            // Without the flag no border color is set on the comment.
            danmaku.borderColor = 0xFF00FF00;
        }
        danmakuView.addDanmaku(danmaku);
    }

    /**
     * Only pauses a prepared view while comments are enabled; pausePlayback calls this on every
     * pause.
     */
    public void pauseDanmaku() {
        if (danmakuOn && (danmakuView != null) && danmakuView.isPrepared()) {
            danmakuView.pause();
        }
    }

    /**
     * Resumes only a prepared view that is actually paused, so calling it while running has no
     * effect.
     */
    public void restoreDanmaku() {
        if (danmakuOn && (danmakuView != null) && danmakuView.isPrepared() && danmakuView.isPaused()) {
            danmakuView.resume();
        }
    }

    /**
     * After this the field is null; playWithDanmaku and setSurfaceViewListener dereference it, so
     * they must not run after release.
     */
    public void releaseDanmaku() {
        // playback prepares the danmaku view with danmaku on or off, so it is released either way
        if (danmakuView != null) {
            danmakuView.release();
            danmakuView = null;
        }
    }

    /**
     * 设置所属标识,随播放状态事件一起发出
     *
     * @param owner
     */
    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * One listener serves the zoom, back and share buttons, so it has to tell them apart by view
     * id.
     */
    public void setClickListener(View.OnClickListener l) {
        zoomButton.setOnClickListener(l);
        backButton.setOnClickListener(l);
        shareButton.setOnClickListener(l);
    }

    /**
     * Needs a URI set first by a play call; without one, startPlayback posts MSG_ERROR.
     */
    public void play() {
        startPlayback();
    }

    /**
     * Uses the bottom bar's visibility as the single source of truth for whether both bars are
     * shown.
     */
    private void toggleControls() {
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            hideControls();
        } else {
            showControls();
        }
    }

    private void showControls() {
        ViewUtil.setMarqueeText(titleView);
        ViewUtil.EntryFromButtom(context, bottomLayout);
        ViewUtil.EntryFromTop(context, topLayout);
    }

    private void hideControls() {
        ViewUtil.LeaveFromButtom(context, bottomLayout);
        ViewUtil.LeaveFromTop(context, topLayout);

    }

    private void showTopWithTitle() {
        ViewUtil.setMarqueeText(titleView);
        ViewUtil.EntryFromTop(context, topLayout);
    }

    private void showBottom() {
        ViewUtil.EntryFromButtom(context, bottomLayout);
    }

    private void hideTop() {
        ViewUtil.LeaveFromTop(context, topLayout);
    }

    private void hideBottom() {
        ViewUtil.LeaveFromButtom(context, bottomLayout);
    }

    /**
     * Switches to a reduced layout whatever the argument: no tap handling on the texture view, no
     * seek bar, no top bar or zoom button, only the bottom bar with the play button.
     */
    public void setControlsShown(boolean shown) {
        showControls = shown;
        textureView.setOnTouchListener(null);
        seekBarLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(VISIBLE);
        topLayout.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        zoomButton.setVisibility(GONE);
    }

    /**
     * Treats every URL as live, so no seek bar, progress ticker or saved position.
     */
    public void playUrl(String strUrl, String strTitle) {
        playStream(strUrl, strTitle, true);
    }

    public void playStream(String strUrl, String strTitle, boolean isLive) {
        playWithDanmaku(strUrl, strTitle, isLive, false);
    }

    /**
     * Only stores state and resets the overlays; nothing plays until play() is called. A null URL
     * keeps the previous URI, and clearing finished lets togglePlay start again.
     */
    public void playWithDanmaku(String strUrl, String strTitle, boolean isLive, boolean danmakuOn) {
        resumeLayout.setVisibility(View.GONE);
        setPlayBtnBack(R.drawable.video_paly);
        finished = false;
        if (strUrl != null) {
            videoUri = Uri.parse(strUrl);
        }

        titleView.setText(strTitle);
        this.isLive = isLive;
        this.danmakuOn = danmakuOn;
        setDanmakuVisi(danmakuOn);
        // The view is prepared even when comments are off, so releaseDanmaku always has something
        // to release.
        if (!danmakuView.isPrepared()) {
            danmakuView.prepare(danmakuParser, danmakuContext);
        }
        // Restarts the count of state-3 callbacks for the new stream.
        bufferCount = 0;
    }

    public void setDanmakuOn(boolean danmakuOn) {
        this.danmakuOn = danmakuOn;
        setDanmakuVisi(danmakuOn);
    }

    /**
     * The switch appears only when comments are enabled, and the comment view only when they are
     * enabled and the switch is on.
     */
    private void setDanmakuVisi(boolean danmakuOn) {
        danmakuSwitch.setVisibility(danmakuOn ? View.VISIBLE : View.GONE);
        danmakuView.setVisibility(danmakuOn && danmakuSwitch.getSwitchState() ? View.VISIBLE : View.GONE);
    }

    /**
     * Marks the view as finished before releasing, which blocks togglePlay from restarting the
     * released player.
     */
    public void finishPlayback() {
        finished = true;
        releasePlayer();
    }

    /**
     * Rejects a URI with an empty path. The hide-controls message is queued rather than handled
     * inline, so it runs after checkAndStart has already started the player or shown the dialog.
     */
    private void startPlayback() {
        if (videoUri == null || StringUtils.isEmpty(videoUri.getPath())) {
            handler.sendEmptyMessage(MSG_ERROR);
        } else {
            handler.sendEmptyMessage(MSG_HIDE_CONTROLS);
            checkAndStart();
        }
    }

    /**
     * Clears the stored credentials before each start; the loading panel shown last stays up until
     * the presenter reports state 4 or an error hides it.
     */
    private void startPlayer() {
        authName = "";
        authPassword = "";
        setPlayBtnBack(R.drawable.video_paly);
        preparePlayer();
        showLoading();
    }

    /**
     * Builds a new source on every call with the same buffer settings for both types, then sets it
     * on the one presenter and starts it.
     */
    private void preparePlayer() {
        jp.satorufujiwara.player.VideoSource videoSource;
        if (videoType == 2) {
            videoSource = jp.satorufujiwara.player.hls.HlsVideoSource.newBuilder(videoUri, Util.getUserAgent(context, "")).
                    bufferSegmentSize(65536).
                    bufferSegmentCount(512).
                    build();
        } else {
            videoSource = jp.satorufujiwara.player.assets.AssetsVideoSource.newBuilder(videoUri, Util.getUserAgent(context, "")).
                    bufferSegmentSize(65536).
                    bufferSegmentCount(512).
                    build();
        }

        // Registered on every prepare, so each call to preparePlayer adds this view to the
        // presenter's listener lists again.
        player.addOnErrorListener(this);
        player.addOnStateChangedListener(this);
        player.setSource(videoSource);
        player.play();
        // Tells EventBus subscribers that the video under this owner is playing.
        postPlayStatus();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
        }
    }

    /**
     * Only three state codes are acted on. 3 increments bufferCount; 4 shows the texture, hides
     * loading, starts the ticker and, if allowed, the bars; 5 queues completion. Any other code is
     * ignored.
     */
    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case 3: {
                bufferCount++;
            }
            break;
            case 4: {
                textureView.setVisibility(View.VISIBLE);
                hideLoading();
                startProgressTicker();
                if (showControls) {
                    showBottomInfo();
                }
            }
            break;
            case 5: {
                handler.sendEmptyMessage(MSG_COMPLETE);
            }
            break;
        }
    }

    /**
     * Maps the two known failure kinds to a readable message. Any other exception gets no toast
     * but still takes the MSG_ERROR path and hides the texture view.
     */
    @Override
    public void onError(Exception e) {
        String errorString = null;
        if (e instanceof UnsupportedDrmException) {
            // Special case DRM failures.
            UnsupportedDrmException unsupportedDrmException = (UnsupportedDrmException) e;
            // On SDKs below JELLY_BEAN_MR2 any DRM failure reads as not supported; from there the
            // message depends on whether the reason is an unsupported scheme.
            errorString = context.getString(Util.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? R.string.error_drm_not_supported
                    : (unsupportedDrmException.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                    ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown));
        } else if (e instanceof ExoPlaybackException
                && e.getCause() instanceof MediaCodecTrackRenderer.DecoderInitializationException) {
            // Special case for decoder initialization failures.
            MediaCodecTrackRenderer.DecoderInitializationException decoderInitializationException =
                    (MediaCodecTrackRenderer.DecoderInitializationException) e.getCause();
            // With no decoder name the failure is in finding a decoder: a query failure, a missing
            // secure decoder, or none for the MIME type. With a name, that decoder failed to
            // start.
            if (decoderInitializationException.decoderName == null) {
                if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                    errorString = context.getString(R.string.error_querying_decoders);
                } else if (decoderInitializationException.secureDecoderRequired) {
                    errorString = context.getString(R.string.error_no_secure_decoder,
                            decoderInitializationException.mimeType);
                } else {
                    errorString = context.getString(R.string.error_no_decoder,
                            decoderInitializationException.mimeType);
                }
            } else {
                errorString = context.getString(R.string.error_instantiating_decoder,
                        decoderInitializationException.decoderName);
            }
        }
        if (errorString != null) {
            Toast.makeText(context.getApplicationContext(), errorString, Toast.LENGTH_LONG).show();
        }
        // Error handling goes through the Handler so listener callbacks and panel changes run on
        // the Handler's thread.
        handler.sendEmptyMessage(MSG_ERROR);
        textureView.setVisibility(View.GONE);
    }

    /**
     * Reached only as a VideoTexturePresenter size callback; the texture view is stretched to fill
     * the frame in the auto-detect branch, and the frame itself in the other.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        if (autoDetectedVideoSize) {
            // Uses display width over height, with 1 for a zero height. For example, 1920 by 1080
            // with pixel ratio 1.0 gives about 1.78.
            float videoAspectRatio = (height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
            surfaceFrame.setAspectRatio(videoAspectRatio);
            ViewGroup.LayoutParams lp = textureView.getLayoutParams();
            lp.height = LayoutParams.MATCH_PARENT;
            lp.width = LayoutParams.MATCH_PARENT;
            textureView.setLayoutParams(lp);
        } else {
            ViewGroup.LayoutParams lp = surfaceFrame.getLayoutParams();
            lp.height = LayoutParams.MATCH_PARENT;
            lp.width = LayoutParams.MATCH_PARENT;
            surfaceFrame.setLayoutParams(lp);
        }
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Uses INVISIBLE so the loading panel keeps its space, unlike hideLoadingLayout, which uses
     * GONE.
     */
    private void hideLoading() {
        loadingLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_btn:
                togglePlay(false);
                break;
            // Replay from the end: hide the overlay, rewind, play without restoring a saved
            // position, and restart the ticker stopped at completion.
            case R.id.video_resume:
                hidePlayResume();
                seekTo(0);
                togglePlay(false);
                startProgressTicker();
                break;
        }
    }

    /**
     * Set by togglePlay and read by both pause and resume, so later pauses use whichever value the
     * last toggle passed.
     */
    boolean keepPosition = false;

    /**
     * Resuming goes through the network check and then resumePlayback on the existing source; it
     * does not rebuild the source the way play() does.
     */
    public void togglePlay(boolean keepPosition) {
        this.keepPosition = keepPosition;
        if (!isPlaying()) {
            if (!finished) {
                checkNetworkBeforePlay();
            }
        } else {
            pausePlayback();
        }
    }

    /**
     * The play button shows the video_pause drawable while paused and video_paly while playing;
     * pausePlayback and resumePlayback keep to that pairing.
     */
    public void pausePlayback() {
        setPlayBtnBack(R.drawable.video_pause);
        savePositionAndPause();
        pauseDanmaku();
    }

    private void setPlayBtnBack(int drawableRes) {
        playButton.setImageDrawable(getResources().getDrawable(drawableRes));
    }

    private void savePositionAndPause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            if (keepPosition && !isLive) {
                // Saves the seek bar's 0 to 100 percentage rather than a time, under one key
                // shared by every instance.
                XmlUtils.getInstance(context).saveKey("videoPosition", seekBar.getProgress());
            }
        }
    }

    private void seekTo(int position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    private void resumePlayback() {
        setPlayBtnBack(R.drawable.video_paly);
        startAndRestore();
    }

    /**
     * Restores a saved position only for non-live playback with keepPosition set; -1 means nothing
     * was saved.
     */
    private void startAndRestore() {
        if (player != null) {
            player.play();
            postPlayStatus();
            if (keepPosition && !isLive) {
                int position = XmlUtils.getInstance(context).getKeyIntValue("videoPosition", -1);
                if (position != -1) {
                    // Converts the saved percentage back to milliseconds, widened to long first.
                    // For example, 40 with a 120000 ms duration seeks to 48000.
                    int seek = (int) ((long) position * player.getDuration() / 100);
                    seekBar.setProgress(position);
                    player.seekTo(seek);
                    // Shows the loading panel when the target percentage is past the buffered
                    // percentage, since playback must wait for data.
                    if (player.getBufferedPercentage() < position) {
                        showLoading();
                    }
                    seekBar.setProgress(position);
                }
            }
        }
    }

    /**
     * Posted with true each time playback is started or resumed from this class.
     */
    private void postPlayStatus() {
        EventBus.getDefault().post(new EBVideoPlayStatusEntity(owner, true));
    }

    /**
     * 重置播放
     */
    public void resetPlayback() {
        if (player != null) {
            pausePlayback();
            player.seekTo(0L);
        }
    }

    private void showBottomInfo() {
        topLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);

        if (!isLive) {
            // Shows the total time only for non-live streams, after a slash that follows the
            // elapsed time label.
            totalTimeView.setText(" / " + formatTime(player.getDuration()));
        }
    }

    /**
     * Formats a millisecond count as elapsed time. UTC keeps the local zone offset from being
     * added. For example, 65000 gives 01:05 and 3725000 gives 01:02:05, with hours only from
     * 3600000 up.
     */
    @SuppressLint("SimpleDateFormat")
    private String formatTime(long time) {
        DateFormat formatter = new SimpleDateFormat(time >= 3600000 ? "HH:mm:ss" : "mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(new Date(time));
    }

    public void setOnStateChangeListener(
            OnStateChangeListener onStateChangeListener) {
        this.stateChangeListener = onStateChangeListener;
    }

    /**
     * Both callbacks are invoked from the Handler; errors come from MSG_ERROR and
     * MSG_NETWORK_ERROR.
     */
    public interface OnStateChangeListener {

        public void onPlaybackError();

        public void onPlaybackCompleted();

    }

    /**
     * Falls back to the default ratio; if both are null, setRate applies the fixed default height.
     */
    public void applyRate(Rate rate, Rate defaultRate) {
        setRate(rate != null ? rate : defaultRate);
    }

    /**
     * A rate with a zero side is stored but changes no sizes. Otherwise the texture view and frame
     * get the full sampled screen width and a height from the ratio, and this view wraps them.
     */
    public void setRate(Rate rate) {
        if (rate != null) {
            this.rate = rate;
            int x = rate.getX();
            int y = rate.getY();
            if (x == 0 || y == 0) {
                return;
            }
            ViewGroup.LayoutParams params = textureView.getLayoutParams();
            params.width = (int) screenWidth;
            // Height is width times y over x. For example, x 16 and y 9 on a 1080 width gives 607.
            params.height = (int) (screenWidth * ((float) y / x));
            textureView.setLayoutParams(params);

            params = videoFrame.getLayoutParams();
            params.width = (int) screenWidth;
            params.height = (int) (screenWidth * ((float) y / x));
            videoFrame.setLayoutParams(params);

            params = getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            setLayoutParams(params);
        } else {
            // With no rate the frame spans the width at a fixed height of DIMEN_200DP.
            this.rate = null;
            ViewGroup.LayoutParams lp = videoFrame.getLayoutParams();
            lp.height = getResources().getDimensionPixelSize(R.dimen.DIMEN_200DP);
            lp.width = LayoutParams.MATCH_PARENT;
            videoFrame.setLayoutParams(lp);
        }
    }

    /**
     * Landscape scales the texture width from the sampled screen width used as the height. For
     * example, 16:9 with 1080 gives 1920 by 1080, centered in a full-width frame. Portrait uses
     * the same math as setRate.
     */
    public void fitToRate(boolean isLandScape) {
        if (rate == null) {
            return;
        }

        int x = rate.getX();
        int y = rate.getY();
        if (x == 0 || y == 0) {
            return;
        }
        ViewGroup.LayoutParams params = videoFrame.getLayoutParams();
        // Assumes the texture view sits in a FrameLayout; any other parent type would make this
        // cast fail.
        FrameLayout.LayoutParams paramsSuface = (FrameLayout.LayoutParams) textureView.getLayoutParams();
        if (isLandScape) {
            paramsSuface.width = (int) (screenWidth * ((float) x / y));
            paramsSuface.height = (int) screenWidth;
            paramsSuface.gravity = Gravity.CENTER;
            textureView.setLayoutParams(paramsSuface);

            params.width = LayoutParams.MATCH_PARENT;
            params.height = (int) screenWidth;
            videoFrame.setLayoutParams(params);
        } else {
            paramsSuface.width = (int) screenWidth;
            paramsSuface.height = (int) (screenWidth * ((float) y / x));
            paramsSuface.gravity = Gravity.CENTER;
            textureView.setLayoutParams(paramsSuface);

            params.width = (int) screenWidth;
            params.height = (int) (screenWidth * ((float) y / x));
            videoFrame.setLayoutParams(params);
        }
    }

    /**
     * Without a rate the frame takes the sampled screen height as width and the sampled width as
     * height.
     */
    public void enterLandscape() {
        if (rate != null) {
            fitToRate(true);
        } else {
            ViewGroup.LayoutParams lp = videoFrame.getLayoutParams();
            lp.width = (int) screenHeight;
            lp.height = (int) screenWidth;
            videoFrame.setLayoutParams(lp);
        }
    }

    /**
     * Without a rate this replaces the frame's layout params with new LinearLayout ones at the
     * fixed DIMEN_200DP height.
     */
    public void exitLandscape() {
        if (rate != null) {
            fitToRate(false);
        } else {
            videoFrame.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.DIMEN_200DP)));
        }
    }

    /**
     * Live streams never tick. Each call starts a new repost chain, which is why
     * onAttachedToWindow stops before it starts.
     */
    private void startProgressTicker() {
        if (!isLive) {
            handler.postDelayed(progressTicker, 1000);
        }
    }

    private void stopProgressTicker() {
        if (!isLive) {
            handler.removeCallbacks(progressTicker);
        }
    }

    /**
     * Created on the thread that builds the view, so the presenter and EventBus callbacks that
     * send these messages have their UI changes run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_CONTROLS: {
                    // Clears the replay and fail panels from an earlier run and shows the seek bar
                    // only for non-live streams.
                    if (resumeLayout.getVisibility() == View.VISIBLE) {
                        hidePlayResume();
                    }
                    failLayout.setVisibility(View.INVISIBLE);
                    showSeekBar();
                }
                break;
                case MSG_UPDATE_PROGRESS: {
                    updateProgress();
                }
                break;
                // Completion leaves the player loaded; it shows the replay overlay and resets
                // progress, and video_resume clicks restart from zero.
                case MSG_COMPLETE: {

                    ActivityUtils.getIntegarl(context, "");

                    stopProgressTicker();
                    resumeLayout.setVisibility(View.VISIBLE);
                    setPlayBtnBack(R.drawable.video_pause);
                    resetProgress();
                    if (stateChangeListener != null) {
                        stateChangeListener.onPlaybackCompleted();
                    }
                }
                break;
                // The player is released here, so a new play call must build a fresh source
                // through play().
                case MSG_ERROR: {
                    if (stateChangeListener != null) {
                        stateChangeListener.onPlaybackError();
                    }
                    stopProgressTicker();
                    releasePlayer();
                    failLayout.setVisibility(View.VISIBLE);
                    hideBottomLayout();
                    hideLoading();
                }
                break;
                // Pauses before releasing so the play icon and danmaku match a stopped state, and
                // hides both bars so only the fail panel and toast remain.
                case MSG_NETWORK_ERROR: {
                    ToastUtils.show(getContext(), getContext().getString(R.string.nonet));
                    failLayout.setVisibility(View.VISIBLE);
                    pausePlayback();
                    releasePlayer();
                    hideBottomLayout();
                    hideTopLayout();
                    hideLoading();
                    if (stateChangeListener != null) {
                        stateChangeListener.onPlaybackError();
                    }
                }
                break;
            }
        }
    };

    /**
     * Only user drags seek; updateProgress calls setProgress with fromUser false, so the ticker's
     * own updates do not seek.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (player != null && fromUser) {
                // Maps the 0 to 100 bar to milliseconds. For example, 25 with a 200000 ms duration
                // seeks to 50000.
                int seek = (int) (progress * player.getDuration() / 100L);
                seekBar.setProgress(progress);
                player.seekTo(seek);
                if (player.getBufferedPercentage() < progress) {
                    showLoading();
                }
            }
        }
    };

    /**
     * Driven by the one-second ticker. A position of zero or less resets the bar and label.
     */
    private void updateProgress() {
        if (player != null && !isLive) {
            if (player.getCurrentPosition() > 0) {
                playTimeView.setText(formatTime(player.getCurrentPosition()));
                // Percentage of the duration. For example, 30000 of 120000 ms gives 25; secondary
                // progress shows the buffered percentage.
                int progressPer = (int) (100 * player.getCurrentPosition() / player.getDuration());
                seekBar.setProgress(progressPer);
                seekBar.setSecondaryProgress(player.getBufferedPercentage());
                // Within the last 100 ms the display resets to 00:00 and 0, ahead of completion.
                if (player.getCurrentPosition() > player.getDuration() - 100) {
                    playTimeView.setText("00:00");
                    seekBar.setProgress(0);
                }
            } else {
                playTimeView.setText("00:00");
                seekBar.setProgress(0);
            }
        }
    }

    /**
     * Sends one update and reposts itself a second later, so it runs until removeCallbacks in
     * stopProgressTicker.
     */
    private Runnable progressTicker = new Runnable() {
        public void run() {
            handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            handler.postDelayed(this, 1000);
        }
    };

    private void hidePlayResume() {
        if (!isLive) {
            resumeLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void showSeekBar() {
        if (!isLive) {
            seekBarLayout.setVisibility(View.VISIBLE);
        } else {
            seekBarLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * No network goes straight to the network error. Cancelling the non-Wi-Fi dialog starts
     * nothing, although the controls were already reset by MSG_HIDE_CONTROLS.
     */
    private void checkAndStart() {
        if (!AppUtil.isNetworkAvailable(getContext())) {
            handler.sendEmptyMessage(MSG_NETWORK_ERROR);
        } else if (!AppUtil.isWifi(getContext())) {
            DialogUtils.showIsWifi(getContext(),
                    getContext().getString(R.string.ts), getContext().getString(R.string.ts_wifi),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startPlayer();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        } else {
            startPlayer();
        }
    }

    /**
     * Acts only while playing: a lost network takes the error path, mobile data pauses and asks
     * whether to resume or hide the loading panel.
     */
    public void checkPlaybackNetwork() {
        if (isPlaying() && !AppUtil.isNetworkAvailable(getContext())) {
            handler.sendEmptyMessage(MSG_NETWORK_ERROR);
        } else if (isPlaying() && !AppUtil.isWifi(getContext())) {
            pausePlayback();
            DialogUtils.showIsWifi(getContext(),
                    getContext().getString(R.string.ts), getContext().getString(R.string.ts_wifi),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            resumePlayback();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            hideLoadingLayout();
                        }
                    });
        }
    }

    /**
     * Same checks as checkAndStart, but confirming resumes the existing source instead of building
     * a new one.
     */
    public void checkNetworkBeforePlay() {
        if (!AppUtil.isNetworkAvailable(getContext())) {
            handler.sendEmptyMessage(MSG_NETWORK_ERROR);
        } else if (!AppUtil.isWifi(getContext())) {
            DialogUtils.showIsWifi(getContext(),
                    getContext().getString(R.string.ts), getContext().getString(R.string.ts_wifi),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            resumePlayback();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        } else {
            resumePlayback();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Compares the presenter state with -1 and dereferences the presenter with no null check.
     */
    public boolean isDurationUnknown() {
        return player.getPlaybackState() == -1;
    }


    /**
     * Stores the ratio without resizing; the sizes change on the next fitToRate, enterLandscape or
     * exitLandscape.
     */
    public void setRatio(Rate rate) {
        this.rate = rate;
    }

    public void setAutoDetectedVideoSize(boolean autoDetected) {
        this.autoDetectedVideoSize = autoDetected;
    }

    public void setVideoBackIcon(int resId) {
        backButton.setImageResource(resId);
    }

    public void setVideoBackVisibility(int visibility) {
        backButton.setVisibility(visibility);
    }

    public void setVideoShareVisibility(int visibility) {
        shareButton.setVisibility(visibility);
    }

    public void hideTopLayout() {
        topLayout.setVisibility(GONE);
    }

    public void showTopLayout() {
        topLayout.setVisibility(VISIBLE);
    }

    public void showBottomLayout() {
        bottomLayout.setVisibility(VISIBLE);
    }

    public void hideBottomLayout() {
        bottomLayout.setVisibility(GONE);
    }

    public void hideLoadingLayout() {
        loadingLayout.setVisibility(GONE);
    }

    /**
     * Replaces the default tap toggle on the texture view and frame, and also sets it on the
     * comment view, which must not have been released.
     */
    public void setSurfaceViewListener(OnTouchListener listener) {
        textureView.setOnTouchListener(listener);
        videoFrame.setOnTouchListener(listener);
        danmakuView.setOnTouchListener(listener);
    }

    /**
     * Loads the image into the texture view with the no-disk-cache option.
     */
    public void setSurfaceViewBackground(String imageUrl) {
        AppImageUtils.setImageForView(textureView, imageUrl, ImageOptionsUtils.getNoDiskCacheOption());
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Ignored while the replay or fail panel is showing. The top bar being GONE decides whether
     * both requested bars are shown or hidden, so top and bottom always move in the same
     * direction.
     */
    public void updateControls(boolean top, boolean bottom) {
        if (resumeLayout.getVisibility() == View.VISIBLE || failLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        if (topLayout.getVisibility() == View.GONE) {
            if (top) {
                showTopWithTitle();
            }
            if (bottom) {
                showBottom();
            }
        } else {
            if (top) {
                hideTop();
            }
            if (bottom) {
                hideBottom();
            }
        }
    }

    public void resetProgress() {
        seekBar.setProgress(0);
        playTimeView.setText("00:00");
    }

    public void setVideoStatusVisi(int visibility) {
        findViewById(R.id.video_status).setVisibility(visibility);
    }

    /**
     * 设置浏览数
     *
     * @param pc
     */
    public void setPvCount(int pc) {
        // Shows the view-count panel, draws its icon text and writes the count as plain digits.
        findViewById(R.id.pv_layout).setVisibility(VISIBLE);
        TextView pv_icon = (TextView) findViewById(R.id.pv_icon);
        BgTool.setTextColorAndIcon(context, pv_icon, R.string.text_icon_percon, R.color.color_ffffff, true);
        TextView pv_count = (TextView) findViewById(R.id.pv_count);
        pv_count.setText(pc + "");
    }

    /**
     * Counts state-3 callbacks since the last play call, exposed through getBufferCount.
     */
    private int bufferCount;

    public int getBufferCount() {
        return bufferCount;
    }

    /**
     * Current position in milliseconds as text, or "0" before a presenter exists.
     */
    public String getVideoWatchTime() {
        return player == null ? "0" : player.getCurrentPosition() + "";
    }

    /**
     * Fraction of the duration played, as text. For example, 30000 of 120000 ms gives "0.25"; a
     * zero duration gives "0".
     */
    public String getVideoPlayRation() {
        return player == null || player.getDuration() == 0 ? "0" : player.getCurrentPosition() / (float) player.getDuration() + "";
    }
}
