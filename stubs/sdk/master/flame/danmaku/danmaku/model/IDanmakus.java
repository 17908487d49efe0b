// Stand-in for DanmakuFlameMaster's IDanmakus, which is not served: a set of danmakus.
package master.flame.danmaku.danmaku.model;

public interface IDanmakus extends Iterable<BaseDanmaku> {

    boolean addItem(BaseDanmaku item);
}
