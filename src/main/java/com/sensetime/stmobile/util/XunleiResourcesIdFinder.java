/*
 * Resolves resource ids by name and type against the context's package, and reads colors, strings
 * and string arrays from its Resources. Every typed lookup goes through getId, which calls
 * getIdentifier and yields 0 when nothing matches.
 */
package com.sensetime.stmobile.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * <pre>
 * 获取资源文件id助手，通过资源类型加上具体的资源名称而获取到对应的资源id
 * 比如获取layout的进度提示文件对应的id，就需要这样写
 *
 * XunleiResourcesIdFinder finder = new XunleiResourcesIdFinder(context);
 * final int loadingId = finder.getLayoutId("bp_progress_loading");
 *
 * 注意，如果资源文件没有找到，返回值为0
 * </pre>
 */
public class XunleiResourcesIdFinder {

	private String mPackageName;
	private Context mContext;
	/**
	 * Static, so each new instance replaces the Resources seen by all instances and by the static
	 * getStringArray; an instance must be constructed before that static method is used.
	 */
	private static Resources mResource;

	public XunleiResourcesIdFinder(Context context) {
        mContext = context;
        mPackageName = mContext.getPackageName();
        mResource = mContext.getResources();
    }

	public int getColor(final int resourceId){
		return mResource.getColor(resourceId);
	}

	public static String[] getStringArray(final int resourceId) {
		return mResource.getStringArray(resourceId);
	}

	public String getString(int resid) {
		return mResource.getString(resid);
	}

	/**
	 * Resolves the id of the string named typeName and then reads it; an unknown name gives id 0,
	 * which Resources rejects with NotFoundException.
	 */
	public String getString(String typeName) {
		return getString(getId(typeName, "string"));
	}

	public int getArrayId(String arrayId) {
		return getId(arrayId, "array");
	}

	public int getAttributeId(String attributeId) {
		return getId(attributeId, "attr");
	}

	public int getColorId(String colorId) {
		return getId(colorId, "color");
	}

	public int getDrawableId(String drawableId) {
		return getId(drawableId, "drawable");
	}

	public int getId(String name, String defType) {
		return getId(name, defType, mPackageName);
	}

	/**
	 * defPackage allows lookups in another package; the two-argument form uses the context's own
	 * package.
	 */
	public int getId(String name, String defType, String defPackage) {
		return mResource.getIdentifier(name, defType, defPackage);
	}

	public int getLayoutId(String layoutId) {
		return getId(layoutId, "layout");
	}

	public int getStringId(String stringId) {
		return getId(stringId, "string");
	}

	public int getStyle(String styleId) {
		return getId(styleId, "style");
	}

	public int getStyleableId(String styleableId) {
		return getId(styleableId, "styleable");
	}

	public int getViewId(String viewId) {
		return getId(viewId, "id");
	}


}
