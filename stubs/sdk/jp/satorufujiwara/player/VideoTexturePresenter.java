// Stand-in for exoplayer-textureview's VideoTexturePresenter, which is not served: plays a VideoSource on a VideoTextureView through android.media.MediaPlayer, with ExoPlayer's states.
package jp.satorufujiwara.player;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.MediaCodecTrackRenderer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoTexturePresenter {

    // ExoPlayer r1's playback states
    private static final int STATE_IDLE = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_BUFFERING = 3;
    private static final int STATE_READY = 4;
    private static final int STATE_ENDED = 5;
    private static final long UNKNOWN_TIME = -1;

    private final VideoTextureView textureView;
    private final List<OnStateChangedListener> stateListeners = new ArrayList<OnStateChangedListener>();
    private final List<OnErrorListener> errorListeners = new ArrayList<OnErrorListener>();

    private VideoSource source;
    private MediaPlayer player;
    private Surface surface;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private int bufferedPercentage;
    // where to start once prepared (a release keeps the position, as a pause does)
    private long startPosition;

    public VideoTexturePresenter(VideoTextureView view) {
        this.textureView = view;
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surface = new Surface(texture);
                if (player != null) {
                    player.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                if (player != null) {
                    player.setSurface(null);
                }
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
    }

    public void addOnStateChangedListener(OnStateChangedListener l) {
        if (!stateListeners.contains(l)) {
            stateListeners.add(l);
        }
    }

    public void addOnErrorListener(OnErrorListener l) {
        if (!errorListeners.contains(l)) {
            errorListeners.add(l);
        }
    }

    public void setSource(VideoSource source) {
        release();
        this.source = source;
        startPosition = 0;
    }

    public void play() {
        playWhenReady = true;
        if (player == null) {
            prepare();
        } else if (state == STATE_READY || state == STATE_BUFFERING || state == STATE_ENDED) {
            player.start();
            state = STATE_READY;
            fireStateChanged();
        }
    }

    public void pause() {
        if (player == null) {
            return;
        }
        playWhenReady = false;
        if (player.isPlaying()) {
            player.pause();
        }
        fireStateChanged();
    }

    public void release() {
        if (player == null) {
            return;
        }
        startPosition = getCurrentPosition();
        player.release();
        player = null;
        state = STATE_IDLE;
        playWhenReady = false;
    }

    public void seekTo(long positionMs) {
        if (player == null || state == STATE_PREPARING) {
            startPosition = positionMs;
            return;
        }
        if (state == STATE_IDLE) {
            return;
        }
        player.seekTo((int) positionMs);
        state = STATE_BUFFERING;
        fireStateChanged();
    }

    public long getDuration() {
        if (player == null) {
            return 0;
        }
        if (state == STATE_IDLE || state == STATE_PREPARING) {
            return UNKNOWN_TIME;
        }
        int duration = player.getDuration();
        return duration > 0 ? duration : UNKNOWN_TIME;
    }

    public long getCurrentPosition() {
        if (player == null || state == STATE_IDLE || state == STATE_PREPARING) {
            return startPosition;
        }
        return player.getCurrentPosition();
    }

    public int getBufferedPercentage() {
        return player == null ? 0 : bufferedPercentage;
    }

    public boolean isPlaying() {
        return player != null && playWhenReady;
    }

    public int getPlaybackState() {
        return player == null ? -1 : state;
    }

    private void prepare() {
        if (source == null) {
            return;
        }
        player = new MediaPlayer();
        bufferedPercentage = source.isLocal() ? 100 : 0;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (startPosition > 0) {
                    mp.seekTo((int) startPosition);
                }
                state = STATE_READY;
                if (playWhenReady) {
                    mp.start();
                }
                fireStateChanged();
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    state = STATE_BUFFERING;
                    fireStateChanged();
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    state = STATE_READY;
                    fireStateChanged();
                }
                return false;
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (state == STATE_BUFFERING) {
                    state = STATE_READY;
                    fireStateChanged();
                }
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferedPercentage = percent;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // the platform player stops at the end; play() starts it again from the start
                playWhenReady = false;
                // Since playWhenReady was cleared just above, listeners get false with STATE_ENDED
                // here, while ExoPlayer leaves playWhenReady as it was when playback ends.
                state = STATE_ENDED;
                fireStateChanged();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                    // no decoder for the stream's format
                    fail(new ExoPlaybackException(new MediaCodecTrackRenderer.DecoderInitializationException(
                            source.getMimeType(), false, null, null)));
                } else {
                    fail(new ExoPlaybackException("MediaPlayer error " + what + ", " + extra));
                }
                return true;
            }
        });
        if (surface != null) {
            player.setSurface(surface);
        }
        try {
            source.setDataSource(textureView.getContext(), player);
            state = STATE_PREPARING;
            fireStateChanged();
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail(new ExoPlaybackException(e));
        }
    }

    private void fail(Exception e) {
        if (player != null) {
            player.release();
            player = null;
        }
        state = STATE_IDLE;
        for (OnErrorListener l : new ArrayList<OnErrorListener>(errorListeners)) {
            l.onError(e);
        }
    }

    private void fireStateChanged() {
        for (OnStateChangedListener l : new ArrayList<OnStateChangedListener>(stateListeners)) {
            l.onStateChanged(playWhenReady, state);
        }
    }

    public interface OnStateChangedListener {

        void onStateChanged(boolean playWhenReady, int playbackState);
    }

    public interface OnErrorListener {

        void onError(Exception e);
    }

    public interface OnVideoSizeChangedListener {

        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
    }
}
