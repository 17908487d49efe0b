/*
 * Shows the clip's length and a play/pause button backed by one MediaPlayer, which is created on
 * the first play. onClick toggles: a playing player is paused, otherwise play prepares the player
 * if needed and starts it. The delete button returns the clip's position and finishes. The player
 * is released on error and in onDestroy, so a later play starts from a fresh one.
 */
package com.drabetro.cloud.activities.broken;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drabetro.cloud.base.BaseActivity;

import io.dcloud.H554B8D4B.R;

/**
 * Plays one audio clip of the report being written; delete returns its "position".
 */
public class BrokeAudioActivity extends BaseActivity {
    private int position;
    private String path;
    private MediaPlayer player;
    private TextView playButton;

    @Override
    protected int getLayoutId() {
        return R.layout.broke_media_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Defaults to 0 when missing, which would point delete at the first clip.
        position = getIntent().getIntExtra("position", 0);
        path = getIntent().getStringExtra("path");
    }

    @Override
    protected void initView() {
        ((TextView) findView(R.id.broke_media_time)).setText(getString(R.string.broke_audio_time,
                getIntent().getIntExtra("time", 0) + ""));
        playButton = (TextView) findView(R.id.broke_media_action);
        playButton.setText(R.string.broke_play);
        playButton.setOnClickListener(this);
        findView(R.id.broke_media_delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other click is the delete button, the only other view given this listener.
        if (v.getId() == R.id.broke_media_action) {
            if (player != null && player.isPlaying()) {
                player.pause();
                playButton.setText(R.string.broke_play);
            } else {
                play();
            }
        } else {
            setResult(Activity.RESULT_OK, new Intent().putExtra("position", position));
            finishActi(this, 1);
        }
    }

    private void play() {
        try {
            // The player is created once and then kept, so pause followed by play resumes the same
            // player instead of reloading the file.
            if (player == null) {
                player = new MediaPlayer();
                player.setDataSource(path);
                // prepare is synchronous, so the file is read on the main thread before start.
                player.prepare();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Only the label is reset here. Calling start on a completed player plays
                        // the clip again from its beginning.
                        playButton.setText(R.string.broke_play);
                    }
                });
            }
            player.start();
            playButton.setText(R.string.broke_pause);
        } catch (Exception e) {
            // Releasing drops a half-set-up player, so the next tap tries again from scratch.
            releasePlayer();
            showToast(R.string.broke_play_fail);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }
}
