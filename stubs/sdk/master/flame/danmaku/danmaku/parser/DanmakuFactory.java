// Stand-in for DanmakuFlameMaster's DanmakuFactory, which is not served: makes the danmakus of a context.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {

    // every danmaku of this stand-in scrolls right to left (type 1)
    public BaseDanmaku createDanmaku(int type) {
        return new BaseDanmaku();
    }
}
