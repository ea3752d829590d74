/*
 * Holds one app entry from the scan-config JSON, each public field filled from the key named in
 * its JsonProperty annotation.
 */
package com.cyvolio.shortvideo.api.config;

import com.michael.corelib.internet.core.json.JsonProperty;

public class AppInfoConfig {
    @JsonProperty("appId")
    public long appId;
    @JsonProperty("appName")
    public String appName;
    @JsonProperty("enAppName")
    public String enAppName;
    @JsonProperty("twAppName")
    public String twAppName;
    @JsonProperty("appIcon")
    public String appIcon;
    @JsonProperty("packageName")
    public String packageName;
    @JsonProperty("appTag")
    public String appTag;
}
