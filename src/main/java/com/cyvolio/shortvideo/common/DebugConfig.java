package com.cyvolio.shortvideo.common;

import android.os.Environment;

import java.io.File;

/**
 * @brief 调试环境的通用配置
 */
public class DebugConfig {
    /**
     * 日志文件目录
     */
    public static final String logDir = Environment.getExternalStorageDirectory() + "/.com.cyvolio.shortvideo";
    /**
     * 打开Log
     */
    public static final boolean logEnabled = new File(logDir, ".log").exists();


}
