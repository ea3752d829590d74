package cn.sybedor.android.log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Who sends the reports: the user of the current account and the device's own IP address.
 */
public final class ReportClientInfo {
    private static final ReportClientInfo INSTANCE = new ReportClientInfo();

    private ReportClientInfo() {
    }

    public static ReportClientInfo getInstance() {
        return INSTANCE;
    }

    /** The current account, as the account service last set it; empty when none. */
    public String getUid() {
        LogWriter writer = Logger.getWriter();
        return writer == null ? "" : writer.getAccount();
    }

    /** The first IPv4 address of an active, non-loopback interface, or null. */
    public static String getClientIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
                        return addr.getHostAddress();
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
}
