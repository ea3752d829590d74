/* Stand-in for the closed Qupai video SDK (licence), whose renderer and codecs are native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.license;

/** Why the licence refused: its state and the server's message. */
public class LicenseMessage implements java.io.Serializable {
    public final LicenseType type;
    public final String message;

    public LicenseMessage(LicenseType type, String message) {
        this.type = type;
        this.message = message;
    }
}
