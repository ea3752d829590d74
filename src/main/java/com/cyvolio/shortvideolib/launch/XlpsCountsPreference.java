/*
 * Names of the launch-count preference file and of its two install-version keys, shared within
 * this package.
 */
package com.cyvolio.shortvideolib.launch;

class XlpsCountsPreference
{
    static final String XLPS_PREFERENCE_LOADING_COUNT = "xlps_count";
    static final String XLPS_KEY_CURRENT_INSTALL_VERSION = "xlps_current_install_version";
    static final String XLPS_KEY_LAST_INSTALL_VERSION = "xlps_last_install_version";
}
