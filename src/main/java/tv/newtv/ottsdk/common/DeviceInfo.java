package tv.newtv.ottsdk.common;

import java.net.NetworkInterface;

import tv.newtv.ottsdk.NewtvSdk;

/**
 * Device facts the native side sends with its requests.
 */
public class DeviceInfo {

    private static final String TAG = "DeviceInfo";

    /**
     * Hands the MAC of eth0 (else wlan0) to the native side as the data "MAC"; none found leaves
     * it unset.
     */
    public static void setMac() {
        // eth0 is tried before wlan0 here, the reverse of FSDevice.Wifi.getMacAddress, and the hex
        // is lower-case.
        for (String name : new String[]{"eth0", "wlan0"}) {
            try {
                NetworkInterface ni = NetworkInterface.getByName(name);
                byte[] addr = ni == null ? null : ni.getHardwareAddress();
                if (addr != null && addr.length == 6) {
                    // %02x prints a byte of -1 as ff, not ffffffff.
                    String mac = String.format("%02x:%02x:%02x:%02x:%02x:%02x",
                            addr[0], addr[1], addr[2], addr[3], addr[4], addr[5]);
                    NTLog.d(TAG, "mac " + mac);
                    NewtvSdk.nativeApiInterface.setData("MAC", mac);
                    return;
                }
            } catch (Exception e) {
                // A failing interface is logged and the next one tried.
                NTLog.w(TAG, name + ": " + e);
            }
        }
    }
}
