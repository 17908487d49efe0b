// Stand-in for DanmakuFlameMaster's DanmakuContext, which is not served: how fast and how large a DanmakuView shows its danmakus.
package master.flame.danmaku.danmaku.model.android;

import java.util.Map;

import master.flame.danmaku.danmaku.parser.DanmakuFactory;

public class DanmakuContext {

    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();

    // a danmaku crosses the view in 3.8 s times this
    public float scrollSpeedFactor = 1f;
    public float scaleTextSize = 1f;

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    public DanmakuContext setScrollSpeedFactor(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext setScaleTextSize(float scale) {
        scaleTextSize = scale;
        return this;
    }

    // stroke, merging, line limits, overlapping and margins are drawing details this stand-in leaves out
    public DanmakuContext setDanmakuStyle(int style, float... values) {
        return this;
    }

    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        return this;
    }

    public DanmakuContext setMaximumLines(Map<Integer, Integer> pairs) {
        return this;
    }

    public DanmakuContext preventOverlapping(Map<Integer, Boolean> pairs) {
        return this;
    }

    public DanmakuContext setDanmakuMargin(int margin) {
        return this;
    }
}
