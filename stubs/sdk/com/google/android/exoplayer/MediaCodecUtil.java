// Stand-in for ExoPlayer r1's MediaCodecUtil, which is not served: only its query error is used here.
package com.google.android.exoplayer;

public final class MediaCodecUtil {

    public static class DecoderQueryException extends Exception {
    }
}
