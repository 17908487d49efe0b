// Stand-in for DanmakuFlameMaster's DanmakuView, which is not served: shows danmakus flying right to left, on its own clock.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View {

    private static final long BASE_DURATION = 3800;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private DrawHandler.Callback callback;
    private DanmakuContext config;
    private IDanmakus danmakus;
    private boolean prepared;
    private boolean started;
    private boolean paused;
    // uptime at which the clock read 0, and the clock when paused
    private long baseTime;
    private long pausedTime;

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableDanmakuDrawingCache(boolean enable) {
        setLayerType(enable ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, null);
    }

    /**
     * Only prepared() is ever called on this callback here, while the library's view also reports
     * through updateTimer, danmakuShown and drawingFinished.
     */
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        this.config = config;
        danmakus = parser.getDanmakus();
        prepared = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (prepared && callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void start() {
        started = true;
        paused = false;
        baseTime = SystemClock.uptimeMillis();
        invalidate();
    }

    public void pause() {
        if (started && !paused) {
            pausedTime = getCurrentTime();
            paused = true;
        }
    }

    public void resume() {
        if (paused) {
            baseTime = SystemClock.uptimeMillis() - pausedTime;
            paused = false;
            invalidate();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public void release() {
        prepared = false;
        started = false;
        paused = false;
        danmakus = null;
        invalidate();
    }

    public long getCurrentTime() {
        if (!started) {
            return 0;
        }
        return paused ? pausedTime : SystemClock.uptimeMillis() - baseTime;
    }

    public void addDanmaku(BaseDanmaku item) {
        if (prepared) {
            danmakus.addItem(item);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!started) {
            return;
        }
        long now = getCurrentTime();
        long duration = (long) (BASE_DURATION * config.scrollSpeedFactor);
        int index = 0;
        boolean active = false;
        for (BaseDanmaku d : danmakus) {
            // the n-th danmaku takes line n, from the top again once the view is full
            int line = index++;
            long elapsed = now - d.getTime();
            if (elapsed > duration) {
                continue;
            }
            String text = String.valueOf(d.text);
            paint.setTextSize(d.textSize * config.scaleTextSize);
            paint.setColor(d.textColor);
            float width = paint.measureText(text) + 2 * d.padding;
            float lineHeight = paint.getFontSpacing() + 2 * d.padding;
            float x = getWidth() - elapsed * (getWidth() + width) / duration;
            float top = line % Math.max(1, (int) (getHeight() / lineHeight)) * lineHeight;
            canvas.drawText(text, x + d.padding, top + d.padding - paint.ascent(), paint);
            active = true;
        }
        if (active && !paused) {
            postInvalidateOnAnimation();
        }
    }
}
