/*
 * Holds one directory entry from the scan-config JSON, tied to an app through appId, with each
 * public field filled from the key named in its JsonProperty annotation.
 */
package com.cyvolio.shortvideo.api.config;

import com.michael.corelib.internet.core.json.JsonProperty;

public class AppPathConfig {
    /**
     * Strings to compare with the notification field; this class only declares them and never
     * applies them.
     */
    public static final String NOTIFICATION_ENABLED = "enable";
    public static final String NOTIFICATION_DISABLED = "disable";


    @JsonProperty("appId")
    public long appId;
    @JsonProperty("dirId")
    public String dirId;
    @JsonProperty("dirName")
    public String dirName;
    @JsonProperty("dirType")
    public int dirType;
    @JsonProperty("state")
    public String state;
    @JsonProperty("directName")
    public String directName;
    @JsonProperty("newDirectName")
    public String newDirectName;
    @JsonProperty("enDirectName")
    public String enDirectName;
    @JsonProperty("twDirectName")
    public String twDirectName;
    @JsonProperty("appDirTag")
    public String appDirTag;
    @JsonProperty("subDirName")
    public String subDirName;
    @JsonProperty("subDirFlag")
    public String subDirFlag;
    @JsonProperty("notification")
    public String notification;
}
