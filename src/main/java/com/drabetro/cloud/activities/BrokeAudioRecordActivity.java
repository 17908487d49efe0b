/*
 * One button toggles recording, and a non-null recorder is the state that decides whether a tap
 * starts or stops. Starting first checks RECORD_AUDIO, and the permission callback can also start
 * it. While recording, tick rewrites the elapsed seconds once a second through the handler.
 * Stopping either returns the clip or, if MediaRecorder failed, deletes it and goes back to idle.
 * onDestroy discards a clip still being recorded.
 */
package com.drabetro.cloud.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.drabetro.cloud.base.BaseActivity;

import java.io.File;
import java.util.List;

import io.dcloud.H554B8D4B.R;

/**
 * Records one audio clip with MediaRecorder. Stop returns its length in seconds as "time" and its
 * file as "path".
 */
public class BrokeAudioRecordActivity extends BaseActivity {
    /**
     * Non-null exactly while a recording runs; every path that ends one releases it and sets it
     * back to null.
     */
    private MediaRecorder recorder;
    /**
     * Each clip gets a new file in the app's private files folder, named by the wall-clock time in
     * milliseconds.
     */
    private String path;
    private long startTime;
    private TextView timeText;
    private TextView actionButton;
    private Handler handler = new Handler();

    /**
     * Reposts itself every second until removeCallbacks stops it in stopRecord or onDestroy.
     */
    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            timeText.setText(getString(R.string.broke_audio_time, seconds() + ""));
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.broke_media_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView() {
        timeText = (TextView) findView(R.id.broke_media_time);
        timeText.setText(getString(R.string.broke_audio_time, "0"));
        actionButton = (TextView) findView(R.id.broke_media_action);
        actionButton.setText(R.string.broke_record_start);
        actionButton.setOnClickListener(this);
        findView(R.id.broke_media_delete).setVisibility(View.GONE);
        setPermissionCallback(new PermissionCallback() {
            @Override
            public void noPermission(List<String> permissions) {
                // Recording starts only when the list handed back is empty; any permission named
                // in it leaves the button idle.
                if (permissions.isEmpty()) {
                    startRecord();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (recorder == null) {
            if (checkPerms(new String[]{Manifest.permission.RECORD_AUDIO})) {
                startRecord();
            }
        } else {
            stopRecord();
        }
    }

    private int seconds() {
        // Rounds to the nearest second by adding 500 ms. For example, 1499 ms gives 1 and 1500 ms
        // gives 2.
        return (int) ((SystemClock.elapsedRealtime() - startTime + 500) / 1000);
    }

    private void startRecord() {
        path = new File(getFilesDir(), System.currentTimeMillis() + ".m4a").getAbsolutePath();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // Any setup failure releases the recorder and returns to idle, so the next tap starts
            // afresh with a new file.
            recorder.release();
            recorder = null;
            showToast(R.string.broke_record_fail);
            return;
        }
        // Taken after start() succeeds, so the count begins when recording really begins.
        startTime = SystemClock.elapsedRealtime();
        actionButton.setText(R.string.broke_record_stop);
        // Posted at once, so the label shows 0 seconds straight away instead of after the first
        // second.
        handler.post(tick);
    }

    private void stopRecord() {
        handler.removeCallbacks(tick);
        // Under half a second rounds to 0; raising it to 1 keeps a short but valid clip from being
        // read as the failure marker 0.
        int time = Math.max(1, seconds());
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded yet
            time = 0;
        }
        // Released on both the success and the failure path.
        recorder.release();
        recorder = null;
        if (time == 0) {
            // A failed stop leaves no usable audio, so the file is removed and the button is reset
            // for a new try.
            new File(path).delete();
            actionButton.setText(R.string.broke_record_start);
            showToast(R.string.broke_record_fail);
            return;
        }
        setResult(Activity.RESULT_OK, new Intent().putExtra("time", time).putExtra("path", path));
        finishActi(this, 1);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(tick);
        // Leaving mid-recording discards the clip instead of returning it.
        if (recorder != null) {
            recorder.release();
            recorder = null;
            new File(path).delete();
        }
        super.onDestroy();
    }
}
