/*
 * Keeps one GL shader program in step with the filter item the manager reports as current. When
 * that item changes, it deletes the old program and textures, compiles the new item's shaders,
 * looks up attribute and uniform locations, and uploads the item's first bitmap as an extra
 * texture. setUpExtraParam then pushes the item's uniform values and binds that texture.
 * updateFragmentShader must run first, on a thread with a current GL context, because it fills the
 * location maps that setUpExtraParam reads.
 */
package com.sensetime.stmobile.display;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.sensetime.stmobile.display.XlpsCameraFilterManager.ParamInfo;
import com.sensetime.stmobile.glutils.XunleiOpenGLUtils;
import com.cyvolio.shortvideolib.utils.DebugLog;

import java.util.HashMap;
import java.util.Set;

public class XlpsCameraFilter {

    /**
     * Item the current program was built from; updateFragmentShader compares it by reference to
     * decide whether to rebuild.
     */
    private XlpsCameraFilterItem mFilterItem;
    private int mProgramId;

    /**
     * Maps each default parameter name to the value from glGetAttribLocation, which is -1 for a
     * name that is not an active attribute.
     */
    private HashMap<String, Integer> mParamInfo;

    /**
     * Maps extra parameter names of uniform type to their uniform locations; setUpExtraParam looks
     * values up here by the same key.
     */
    private HashMap<String, Integer> mExtraParamInfo;

    /**
     * Maps a sampler uniform name to its location; initParamInfo stores at most one entry, for
     * inputImageTexture2.
     */
    private HashMap<String, Integer> mInputTexturePosition;

    /**
     * Texture names created here, keyed like the position map; they are deleted when the program
     * is rebuilt.
     */
    private HashMap<String, Integer> mInputTextureId;

    /**
     * Runs from updateFragmentShader right after the new program is loaded; when the item has no
     * extra parameters, the extra and texture maps are left as they were.
     */
    private void initParamInfo() {
        if (mParamInfo == null) {
            mParamInfo = new HashMap<String, Integer>();
        } else {
            mParamInfo.clear();
        }
        for (String item : mFilterItem.getDefaultParamKey()) {
            int location;
            location = GLES20.glGetAttribLocation(mProgramId, item);
            mParamInfo.put(item, location);
        }

        HashMap<String, ParamInfo> extraParamInfo = mFilterItem.getExtraParam();
        if (extraParamInfo != null) {
            Set<String> keyword = extraParamInfo.keySet();
            int location;
            mExtraParamInfo = new HashMap<String, Integer>();
            // only uniform parameters get a location
            for (String item : keyword) {
                // getParamInfoForKey reads the same map as extraParamInfo, so this is the entry
                // for item.
                if (mFilterItem.getParamInfoForKey(item).mKeywordTyp == ParamInfo.TYPE_UNIFORM) {
                    location = GLES20.glGetUniformLocation(mProgramId, item);
                    mExtraParamInfo.put(item, location);
                }
            }
            //init bitmap
            mInputTexturePosition = new HashMap<String, Integer>();
            mInputTextureId = new HashMap<String, Integer>();
            DebugLog.i("wang.log.genTexture","bitmap : " +mFilterItem.getBitmaps().size());
            // Only the first bitmap is uploaded, and always to the sampler named
            // inputImageTexture2.
            if (mFilterItem.getBitmaps().size() > 0){
                int texturePosition = GLES20.glGetUniformLocation(mProgramId,"inputImageTexture2");
                mInputTexturePosition.put("inputImageTexture2",texturePosition);
                int[] textures = new int[1];
                GLES20.glGenTextures(1, textures, 0);
                Bitmap bitmap = mFilterItem.getBitmaps().get(0);
                DebugLog.i("wang.log.genTexture","gen textureId " + textures[0]);
                // Zero is never a usable texture name, so the id is recorded only when generation
                // gave a real one.
                if (textures[0] != 0) {
                    mInputTextureId.put("inputImageTexture2",textures[0]);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
                    // Uploads into whatever texture is bound, so the bind above must come first;
                    // level 0 is the only level created.
                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                    // Without mipmaps the GL default minifying filter would leave the texture
                    // incomplete, so plain linear filtering is set.
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                }else{
                    DebugLog.i("wang.log.genTexture","load texture error");
                }
            }
        }
    }

    public Integer getParamFor(String key) {
        return mParamInfo.get(key);
    }

    public int getProgramId() {
        return mProgramId;
    }

    /**
     * Must run while this program is in use; each uniform entry is uploaded by its function type,
     * and any other type is skipped by the switch.
     */
    public void setUpExtraParam() {
        if (mFilterItem != null) {
            HashMap<String, ParamInfo> extraParamInfo = mFilterItem.getExtraParam();
            if (extraParamInfo != null) {
                Set<String> keyword = extraParamInfo.keySet();
                for (String item : keyword) {
                    ParamInfo paramInfo = mFilterItem.getParamInfoForKey(item);
                    //TODO:目前只处理了uniform
                    if (paramInfo.mKeywordTyp == ParamInfo.TYPE_UNIFORM){
                        switch (paramInfo.mFunctionType){
                            case ParamInfo.FUNC_TYPE_1FV:
                                GLES20.glUniform1fv(mExtraParamInfo.get(item),paramInfo.mSize,(float [])paramInfo.mValue,0);
                                break;
                            case ParamInfo.FUNC_TYPE_1F:
                                // mValue must be a boxed Float for FUNC_TYPE_1F and a float[] for
                                // the vector types, or the cast throws.
                                GLES20.glUniform1f(mExtraParamInfo.get(item),(Float)paramInfo.mValue);
                                break;
                            case ParamInfo.FUNC_TYPE_2FV:
                                GLES20.glUniform2fv(mExtraParamInfo.get(item),paramInfo.mSize,(float [])paramInfo.mValue,0);
                                break;
                        }
                    }
                }
            }

            if(mInputTexturePosition != null){
                for (String key: mInputTexturePosition.keySet()) {
                    // Every extra texture goes to unit 3 and its sampler is told to read unit 3,
                    // which works because at most one entry exists.
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mInputTextureId.get(key));
                    GLES20.glUniform1i(mInputTexturePosition.get(key), 3);
                }
            }


        }
    }

    /**
     * On the first call mFilterItem is null and mProgramId is 0, so a rebuild happens and deleting
     * program 0 is ignored by GL.
     */
    public void updateFragmentShader() {
        XlpsCameraFilterItem item = XlpsCameraFilterManager.getInstance().getCurrentItem();

        if (mFilterItem != item) {
            // 重新生成一个program
            GLES20.glDeleteProgram(mProgramId);
            if(mInputTexturePosition != null){
                mInputTexturePosition.clear();
            }
            if(mInputTextureId != null){
                for (Integer textureId : mInputTextureId.values()) {
                    GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                }
                mInputTextureId.clear();
            }
            mFilterItem = item;
            mProgramId = XunleiOpenGLUtils.loadProgram(mFilterItem.getVertexShader(), mFilterItem.getFragmentShader());
            // Made current before initParamInfo so the new program is active for the uniform calls
            // that follow in setUpExtraParam.
            GLES20.glUseProgram(mProgramId);
            DebugLog.i("wang.log.genTexture","programid : " + mProgramId +"  fragmentShader: \n " + mFilterItem.getFragmentShader());
            initParamInfo();
        } else {
            GLES20.glUseProgram(mProgramId);
        }
    }
}
