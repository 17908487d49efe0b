// Stand-in for exoplayer-textureview's AssetsVideoSource, which is not served: a video file in the app's assets.
package jp.satorufujiwara.player.assets;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.IOException;

import jp.satorufujiwara.player.VideoSource;

public class AssetsVideoSource extends VideoSource {

    private AssetsVideoSource(Builder<AssetsVideoSource> builder) {
        super(builder);
    }

    public static Builder<AssetsVideoSource> newBuilder(Uri uri, String userAgent) {
        return new Builder<>(uri, userAgent, AssetsVideoSource::new);
    }

    @Override
    public void setDataSource(Context context, MediaPlayer player) throws IOException {
        // the uri's path names the file under assets/
        String path = uri.getPath();
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        AssetFileDescriptor afd = context.getAssets().openFd(path);
        try {
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } finally {
            afd.close();
        }
    }

    @Override
    public String getMimeType() {
        String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type != null ? type : "video/" + ext;
    }

    @Override
    public boolean isLocal() {
        return true;
    }
}
