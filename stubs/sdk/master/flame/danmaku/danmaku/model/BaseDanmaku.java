// Stand-in for DanmakuFlameMaster's BaseDanmaku, which is not served: one comment flying over the video.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {

    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_FIX_TOP = 5;

    public CharSequence text;
    public int padding;
    public float textSize;
    public int textColor;
    // 0: no border
    public int borderColor;

    private final int type;
    private long time;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    // when it enters, on the view's clock
    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
