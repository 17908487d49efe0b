/*
 * Builds a horizontal row of white texts (state, clip label, and length for playable clips) and
 * drives the MediaPlayer handed in by setPlayer, tracked by the prepared and preparing flags. The
 * first tap sets the url and prepares asynchronously; the prepared callback then starts playback,
 * later taps pause or resume, and an error or stopPlay resets the player and both flags. setPlayer
 * must be called before a tap can play.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytero.librarys.utils.ToastUtils;

import io.dcloud.H554B8D4B.R;

/**
 * One audio clip of a consult: a row with play/pause, its name and length. It plays its url with
 * the MediaPlayer the screen gives it (setPlayer); a clip that is not ready only says so.
 */
public class ConsultTwoDetailAudioView extends LinearLayout implements View.OnClickListener {

    private final boolean playable;
    private final TextView stateText;
    private MediaPlayer player;
    private String url;
    /**
     * prepared means the player holds this url and can start again without a new setDataSource;
     * preparing means prepareAsync is running, so taps in the meantime do nothing.
     */
    private boolean prepared;
    private boolean preparing;

    public ConsultTwoDetailAudioView(Context context, boolean playable, int index, int playtime) {
        super(context);
        this.playable = playable;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) getResources().getDimension(R.dimen.DIMEN_20PX);
        setPadding(padding, padding, padding, padding);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 5, 5, 5);
        setLayoutParams(params);

        stateText = text(context.getString(playable ? R.string.consult_audio_play : R.string.consult_audio_not_ready));
        // index is zero-based, so the first clip's label shows 1.
        text(context.getString(R.string.consult_audio_label, index + 1));
        if (playable) {
            text(context.getString(R.string.consult_audio_time, playtime));
        }
        // Sets the play text and idle background from the start, since showPlaying is the only
        // place the background is set.
        showPlaying(false);
        setOnClickListener(this);
    }

    private TextView text(String s) {
        TextView view = new TextView(getContext());
        view.setTextColor(Color.WHITE);
        view.setText(s);
        view.setPadding(0, 0, (int) getResources().getDimension(R.dimen.DIMEN_20PX), 0);
        addView(view);
        return view;
    }

    public void setPlayer(MediaPlayer player, String url) {
        this.player = player;
        this.url = url;
        // These listeners replace any the player had and tie its callbacks to this view, so the
        // flags here follow what the player does.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                preparing = false;
                prepared = true;
                mp.start();
                showPlaying(true);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                showPlaying(false);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopPlay();
                ToastUtils.show(getContext(), getContext().getString(R.string.consult_audio_fail));
                // Returning true marks the error as handled, so the completion listener is not
                // called after it.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Order matters: isPlaying is checked before prepared, so a tap during playback pauses,
        // and a tap after pause or completion resumes without preparing again.
        if (!playable || player == null) {
            ToastUtils.show(getContext(), getContext().getString(R.string.consult_audio_not_ready));
        } else if (player.isPlaying()) {
            player.pause();
            showPlaying(false);
        } else if (prepared) {
            player.start();
            showPlaying(true);
        } else if (!preparing) {
            try {
                player.setDataSource(url);
                player.prepareAsync();
                // Set only once prepareAsync has not thrown, so a failure leaves preparing false
                // and the next tap can try again after stopPlay's reset.
                preparing = true;
                stateText.setText(R.string.consult_audio_loading);
            } catch (Exception e) {
                stopPlay();
                ToastUtils.show(getContext(), getContext().getString(R.string.consult_audio_fail));
            }
        }
    }

    /** Stops the clip and puts its player back to the start (reset is valid in every state). */
    public void stopPlay() {
        if (player != null) {
            // reset clears the data source, which lets the next tap call setDataSource again.
            player.reset();
        }
        prepared = false;
        preparing = false;
        showPlaying(false);
    }

    private void showPlaying(boolean playing) {
        // A clip that is not ready keeps its not-ready text; only the background changes.
        if (playable) {
            stateText.setText(playing ? R.string.consult_audio_stop : R.string.consult_audio_play);
        }
        setBackgroundColor(getResources().getColor(playing ? R.color.consult_audio_playing_bg : R.color.consult_audio_bg));
    }
}
