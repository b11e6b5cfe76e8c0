/*
 * octets splits a dotted quad into four ints. Each range check uses it and returns false for null
 * or unparsable input. getIp scans the device's network interfaces for an IPv4 address instead.
 */
package tv.buka.sdk.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * IPv4 helpers: private ranges A (10/8), B (172.16/12), C (192.168/16) and the device address.
 */
public class IpUtils {

    private static int[] octets(String ip) {
        // Null becomes an empty array, and any count other than four is rejected; "10.0.0" and
        // "1.2.3.4.5" both give null.
        String[] parts = ip == null ? new String[0] : ip.split("\\.");
        if (parts.length != 4) {
            return null;
        }
        int[] result = new int[4];
        try {
            for (int i = 0; i < 4; i++) {
                // A part that is not a number, such as "a", makes the whole address null.
                result[i] = Integer.parseInt(parts[i]);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return result;
    }

    public static boolean isLocalAIp(String ip) {
        int[] o = octets(ip);
        return o != null && o[0] == 10;
    }

    public static boolean isLocalBIp(String ip) {
        int[] o = octets(ip);
        return o != null && o[0] == 172 && o[1] >= 16 && o[1] <= 31;
    }

    public static boolean isLocalCIp(String ip) {
        int[] o = octets(ip);
        return o != null && o[0] == 192 && o[1] == 168;
    }

    public static boolean isLocalIp(String ip) {
        return isLocalAIp(ip) || isLocalBIp(ip) || isLocalCIp(ip);
    }

    /**
     * The first non-loopback IPv4 address of this device, or null.
     */
    public static String getIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // A 4-byte address is IPv4 (IPv6 has 16). The first match in enumeration order
                    // wins.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while enumerating falls through to null.
            e.printStackTrace();
        }
        return null;
    }
}
