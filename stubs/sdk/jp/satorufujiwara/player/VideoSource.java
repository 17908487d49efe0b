// Stand-in for exoplayer-textureview's VideoSource, which is not served: what a presenter plays.
package jp.satorufujiwara.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.function.Function;

public abstract class VideoSource {

    public final Uri uri;
    public final String userAgent;

    protected VideoSource(Builder<?> builder) {
        this.uri = builder.uri;
        this.userAgent = builder.userAgent;
    }

    // hands the source to the platform player
    public abstract void setDataSource(Context context, MediaPlayer player) throws IOException;

    public abstract String getMimeType();

    // a local source is all there at once
    public abstract boolean isLocal();

    // what newBuilder of a source gives: factory makes the source from it
    public static class Builder<S extends VideoSource> {

        private final Uri uri;
        private final String userAgent;
        private final Function<Builder<S>, S> factory;

        public Builder(Uri uri, String userAgent, Function<Builder<S>, S> factory) {
            this.uri = uri;
            this.userAgent = userAgent;
            this.factory = factory;
        }

        // the platform player sizes its own buffers
        public Builder<S> bufferSegmentSize(int size) {
            return this;
        }

        /**
         * The count is ignored as well, unlike the library, where these two values size the
         * player's buffer.
         */
        public Builder<S> bufferSegmentCount(int count) {
            return this;
        }

        public S build() {
            return factory.apply(this);
        }
    }
}
