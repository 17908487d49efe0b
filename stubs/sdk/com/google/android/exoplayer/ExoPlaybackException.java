// Stand-in for ExoPlayer r1's ExoPlaybackException, which is not served: an error that stopped playback.
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message) {
        super(message);
    }

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
