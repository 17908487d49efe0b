// Stand-in for DanmakuFlameMaster's DanmakuContext, which is not served: how a DanmakuView lays out and draws its danmakus.
package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.danmaku.parser.DanmakuFactory;

public class DanmakuContext {

    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();

    // style 2 draws the text stroked, values[0] wide
    public int danmakuStyle = -1;
    public float[] danmakuStyleValues = new float[0];
    public boolean duplicateMergingEnabled;
    // a scrolling danmaku crosses the view in 3.8 s times this
    public float scrollSpeedFactor = 1f;
    public float scaleTextSize = 1f;
    public int margin;
    // by danmaku type: the most lines it may take, and whether it may overlap another
    public final Map<Integer, Integer> maximumLines = new HashMap<Integer, Integer>();
    public final Map<Integer, Boolean> overlappingPrevented = new HashMap<Integer, Boolean>();

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    public DanmakuContext setDanmakuStyle(int style, float... values) {
        danmakuStyle = style;
        danmakuStyleValues = values;
        return this;
    }

    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        duplicateMergingEnabled = enabled;
        return this;
    }

    public DanmakuContext setScrollSpeedFactor(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext setScaleTextSize(float scale) {
        scaleTextSize = scale;
        return this;
    }

    public DanmakuContext setMaximumLines(Map<Integer, Integer> pairs) {
        maximumLines.clear();
        if (pairs != null) {
            maximumLines.putAll(pairs);
        }
        return this;
    }

    public DanmakuContext preventOverlapping(Map<Integer, Boolean> pairs) {
        overlappingPrevented.clear();
        if (pairs != null) {
            overlappingPrevented.putAll(pairs);
        }
        return this;
    }

    public DanmakuContext setDanmakuMargin(int margin) {
        this.margin = margin;
        return this;
    }
}
