/* Stand-in for the closed Qupai video SDK (licence), whose renderer and codecs are native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.license;

/** The state of the SDK licence. */
public enum LicenseType {
    normal,
    invalid,
    overdue,
    ServerError,
    CloseNetWork
}
