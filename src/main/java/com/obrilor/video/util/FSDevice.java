package com.obrilor.video.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device identity and addresses the engine reports.
 */
public class FSDevice {

    public static class Wifi {
        /**
         * "AA:BB:CC:DD:EE:FF" of wlan0 or eth0 (a TV box is often wired); else what WifiManager
         * gives.
         */
        public static String getMacAddress(Context context) {
            // wlan0 is tried before eth0; the first 6-byte hardware address wins.
            for (String name : new String[]{"wlan0", "eth0"}) {
                try {
                    NetworkInterface ni = NetworkInterface.getByName(name);
                    byte[] mac = ni == null ? null : ni.getHardwareAddress();
                    if (mac != null && mac.length == 6) {
                        StringBuilder sb = new StringBuilder();
                        // Upper-case and colon-separated; %02X prints a byte of -1 as FF, not
                        // FFFFFFFF.
                        for (byte b : mac) sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02X", b));
                        return sb.toString();
                    }
                } catch (Exception ignored) {
                }
            }
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // No WifiManager or no connection info gives "".
            return wm == null || wm.getConnectionInfo() == null ? "" : wm.getConnectionInfo().getMacAddress();
        }
    }

    public static class Network {
        /**
         * The first IPv4 address of an interface that is up and not loopback; "" when offline.
         */
        public static String getIPAddress(Context context) {
            try {
                // Any failure here, including a null interface list, ends in "".
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    if (!ni.isUp() || ni.isLoopback()) continue;
                    for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                        // IPv6 addresses are passed over; the first IPv4 of the first matching
                        // interface is returned.
                        if (a instanceof Inet4Address) return a.getHostAddress();
                    }
                }
            } catch (Exception ignored) {
            }
            return "";
        }
    }
}
