package com.sensetime.stmobile.glutils;

/**
 * Texture coordinates for the four corners (bottom-left, bottom-right, top-left, top-right) at
 * each rotation, and the vertex coordinates of a full-screen quad in the same order.
 */
public class XunleiTextureRotationUtil {

    public static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    public static final float[] TEXTURE_NO_ROTATION = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    public static final float[] TEXTURE_ROTATED_90 = {
            1.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            0.0f, 1.0f,
    };

    public static final float[] TEXTURE_ROTATED_180 = {
            1.0f, 1.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 0.0f,
    };

    public static final float[] TEXTURE_ROTATED_270 = {
            0.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            1.0f, 0.0f,
    };

    private XunleiTextureRotationUtil() {
    }

    /**
     * The coordinates for a rotation in degrees (0, 90, 180 or 270; others count as 0), mirrored
     * left-right and/or upside down on request.
     */
    public static float[] getRotation(int rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] rotated;
        switch (rotation) {
            case 90:
                rotated = TEXTURE_ROTATED_90;
                break;
            case 180:
                rotated = TEXTURE_ROTATED_180;
                break;
            case 270:
                rotated = TEXTURE_ROTATED_270;
                break;
            default:
                rotated = TEXTURE_NO_ROTATION;
                break;
        }
        rotated = rotated.clone();
        for (int i = 0; i < rotated.length; i += 2) {
            if (flipHorizontal) {
                rotated[i] = 1.0f - rotated[i];
            }
            if (flipVertical) {
                rotated[i + 1] = 1.0f - rotated[i + 1];
            }
        }
        return rotated;
    }
}
