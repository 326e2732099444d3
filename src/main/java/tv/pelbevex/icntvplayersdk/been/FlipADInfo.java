package tv.pelbevex.icntvplayersdk.been;

import java.util.List;

/**
 * A flip ("clock") ad: images that turn over about an axis at x, y, shown before seconds before
 * the hour, for duration seconds every interval seconds.
 */
public class FlipADInfo {
    private String mid;
    private String aid;
    private String mtid;
    private String axis;
    private List<String> mPicUrl;
    private int x;
    private int y;
    private int w;
    private int h;
    private int duration;
    private int before;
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

    public String getAxis() {
        return axis;
    }

    public void setAxis(String axis) {
        this.axis = axis;
    }

    public List<String> getmPicUrl() {
        return mPicUrl;
    }

    public void setmPicUrl(List<String> picUrl) {
        mPicUrl = picUrl;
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

    public void setW(int w) {
        this.w = w;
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

    public int getBefore() {
        return before;
    }

    public void setBefore(int before) {
        this.before = before;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    @Override
    public String toString() {
        return "FlipADInfo{mid=" + mid + ", aid=" + aid + ", mtid=" + mtid + ", axis=" + axis + ", x=" + x
                + ", y=" + y + ", w=" + w + ", h=" + h + ", duration=" + duration + ", before=" + before
                + ", interval=" + interval + ", pics=" + mPicUrl + "}";
    }
}
