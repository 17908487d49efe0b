// Stand-in for DanmakuFlameMaster's DanmakuTimer, which is not served: the danmaku clock, which this stand-in does not report.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
}
