/*
 * Holds a video's width, height and path as plain public fields without validation.
 */
package com.sensetime.stmobile.ui;

public class EncoderConfig {

    public int videoWidth;
    public int videoHeight;
    public String videoPath;
}
