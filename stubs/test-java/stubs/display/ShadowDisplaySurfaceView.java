/*
 * Stand-in for the device's display as a SurfaceView meets it: a Robolectric shadow. Robolectric's
 * own SurfaceView holder never gets a surface (getSurface() gives null) and never tells its
 * callbacks. Here, as on a device, a SurfaceView has a Surface, which becomes a valid one when the
 * view is attached to a window, and then the holder's callbacks hear surfaceCreated. Nothing is
 * drawn on it.
 */
package stubs.display;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

@Implements(SurfaceView.class)
public class ShadowDisplaySurfaceView extends ShadowSurfaceView {
    private Surface surface = new Surface();
    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public Surface getSurface() {
            return surface;
        }
    };

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }

    @Override
    @Implementation
    protected void onAttachedToWindow() {
        surface = new Surface(new SurfaceTexture(false));
        // Only surfaceCreated is sent; on a device the callbacks then hear surfaceChanged, and
        // surfaceDestroyed on detach.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }
}
