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

    private HlsVideoSource(Builder<HlsVideoSource> builder) {
        super(builder);
    }

    public static Builder<HlsVideoSource> newBuilder(Uri uri, String userAgent) {
        return new Builder<>(uri, userAgent, HlsVideoSource::new);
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
}
