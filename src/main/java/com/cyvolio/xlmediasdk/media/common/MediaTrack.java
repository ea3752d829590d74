/*
 * Holds per-track GL state: two texture ids with matching SurfaceTextures, a transform matrix
 * buffer, an FBO texture id and preview sizes, while timing setters and creation go to native code
 * from a library loaded when the class is first used. Call initSurfaceTextures before
 * getTransformMatrix; resetSurfaceTextures releases both SurfaceTextures, after which
 * getTransformMatrix would throw until they are created again.
 */
package com.cyvolio.xlmediasdk.media.common;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.Log;

public class MediaTrack {
	private static final String TAG = "MediaTrack";
	
	public int[]								mTextureId = new int[2];
	public SurfaceTexture[]						mSurfaceTexture = new SurfaceTexture[2];
	public float[] 								mSTMatrix = new float[16] ;
	public int[]								mFboTextureId = new int[1];
	
	public int									mPreviewWidth = 1280;
	public int									mPreviewHeight = 720;		
	
	public int									mCameraPreviewWidth;
	public int									mCameraPreviewHeight;
	
	protected long								mPtr = 0;
	
	static {
		System.loadLibrary("xlmediasdk_jni");
	}
	
	public MediaTrack(){
		// -1 marks both texture slots as unassigned; initSurfaceTextures later replaces the whole
		// array.
		mTextureId[0] = mTextureId[1] = -1;
	}
	
	public MediaTrack(Uri source) {
		
	}
	
	public boolean open() {
		return false;
	}
	
	public void close() {
		
	}
	
	protected native void createSelf(String path,int type);	
	
	public native void setDuration(int duration);
	
	public native void setFileStartTime(int time);
	
	public native void setStartTime(int time);	
	
	public void initSurfaceTextures(int[] textureId) 
	{
		Log.d(TAG, "initSurfaceTextures 0");
		// Keeps the caller's array itself, not a copy; it needs at least two ids or the next lines
		// throw.
		mTextureId = textureId;
		Log.d(TAG, "initSurfaceTextures 1");
		mSurfaceTexture[0] = new SurfaceTexture(mTextureId[0]);
		mSurfaceTexture[1] = new SurfaceTexture(mTextureId[1]);
		Log.d(TAG, "initSurfaceTextures SurfaceTexture [0]"+mSurfaceTexture[0]+" [1]"+mSurfaceTexture[1]);
	}
	
	public float[] getTransformMatrix()
	{
		// Only the first SurfaceTexture's matrix is read, into the one shared 16-float buffer, so
		// each call overwrites the array returned before.
		mSurfaceTexture[0].getTransformMatrix(mSTMatrix);
		Log.d(TAG, "getTransformMatrix size="+mSTMatrix.length);
		return mSTMatrix;
	}
	
	public void updateFboTextureId(int[] textureId) 
	{		
		Log.d(TAG, "updateFboTextureId size="+textureId.length);
		mFboTextureId = textureId;
	}
	
	public void resetSurfaceTextures()
	{
		if(mSurfaceTexture != null)
		{
			Log.d(TAG, "resetSurfaceTextures renderer pausing -- releasing SurfaceTexture");
			// Each slot is nulled after release so calling reset twice does not release the same
			// object again.
			if(mSurfaceTexture[0] != null) {
				mSurfaceTexture[0].release();
				mSurfaceTexture[0] = null;
			}	
			if(mSurfaceTexture[1] != null) {
				mSurfaceTexture[1].release();
				mSurfaceTexture[1] = null;
			}			
		}
	}
}
