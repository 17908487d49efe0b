// Stand-in for DanmakuFlameMaster's Danmakus, which is not served: danmakus kept in the order they enter.
package master.flame.danmaku.danmaku.model.android;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

public class Danmakus implements IDanmakus {

    private final CopyOnWriteArrayList<BaseDanmaku> items = new CopyOnWriteArrayList<BaseDanmaku>();

    @Override
    public boolean addItem(BaseDanmaku item) {
        // Items stay in the order they are added, unlike the library's Danmakus, which sorts them
        // by time.
        return items.add(item);
    }

    @Override
    public Iterator<BaseDanmaku> iterator() {
        return items.iterator();
    }
}
