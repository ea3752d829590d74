package cn.sybedor.android.webserver;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The phone's own IP address and the form of an IPv4 address the web server reports.
 */
public final class IpAddressUtils {
    /** Address kind: IPv4. */
    public static final int TYPE_IPV4 = 2;
    /** Address kind: IPv6. */
    public static final int TYPE_IPV6 = 10;

    private IpAddressUtils() {
    }

    /** The first address of that kind (TYPE_IPV4 or TYPE_IPV6) of an active interface, or null. */
    public static String getLocalIpAddress(int type) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (a.isLoopbackAddress()) {
                        continue;
                    }
                    if ((type == TYPE_IPV4 && a instanceof Inet4Address)
                            || (type == TYPE_IPV6 && a instanceof Inet6Address)) {
                        return a.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            return null;
        } catch (NullPointerException e) {
            return null;
        }
        return null;
    }

    /** An IPv4 address held in a number (most significant byte first) as "a.b.c.d". */
    public static String ipToString(long ip) {
        return ((ip >> 24) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 8) & 0xff) + "." + (ip & 0xff);
    }
}
