package tv.pelbevex.icntvplayersdk.been;

import java.util.List;

/**
 * A flip ("clock") ad: images that turn over about an axis, shown from before seconds ahead of
 * each full hour.
 */
public class FlipADInfo extends OverlayADInfo {
    private String axis;
    private List<String> mPicUrl;
    /**
     * In seconds before each full hour: 30 starts the flip at hh:59:30.
     */
    private int before;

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

    public int getBefore() {
        return before;
    }

    public void setBefore(int before) {
        this.before = before;
    }

    @Override
    public String toString() {
        return "FlipADInfo{" + super.toString() + ", axis=" + axis + ", before=" + before + ", pics=" + mPicUrl + "}";
    }
}
