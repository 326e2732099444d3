package tv.pelbevex.icntvplayersdk.playerutils;

import android.content.Context;

import java.util.Map;

/**
 * Screen sizes, and positions given on a 1920×1080 design scaled to this screen.
 */
public class DisplayUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int p1080AdapterX(Context context, int x) {
        // Example: x 960 on a 1280-wide screen gives round(960 × 1280 / 1920) = 640.
        return Math.round(x * getScreenWidth(context) / 1920f);
    }

    public static int p1080AdapterY(Context context, int y) {
        // Heights scale against 1080: 540 on a 720-high screen becomes 360.
        return Math.round(y * getScreenHeight(context) / 1080f);
    }

    public static int p1080AdapterWidth(Context context, int width) {
        // Widths scale like x and heights like y, so on a screen that is not 16:9 sizes stretch
        // unevenly.
        return p1080AdapterX(context, width);
    }

    public static int p1080AdapterHeigth(Context context, int height) {
        return p1080AdapterY(context, height);
    }

    public static Map<String, String> getExtendMap(String extend) {
        return NewTVSDKUtils.getExtendMap(extend);
    }
}
