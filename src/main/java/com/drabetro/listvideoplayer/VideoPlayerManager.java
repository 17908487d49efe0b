/*
 * Lazily created process-wide singleton whose pausePlayback does nothing.
 */
package com.drabetro.listvideoplayer;

/**
 * The one video playing inside a list, which leaving the list pauses. No list row of the app plays a
 * video in place, so there is none to pause.
 */
public class VideoPlayerManager {

    private static VideoPlayerManager instance;

    private VideoPlayerManager() {
    }

    /**
     * Synchronized so that two threads asking for the first time never create two instances.
     */
    public static synchronized VideoPlayerManager getInstance() {
        if (instance == null) {
            instance = new VideoPlayerManager();
        }
        return instance;
    }

    public void pausePlayback() {
    }
}
