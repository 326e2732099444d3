package tv.pelbevex.icntvplayersdk;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * The video SurfaceView with rounded ("fillet") corners: the view is clipped to its rectangle
 * with corners of radius rx across and ry down. Radii of 0 leave it square.
 */
public class FilletSurfaceView extends SurfaceView {

    public FilletSurfaceView(Context context) {
        this(context, 0, 0);
    }

    public FilletSurfaceView(Context context, float rx, float ry) {
        super(context);
        setFilletRadius(rx, ry);
    }

    public void setFilletRadius(final float rx, final float ry) {
        // Each call replaces the provider, so the latest radii win.
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Sizes are read on each outline request, so the outline follows the view as it
                // resizes.
                if (rx == ry) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), rx);
                } else {
                    Path path = new Path();
                    path.addRoundRect(new RectF(0, 0, view.getWidth(), view.getHeight()), rx, ry, Path.Direction.CW);
                    outline.setPath(path);
                }
            }
        });
        // Clipping is on only when a radius is positive; zero or negative radii leave the view
        // square.
        setClipToOutline(rx > 0 || ry > 0);
    }
}
