/*
 * Builds a frame with a cropped thumbnail and a centred play mark, and plays the video in the same
 * frame when tapped. The VideoView is made only on the first tap that may play; it is laid over
 * the thumbnail, which is then hidden, and later taps just call start again.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.cytero.librarys.utils.ToastUtils;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.utils.ImageLoadUtils;

import io.dcloud.H554B8D4B.R;

/**
 * One video of a consult: its thumbnail with a play mark. A tap plays the video in place; a video
 * that is not ready only says so.
 */
public class ConsultDetailVideoView extends FrameLayout implements View.OnClickListener {

    private final boolean playable;
    private final String videoUrl;
    private final ImageView thumbView;
    private final ImageView playMark;
    /**
     * Null until the first playable tap; once set, the player is already set up.
     */
    private VideoView videoView;
    private String title;

    // autoPlay, width and height: the only caller passes false, 0, 0 (their use is not known)
    public ConsultDetailVideoView(Context context, boolean autoPlay, int width, int height, boolean playable, String videoUrl) {
        super(context);
        this.playable = playable;
        this.videoUrl = videoUrl;
        thumbView = new ImageView(context);
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        playMark = new ImageView(context);
        playMark.setImageResource(R.drawable.ic_live_video_play);
        // Added after the thumbnail, so it is drawn over it.
        addView(playMark, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(this);
    }

    /** index: the video's place among the consult's videos. */
    public void setThumb(String url, int index) {
        ImageLoadUtils.displayImage(getContext(), url, thumbView, R.drawable.loading_default_bg_1v1, ImageOptionsUtils.getListOptions(9));
    }

    /** type: the module the video belongs to ("consult"). */
    public void setContentInfo(String contentId, String title, String type) {
        this.title = title;
        setContentDescription(title);
    }

    @Override
    public void onClick(View v) {
        // Checked on every tap, so a video that is not ready never gets a VideoView.
        if (!playable) {
            ToastUtils.show(getContext(), getContext().getString(R.string.consult_video_not_ready));
            return;
        }
        if (videoView == null) {
            videoView = new VideoView(getContext());
            // The title is copied only here, so setContentInfo must come before the first tap for
            // the player to get it.
            videoView.setContentDescription(title);
            MediaController controller = new MediaController(getContext());
            controller.setAnchorView(this);
            videoView.setMediaController(controller);
            addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
            thumbView.setVisibility(GONE);
            playMark.setVisibility(GONE);
            videoView.setVideoPath(videoUrl);
        }
        // Runs on the first tap and every later one; on a later tap it resumes a paused video.
        videoView.start();
    }
}
