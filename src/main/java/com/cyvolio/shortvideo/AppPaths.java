package com.cyvolio.shortvideo;

/**
 * Folders named by the opening-screen downloads.
 */
public class AppPaths {

    /** The downloaded opening videos, one file per video id. */
    public static final String VIDEO_DIR = AppConfig.openVideoDir;
}
