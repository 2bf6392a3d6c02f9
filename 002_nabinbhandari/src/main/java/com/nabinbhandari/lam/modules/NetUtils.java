/*
 * Finds a network interface that is up and reads the device's IPv4 address and its broadcast
 * address from it, with fixed fallbacks when nothing suitable is found. Among the interfaces that
 * are up, it picks the sole one, or else wlan0, or else rmnet0, or else the last one listed.
 * closeQuietly closes sockets and other Closeables and reports whether the close went through
 * without an IOException.
 */
package com.nabinbhandari.lam.modules;

import java.io.Closeable;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class NetUtils {

    public static String getLocalIpAddress() {
        NetworkInterface networkInterface = findActiveInterface();
        if (networkInterface != null) {
            try {
                Enumeration<InetAddress> enumInetAddress = networkInterface.getInetAddresses();
                while (enumInetAddress.hasMoreElements()) {
                    InetAddress inetAddress = enumInetAddress.nextElement();
                    String address = inetAddress.getHostAddress();
                    // IPv6 addresses are skipped. For an interface listing an IPv6 address and
                    // then an IPv4 one, the IPv4 address is returned.
                    if (address != null && inetAddress instanceof Inet4Address) {
                        return address;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Used when no interface is up or the chosen one has no IPv4 address.
        return "localhost";
    }

    static String getBroadcastAddress() {
        NetworkInterface networkInterface = findActiveInterface();
        if (networkInterface != null) {
            try {
                List<InterfaceAddress> addresses = networkInterface.getInterfaceAddresses();
                for (InterfaceAddress interfaceAddress : addresses) {
                    // getBroadcast returns null for IPv6 entries and for interfaces without
                    // broadcast, so those entries are passed over.
                    InetAddress address = interfaceAddress.getBroadcast();
                    if (address != null) {
                        String broadcast = address.getHostAddress();
                        if (broadcast != null) {
                            return broadcast;
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // The limited broadcast address, used when no interface-specific broadcast address is
        // found.
        return "255.255.255.255";
    }

    private static NetworkInterface findActiveInterface() {
        List<NetworkInterface> networkInterfaces = new ArrayList<>();
        try {
            Enumeration<NetworkInterface> enumNetworkInterface = NetworkInterface.getNetworkInterfaces();
            while (enumNetworkInterface.hasMoreElements()) {
                NetworkInterface net = enumNetworkInterface.nextElement();
                if (net.isUp()) {
                    networkInterfaces.add(net);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        switch (networkInterfaces.size()) {
            case 0:
                return null;

            case 1:
                return networkInterfaces.get(0);

            default: // select wlan0 or rmnet0 or last
            {
                for (NetworkInterface network : networkInterfaces) {
                    // The display name must match exactly. wlan0 wins over rmnet0 whatever their
                    // order in the list.
                    if (network.getDisplayName().equals("wlan0")) {
                        return network;
                    }
                }

                for (NetworkInterface network : networkInterfaces) {
                    if (network.getDisplayName().equals("rmnet0")) {
                        return network;
                    }
                }

                // The last interface in enumeration order that is up.
                return networkInterfaces.get(networkInterfaces.size() - 1);
            }
        }
    }

    /**
     * Sockets are closed through their own close method and any other Closeable through its
     * interface. The result is false for null or when close throws an IOException. It is true for
     * any other non-null argument, even one that is neither type and so was not closed.
     */
    public static boolean closeQuietly(Object closeable) {
        boolean ans = false;
        try {
            if (closeable != null) {
                if (closeable instanceof Socket) {
                    ((Socket) closeable).close();
                } else if (closeable instanceof Closeable) {
                    ((Closeable) closeable).close();
                }
                ans = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ans;
    }

}
