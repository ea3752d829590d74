package com.cyvolio.xlmediasdk.media.android.gles;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * EGL window surface.
 */
public class WindowSurface extends EglSurfaceBase {
	private Surface mSurface;
	private boolean mReleaseSurface;

	public WindowSurface(EglCore eglCore, SurfaceTexture surfaceTexture) {
		super(eglCore);
		createWindowSurface(surfaceTexture);
	}

	public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
		super(eglCore);
		createWindowSurface(surface);
		// Only this constructor keeps the Surface, so recreate() works only for Surface-backed
		// instances.
		mSurface = surface;
		mReleaseSurface = releaseSurface;
	}

	/**
	 * Recreate the EGLSurface for the Surface we were handed earlier, using the new EglCore.
	 * <p>
	 * Only supported when this object was created with a Surface.
	 */
	public void recreate(EglCore newEglCore) {
		if (mSurface == null) {
			throw new RuntimeException("not yet implemented for SurfaceTexture");
		}
		mEglCore = newEglCore;
		createWindowSurface(mSurface);
	}

	/**
	 * Release the EGL surface, and the Surface if we were asked to release it.
	 */
	public void release() {
		releaseEglSurface();
		if (mSurface != null) {
			if (mReleaseSurface) {
				mSurface.release();
			}
			// Cleared whether or not it was released, so a second release() leaves the Surface
			// alone.
			mSurface = null;
		}
	}
}
