/*
 * Reuses the media layout for a video: the VideoView is shown with a media controller, and the
 * time and play views are hidden. Playback starts in afterViewInit once the path is set. The
 * delete button, the only listener, stops playback and returns the position.
 */
package com.drabetro.cloud.activities.broken;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.drabetro.cloud.base.BaseActivity;

import io.dcloud.H554B8D4B.R;

/**
 * Plays one video of the report being written; delete returns its "position".
 */
public class NewsBrokeVideoActivity extends BaseActivity {
    private int position;
    private String path;

    @Override
    protected int getLayoutId() {
        return R.layout.broke_media_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        position = getIntent().getIntExtra("position", 0);
        path = getIntent().getStringExtra("path");
    }

    @Override
    protected void initView() {
        VideoView videoView = (VideoView) findView(R.id.broke_media_video);
        videoView.setVisibility(View.VISIBLE);
        videoView.setMediaController(new MediaController(this));
        // The path is set here in initView, before afterViewInit starts the video.
        videoView.setVideoPath(path);
        findView(R.id.broke_media_time).setVisibility(View.GONE);
        findView(R.id.broke_media_action).setVisibility(View.GONE);
        findView(R.id.broke_media_delete).setOnClickListener(this);
    }

    @Override
    protected void afterViewInit() {
        ((VideoView) findView(R.id.broke_media_video)).start();
    }

    @Override
    public void onClick(View v) {
        ((VideoView) findView(R.id.broke_media_video)).stopPlayback();
        setResult(Activity.RESULT_OK, new Intent().putExtra("position", position));
        finishActi(this, 1);
    }
}
