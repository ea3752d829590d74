package com.cyvolio.xlmediasdk.media.android.gles;

/**
 * A rectangle that is rendered with a texture object through a Texture2dProgram.
 * <p>
 * Make sure to release the resources when you're done.
 */
public class FullFrameRect {

	/**
	 * Default shape. The one-argument constructor replaces it, and the typed constructor keeps it
	 * unless type is 1 or 2.
	 */
	private Drawable2d mRectDrawable = new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE);

	private Texture2dProgram mProgram;

	/**
	 * Prepares the object.
	 * 
	 * @param program
	 *            The program to use. FullFrameRect takes ownership of it.
	 */
	public FullFrameRect(Texture2dProgram program) {
		mRectDrawable = new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE_FLIP);
		mProgram = program;
	}

	/**
	 * Type 1 selects RECTANGLE and type 2 selects RECTANGLE2. Any other value keeps the
	 * FULL_RECTANGLE default. Ownership of the program passes here too.
	 */
	public FullFrameRect(Texture2dProgram program, int type) {
		switch (type) {
		case 1:
			mRectDrawable = new Drawable2d(Drawable2d.Prefab.RECTANGLE);
			break;

		case 2:
			mRectDrawable = new Drawable2d(Drawable2d.Prefab.RECTANGLE2);
			break;

		}
		mProgram = program;
	}

	/**
	 * Change the program used to render something. The previous program is released, and FullFrameRect takes ownership of the new one.
	 */
	public void changeProgram(Texture2dProgram program) {
		// Must not be called after release(), which leaves mProgram null.
		mProgram.release();
		mProgram = program;
	}

	/**
	 * Creates a texture object suitable for use with drawFrame().
	 */
	public int createTextureObject() {
		return mProgram.createTextureObject();
	}

	/**
	 * Draws the rect, texturing it with the specified texture object.
	 */
	public void drawFrame(int textureId, float[] texMatrix) {
		// Use the identity matrix for MVP.
		mProgram.draw(GlUtil.IDENTITY_MATRIX, mRectDrawable.getVertexArray(), 0, mRectDrawable.getVertexCount(), mRectDrawable.getCoordsPerVertex(),
				mRectDrawable.getVertexStride(), texMatrix, mRectDrawable.getTexCoordArray(), textureId, mRectDrawable.getTexCoordStride());
	}

	public Texture2dProgram getProgram() {
		return mProgram;
	}

	/**
	 * Releases resources.
	 * <p>
	 * The flag tells whether the program itself should be released; pass false to skip that EGL-context-specific cleanup.
	 */
	public void release(boolean doEglCleanup) {
		if (mProgram != null) {
			if (doEglCleanup) {
				mProgram.release();
			}
			// Dropped even when the program is not released, so this object cannot draw or create
			// textures afterwards.
			mProgram = null;
		}
	}
}
