// Stand-in for DanmakuFlameMaster's BaseDanmaku, which is not served: one comment flying over the video.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {

    public CharSequence text;
    public int padding;
    public float textSize;
    public int textColor;
    // not drawn by this stand-in
    public int borderColor;

    private long time;

    // when it enters, on the view's clock
    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
