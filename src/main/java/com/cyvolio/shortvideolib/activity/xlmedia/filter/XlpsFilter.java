/*
 * Extends XMFilter with display data for a filter picker: a name, a description, an icon path, an
 * image path and a type marking the "none" entry; the shader path, start and length it exposes are
 * fields inherited from XMFilter.
 */
package com.cyvolio.shortvideolib.activity.xlmedia.filter;

import android.graphics.Bitmap;

import com.cyvolio.shortvideolib.utils.BitmapUtils;
import com.cyvolio.xlmediasdk.media.xmobject.xmdresser.XMFilter;
import com.cyvolio.xlmediasdk.media.xmobject.xmdresser.XMFilterId;

public class XlpsFilter extends XMFilter {

    public static int TYPE_NONE = 0;
    public static int TYPE_NORMAL = 1;
    private int mType = TYPE_NORMAL;
    private String mFilterName = "";
    private String mFilterDesc = "";
    private String mIconPath;
    private String mImagePath;

    public XlpsFilter(XMFilterId id) {

        super(id);
    }

    public int getStartPos() {

        return location;
    }

    public int getLength() {

        return length;
    }

    public int getType() {

        return mType;
    }

    public void setType(int type) {

        // Any value other than the two constants falls back to TYPE_NONE, so setType(5) stores 0.
        this.mType = (type == TYPE_NORMAL || type == TYPE_NONE) ? type : TYPE_NONE;
    }

    public String getFilterName() {

        return mFilterName;
    }

    public void setFilterName(String filterName) {

        this.mFilterName = filterName;
    }

    public String getFilterDesc() {

        return mFilterDesc;
    }

    public void setFilterDesc(String filterDesc) {

        this.mFilterDesc = filterDesc;
    }

    public void setIconPath(String path){

        this.mIconPath = path;
    }

    public Bitmap getIcon(){

        // Decodes the icon from its path on every call; nothing is cached here.
        return BitmapUtils.getBitmapWithPath(mIconPath);
    }

    public String getFilterShaderSrcPath() {
        return filterShaderSrcPath;
    }

    public void setImagePath(String path){

        this.mImagePath = path;
    }

    public String getImagePath(){

        return mImagePath;
    }
}
