package cn.sybedor.android.log;

/**
 * The measured transfer speed (bytes/s) and size (bytes) to one host, both ways.
 */
public class HostSpeedRecord {
    public String host;
    public long downloadSpeed;
    public long downloadSize;
    public long uploadSpeed;
    public long uploadSize;

    public HostSpeedRecord(String host) {
        this.host = host;
    }
}
