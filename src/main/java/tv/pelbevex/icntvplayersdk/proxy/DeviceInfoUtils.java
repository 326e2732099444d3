package tv.pelbevex.icntvplayersdk.proxy;

import android.content.Context;

import com.obrilor.video.util.FSDevice;

/**
 * The box's network identity for the P2P statistics: what the P2P engine itself reports.
 */
public class DeviceInfoUtils {

    /**
     * Values are passed on exactly as FSDevice gives them, so the statistics match what the P2P
     * engine reports.
     */
    public static String getLocalIpAddress(Context context) {
        return FSDevice.Network.getIPAddress(context);
    }

    public static String getLocalMacAddress(Context context) {
        return FSDevice.Wifi.getMacAddress(context);
    }
}
