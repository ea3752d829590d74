/*
 * Maps the syncAppDir.get reply, whose result object becomes a ScanConfig holding the app list,
 * the directory list and maxOpver.
 */
package com.cyvolio.shortvideo.api.config;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

import java.util.List;

public class AppScanConfigResponse extends ResponseBase{

    @JsonProperty("result")
    public ScanConfig scanConfig;

    public static class ScanConfig {
        @JsonProperty("apps")
        public List<AppInfoConfig> applist;
        @JsonProperty("appDirs")
        public List<AppPathConfig> dataList;
        /**
         * maxOpver arrives as a String while GetAppScanConfigRequest.opVer is a long, so passing
         * one into the other needs a conversion.
         */
        @JsonProperty("maxOpver")
        public String maxOpver;
    }
}
