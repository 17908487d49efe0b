package com.drabetro.listvideoplayer;

import android.media.MediaPlayer;

/**
 * The one video playing inside a list: a list row that starts a video hands its player here, so
 * that leaving the list can pause it.
 */
public class VideoPlayerManager {

    private static VideoPlayerManager instance;
    private MediaPlayer currentPlayer;

    private VideoPlayerManager() {
    }

    public static synchronized VideoPlayerManager getInstance() {
        if (instance == null) {
            instance = new VideoPlayerManager();
        }
        return instance;
    }

    public void setCurrentPlayer(MediaPlayer player) {
        currentPlayer = player;
    }

    public void pausePlayback() {
        if (currentPlayer != null && currentPlayer.isPlaying()) {
            currentPlayer.pause();
        }
    }
}
