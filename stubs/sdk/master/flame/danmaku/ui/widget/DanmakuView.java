// Stand-in for DanmakuFlameMaster's DanmakuView, which is not served: draws danmakus flying right to left (or fixed at the top) on its own clock.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.IdentityHashMap;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View {

    private static final long BASE_DURATION = 3800;
    private static final int STYLE_STROKEN = 2;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DanmakuTimer timer = new DanmakuTimer();
    // the line each shown danmaku took
    private final Map<BaseDanmaku, Integer> lines = new IdentityHashMap<BaseDanmaku, Integer>();

    private DrawHandler.Callback callback;
    private DanmakuContext config;
    private IDanmakus danmakus;
    private boolean prepared;
    private boolean started;
    private boolean paused;
    // uptime at which the clock read 0, and the clock when paused
    private long baseTime;
    private long pausedTime;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableDanmakuDrawingCache(boolean enable) {
        setLayerType(enable ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, null);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        this.config = config;
        danmakus = parser.getDanmakus();
        if (danmakus == null) {
            danmakus = new Danmakus();
        }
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
        if (danmakus != null) {
            danmakus.clear();
        }
        lines.clear();
        invalidate();
    }

    public long getCurrentTime() {
        if (!started) {
            return 0;
        }
        return paused ? pausedTime : SystemClock.uptimeMillis() - baseTime;
    }

    public void addDanmaku(BaseDanmaku item) {
        if (!prepared) {
            return;
        }
        if (config.duplicateMergingEnabled) {
            for (BaseDanmaku d : danmakus) {
                if (String.valueOf(d.text).equals(String.valueOf(item.text))) {
                    return;
                }
            }
        }
        danmakus.addItem(item);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started || danmakus == null) {
            return;
        }
        long now = getCurrentTime();
        timer.update(now);
        if (callback != null) {
            callback.updateTimer(timer);
        }
        long duration = (long) (BASE_DURATION * config.scrollSpeedFactor);
        int width = getWidth();
        boolean active = false;
        for (BaseDanmaku d : danmakus) {
            long elapsed = now - d.getTime();
            if (elapsed < 0) {
                active = true;
                continue;
            }
            if (elapsed > duration) {
                danmakus.removeItem(d);
                lines.remove(d);
                continue;
            }
            paint.setTextSize(d.textSize * config.scaleTextSize);
            float textWidth = paint.measureText(String.valueOf(d.text)) + 2 * d.padding;
            float lineHeight = paint.getFontSpacing() + 2 * d.padding + config.margin;
            float x;
            if (d.getType() == BaseDanmaku.TYPE_FIX_TOP) {
                x = (width - textWidth) / 2;
            } else {
                x = width - elapsed * (width + textWidth) / duration;
            }
            Integer line = lines.get(d);
            if (line == null) {
                line = takeLine(d, lineHeight, width);
                if (line < 0) {
                    // no room and no overlapping: dropped
                    danmakus.removeItem(d);
                    continue;
                }
                lines.put(d, line);
                if (callback != null) {
                    callback.danmakuShown(d);
                }
            }
            drawDanmaku(canvas, d, x, line * lineHeight, textWidth, lineHeight - config.margin);
            active = true;
        }
        if (active && !paused) {
            postInvalidateOnAnimation();
        } else if (!active && callback != null) {
            callback.drawingFinished();
        }
    }

    // the first line of its type that is free (a scrolling danmaku frees its line once all of it has entered)
    private int takeLine(BaseDanmaku item, float lineHeight, int width) {
        Integer max = config.maximumLines.get(item.getType());
        int count = Math.max(1, (int) (getHeight() / lineHeight));
        if (max != null && max > 0) {
            count = Math.min(count, max);
        }
        long now = getCurrentTime();
        long duration = (long) (BASE_DURATION * config.scrollSpeedFactor);
        for (int line = 0; line < count; line++) {
            boolean free = true;
            for (Map.Entry<BaseDanmaku, Integer> e : lines.entrySet()) {
                BaseDanmaku other = e.getKey();
                if (e.getValue() != line || other.getType() != item.getType()) {
                    continue;
                }
                if (item.getType() == BaseDanmaku.TYPE_FIX_TOP) {
                    free = false;
                } else {
                    paint.setTextSize(other.textSize * config.scaleTextSize);
                    float otherWidth = paint.measureText(String.valueOf(other.text)) + 2 * other.padding;
                    float right = width - (now - other.getTime()) * (width + otherWidth) / duration + otherWidth;
                    free = right < width;
                }
                if (!free) {
                    break;
                }
            }
            if (free) {
                return line;
            }
        }
        Boolean prevented = config.overlappingPrevented.get(item.getType());
        return prevented != null && prevented ? -1 : 0;
    }

    private void drawDanmaku(Canvas canvas, BaseDanmaku d, float x, float top, float width, float height) {
        String text = String.valueOf(d.text);
        float baseline = top + d.padding - paint.ascent();
        if (config.danmakuStyle == STYLE_STROKEN && config.danmakuStyleValues.length > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(config.danmakuStyleValues[0]);
            paint.setColor(Color.BLACK);
            canvas.drawText(text, x + d.padding, baseline, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(d.textColor);
        canvas.drawText(text, x + d.padding, baseline, paint);
        if (d.borderColor != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setColor(d.borderColor);
            canvas.drawRect(x, top, x + width, top + height, paint);
        }
    }
}
