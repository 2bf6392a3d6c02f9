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

public class NetworkUtils {



    /**
     * IPv6 addresses are skipped, so an interface that has only IPv6 addresses yields "localhost".
     */
    public static String localAddress() {
        NetworkInterface activeInterface = activeInterface();
        if (activeInterface != null) {
            try {
                for (Enumeration<InetAddress> enumerationIpAddr = activeInterface.getInetAddresses(); enumerationIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumerationIpAddr.nextElement();
                    String hostAddress = inetAddress.getHostAddress();
                    if (hostAddress != null && inetAddress instanceof Inet4Address) return hostAddress;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return "localhost";
    }


    /**
     * getBroadcast is null for IPv6 entries, so those entries are passed over. BroadcastTask uses
     * the result as its datagram target.
     */
    static String broadcastAddress() {
        NetworkInterface activeInterface = activeInterface();
        if (activeInterface != null) {
            try {
                for (InterfaceAddress interfaceAddress : activeInterface.getInterfaceAddresses()) {
                    InetAddress inetAddress = interfaceAddress.getBroadcast();
                    if (inetAddress != null) {
                        String hostAddress = inetAddress.getHostAddress();
                        if (hostAddress != null) return hostAddress;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return "255.255.255.255";
    }


    // Prefers the Wi-Fi interface, then the mobile data interface, then the last interface that is up.
    private static NetworkInterface activeInterface() {
        // Only interfaces reporting up are kept; if enumeration throws partway, the interfaces
        // gathered so far are still used.
        List<NetworkInterface> interfaceList = new ArrayList<>();
        try {
            for (Enumeration<NetworkInterface> interfaceEnumeration = NetworkInterface
                    .getNetworkInterfaces(); interfaceEnumeration
                         .hasMoreElements(); ) {
                NetworkInterface networkInterface = interfaceEnumeration
                        .nextElement();
                if (networkInterface.isUp()) interfaceList.add(networkInterface);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // With exactly one interface up it is returned without checking its name; with none, null
        // sends both callers to their fallbacks.
        switch (interfaceList.size()) {
            case 0:
                return null;
            case 1:
                return interfaceList.get(0);
            default:
                for (NetworkInterface networkInterface : interfaceList) {
                    if (networkInterface.getDisplayName().equals("wlan0"))
                        return networkInterface;
                }
                for (NetworkInterface networkInterface : interfaceList) {
                    if (networkInterface.getDisplayName().equals("rmnet0"))
                        return networkInterface;
                }
                // When neither name matches, the last interface in enumeration order is chosen.
                return interfaceList.get(interfaceList.size() - 1);

        }
    }


    /**
     * Returns true when a non-null object is handled without an IOException, and false for null or
     * for a failed close. Peer.disconnect relies on this result to decide whether to clear its
     * connected flag.
     */
    public static boolean closeQuietly(Object closeable) {
        try {
            if (closeable != null) {
                if (closeable instanceof Socket)
                    ((Socket) closeable).close();
                else if (closeable instanceof Closeable)
                    ((Closeable) closeable).close();
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


}
