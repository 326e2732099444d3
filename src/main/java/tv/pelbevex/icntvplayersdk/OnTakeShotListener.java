/*
 * A callback pair that delivers a captured video frame as a Bitmap, or reports that the capture
 * failed.
 */
package tv.pelbevex.icntvplayersdk;

import android.graphics.Bitmap;

public interface OnTakeShotListener {
    void onTakeShotSuccess(Bitmap bitmap);

    void onTakeShotFailed();
}
