package com.cyvolio.xlmediasdk.media.android.gles;

import java.nio.FloatBuffer;

/**
 * Vertex and texture coordinates of a shape drawn with a Texture2dProgram (a triangle strip).
 */
public class Drawable2d {
    private static final int SIZEOF_FLOAT = 4;

    /** The shapes on offer. */
    public enum Prefab {
        /** The whole viewport, texture upright. */
        FULL_RECTANGLE,
        /** The whole viewport, texture flipped top to bottom. */
        FULL_RECTANGLE_FLIP,
        /** A unit square around the origin (-0.5..0.5), texture upright. */
        RECTANGLE,
        /** A unit square around the origin, texture flipped top to bottom. */
        RECTANGLE2
    }

    private static final float[] FULL_RECTANGLE_COORDS = {
            -1.0f, -1.0f,   // 0 bottom left
            1.0f, -1.0f,    // 1 bottom right
            -1.0f, 1.0f,    // 2 top left
            1.0f, 1.0f,     // 3 top right
    };
    private static final float[] RECTANGLE_COORDS = {
            -0.5f, -0.5f,
            0.5f, -0.5f,
            -0.5f, 0.5f,
            0.5f, 0.5f,
    };
    private static final float[] TEX_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };
    private static final float[] TEX_COORDS_FLIP = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    private final FloatBuffer mVertexArray;
    private final FloatBuffer mTexCoordArray;
    private final int mVertexCount;
    private final int mCoordsPerVertex;
    private final int mVertexStride;
    private final int mTexCoordStride;
    private final Prefab mPrefab;

    public Drawable2d(Prefab shape) {
        float[] vertices;
        float[] texCoords;
        switch (shape) {
            case FULL_RECTANGLE:
                vertices = FULL_RECTANGLE_COORDS;
                texCoords = TEX_COORDS;
                break;
            case FULL_RECTANGLE_FLIP:
                vertices = FULL_RECTANGLE_COORDS;
                texCoords = TEX_COORDS_FLIP;
                break;
            case RECTANGLE:
                vertices = RECTANGLE_COORDS;
                texCoords = TEX_COORDS;
                break;
            case RECTANGLE2:
                vertices = RECTANGLE_COORDS;
                texCoords = TEX_COORDS_FLIP;
                break;
            default:
                throw new RuntimeException("Unknown shape " + shape);
        }
        mVertexArray = GlUtil.createFloatBuffer(vertices);
        mTexCoordArray = GlUtil.createFloatBuffer(texCoords);
        mCoordsPerVertex = 2;
        mVertexStride = mCoordsPerVertex * SIZEOF_FLOAT;
        mVertexCount = vertices.length / mCoordsPerVertex;
        mTexCoordStride = 2 * SIZEOF_FLOAT;
        mPrefab = shape;
    }

    public FloatBuffer getVertexArray() {
        return mVertexArray;
    }

    public FloatBuffer getTexCoordArray() {
        return mTexCoordArray;
    }

    public int getVertexCount() {
        return mVertexCount;
    }

    public int getVertexStride() {
        return mVertexStride;
    }

    public int getTexCoordStride() {
        return mTexCoordStride;
    }

    public int getCoordsPerVertex() {
        return mCoordsPerVertex;
    }

    @Override
    public String toString() {
        return "[Drawable2d: " + mPrefab + "]";
    }
}
