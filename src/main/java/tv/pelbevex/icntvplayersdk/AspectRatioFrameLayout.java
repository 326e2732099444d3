package tv.pelbevex.icntvplayersdk;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds the video view and sizes itself from the space it is given, the video's aspect ratio and
 * the resize mode (PlayerConstants.RESIZE_MODE_*): 0 fits inside, 1 keeps the width, 2 keeps the
 * height, 3 fills the space whatever the ratio, 4 zooms until the space is covered, and 5 and 6
 * fit a fixed 4:3 or 16:9 picture inside.
 */
public class AspectRatioFrameLayout extends FrameLayout {
    private float videoAspectRatio;
    private int resizeMode = PlayerConstants.RESIZE_MODE_FIT;

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    /**
     * @param widthHeightRatio the video's width over its height; 0 while unknown
     */
    public void setAspectRatio(float widthHeightRatio) {
        // Setting the same ratio again does not trigger another layout pass.
        if (videoAspectRatio != widthHeightRatio) {
            videoAspectRatio = widthHeightRatio;
            requestLayout();
        }
    }

    public void setResizeMode(int resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This first pass measures the space offered; each early return keeps that size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Modes 5 and 6 use a fixed ratio and ignore the video's own.
        float ratio = resizeMode == PlayerConstants.RESIZE_MODE_FOUR_TO_THREE ? 4f / 3
                : resizeMode == PlayerConstants.RESIZE_MODE_SIXTEEN_TO_NINE ? 16f / 9 : videoAspectRatio;
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // An unknown ratio, a zero-sized space or FILL keep the plain measure.
        if (ratio <= 0 || width == 0 || height == 0 || resizeMode == PlayerConstants.RESIZE_MODE_FILL) {
            return;
        }
        // Example: a 1920×1080 space and a 4:3 ratio; 1.33 < 1.78, so not wider, and FIT gives
        // width round(1080 × 4/3) = 1440 at height 1080.
        boolean wider = ratio > (float) width / height;
        switch (resizeMode) {
            case PlayerConstants.RESIZE_MODE_FIXED_WIDTH:
                height = Math.round(width / ratio);
                break;
            case PlayerConstants.RESIZE_MODE_FIXED_HEIGHT:
                width = Math.round(height * ratio);
                break;
            case PlayerConstants.RESIZE_MODE_ZOOM:
                if (wider) {
                    width = Math.round(height * ratio);
                } else {
                    // ZOOM on that same space keeps width 1920 and takes height round(1920 /
                    // 1.333) = 1440, more than the space offered, so the picture covers it.
                    height = Math.round(width / ratio);
                }
                break;
            default:
                if (wider) {
                    height = Math.round(width / ratio);
                } else {
                    width = Math.round(height * ratio);
                }
        }
        // Measure again with exact sizes so the children fill the computed box.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
