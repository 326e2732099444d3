package tv.pelbevex.icntvplayersdk.proxy;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The box's network identity for the P2P statistics.
 */
public class DeviceInfoUtils {

    /**
     * The first IPv4 address that is not a loopback one; "" when there is none.
     */
    public static String getLocalIpAddress(Context context) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException ignored) {
        }
        return "";
    }

    /**
     * The hardware address of the wired interface, else of the wireless one, as aa:bb:...; ""
     * when neither has one.
     */
    public static String getLocalMacAddress(Context context) {
        try {
            for (String name : new String[]{"eth0", "wlan0"}) {
                NetworkInterface networkInterface = NetworkInterface.getByName(name);
                byte[] mac = networkInterface == null ? null : networkInterface.getHardwareAddress();
                if (mac != null && mac.length > 0) {
                    StringBuilder text = new StringBuilder();
                    for (byte b : mac) {
                        text.append(text.length() == 0 ? "" : ":").append(String.format("%02x", b & 0xff));
                    }
                    return text.toString();
                }
            }
        } catch (SocketException ignored) {
        }
        return "";
    }
}
