package tv.pelbevex.icntvplayersdk.been;

/**
 * A float ad: an image (pathurl) over the video, first shown start seconds into the content.
 */
public class FloatADInfo extends OverlayADInfo {
    private String pathurl;
    /**
     * Seconds into the content: 90 first shows the ad at 1:30, and 0 shows it from the start.
     */
    private int start;

    public String getPathurl() {
        return pathurl;
    }

    public void setPathurl(String pathurl) {
        this.pathurl = pathurl;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }
}
