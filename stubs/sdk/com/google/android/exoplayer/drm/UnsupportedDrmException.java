// Stand-in for ExoPlayer r1's UnsupportedDrmException, which is not served: a DRM scheme the device cannot play.
package com.google.android.exoplayer.drm;

public final class UnsupportedDrmException extends Exception {

    public static final int REASON_UNSUPPORTED_SCHEME = 1;

    public final int reason;

    public UnsupportedDrmException(int reason) {
        this.reason = reason;
    }
}
