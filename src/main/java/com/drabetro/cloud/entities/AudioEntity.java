/*
 * Describes a recorded audio clip: the path of its file and how long it runs.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * A recorded audio clip and its length in seconds.
 */
public class AudioEntity implements Serializable {

    /**
     * The length is in whole seconds as an int, so a clip of 2.6 seconds is held as 2 or 3,
     * depending on the code that sets it.
     */
    private int audioTime;
    private String path;

    public int getAudioTime() {
        return audioTime;
    }

    public void setAudioTime(int audioTime) {
        this.audioTime = audioTime;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
