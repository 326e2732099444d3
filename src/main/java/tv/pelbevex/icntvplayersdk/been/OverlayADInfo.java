package tv.pelbevex.icntvplayersdk.been;

/**
 * What the float and flip ads share: an ad drawn over the video at x, y with size w × h, shown for
 * duration seconds every interval seconds.
 */
public abstract class OverlayADInfo {
    private String mid;
    private String aid;
    private String mtid;
    private int x;
    private int y;
    private int w;
    private int h;
    /**
     * Both in seconds: a duration of 10 with an interval of 300 shows the ad for 10 s once every 5
     * minutes.
     */
    private int duration;
    private int interval;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getMtid() {
        return mtid;
    }

    public void setMtid(String mtid) {
        this.mtid = mtid;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    @Override
    public String toString() {
        // Not wrapped in braces, so subclasses can put it inside their own, as FlipADInfo does.
        return "mid=" + mid + ", aid=" + aid + ", mtid=" + mtid + ", x=" + x + ", y=" + y + ", w=" + w + ", h=" + h
                + ", duration=" + duration + ", interval=" + interval;
    }
}
