// Stand-in for exoplayer-textureview's HlsVideoSource, which is not served: an HLS playlist fetched over HTTP.
package jp.satorufujiwara.player.hls;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.satorufujiwara.player.VideoSource;

public class HlsVideoSource extends VideoSource {

    private HlsVideoSource(Builder builder) {
        super(builder.uri, builder.userAgent);
    }

    public static Builder newBuilder(Uri uri, String userAgent) {
        return new Builder(uri, userAgent);
    }

    @Override
    public void setDataSource(Context context, MediaPlayer player) throws IOException {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", userAgent);
        player.setDataSource(context, uri, headers);
    }

    @Override
    public String getMimeType() {
        return "application/x-mpegURL";
    }

    @Override
    public boolean isLocal() {
        return false;
    }

    public static class Builder {

        private final Uri uri;
        private final String userAgent;

        private Builder(Uri uri, String userAgent) {
            this.uri = uri;
            this.userAgent = userAgent;
        }

        // the platform player sizes its own buffers
        public Builder bufferSegmentSize(int size) {
            return this;
        }

        public Builder bufferSegmentCount(int count) {
            return this;
        }

        public HlsVideoSource build() {
            return new HlsVideoSource(this);
        }
    }
}
