// Stand-in for exoplayer-textureview's VideoSource, which is not served: what a presenter plays.
package jp.satorufujiwara.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public abstract class VideoSource {

    public final Uri uri;
    public final String userAgent;

    protected VideoSource(Uri uri, String userAgent) {
        this.uri = uri;
        this.userAgent = userAgent;
    }

    // hands the source to the platform player
    public abstract void setDataSource(Context context, MediaPlayer player) throws IOException;

    public abstract String getMimeType();

    // a local source is all there at once
    public abstract boolean isLocal();
}
