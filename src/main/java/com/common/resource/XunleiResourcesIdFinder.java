/*
 * Looks up Android resource ids by name and type through Resources.getIdentifier, using the
 * context's own package unless one is given, and reads a few values by id. Each typed getter
 * passes a fixed type string to getId. The Resources object sits in a static field set by the
 * constructor, so the static getStringArray works only after an instance exists, and each new
 * instance replaces it for every caller.
 */
package com.common.resource;

import android.content.Context;
import android.content.res.Resources;

public class XunleiResourcesIdFinder {
	private static Resources mResource;
	private Context mContext;
	private String mPackageName;

	public XunleiResourcesIdFinder(Context context) {
		this.mContext = context;
		mPackageName = context.getPackageName();
		mResource = context.getResources();
	}

	public static String[] getStringArray(int resid) {
		return mResource.getStringArray(resid);
	}

	public int getAnimId(String name) {
		return getId(name, "anim");
	}

	public int getAnimatorId(String name) {
		return getId(name, "animator");
	}

	public int getArrayId(String name) {
		return getId(name, "array");
	}

	public int getAttributeId(String name) {
		return getId(name, "attr");
	}

	public int getColor(int resid) {
		return mResource.getColor(resid);
	}

	public int getColorId(String name) {
		return getId(name, "color");
	}

	public int getDrawableId(String name) {
		return getId(name, "drawable");
	}

	public int getId(String name, String type) {
		return getId(name, type, mPackageName);
	}

	public int getId(String name, String type, String package_name) {
		// getIdentifier returns 0 when nothing matches the name, type and package, so callers must
		// treat 0 as not found.
		return mResource.getIdentifier(name, type, package_name);
	}

	public int getLayoutId(String name) {
		return getId(name, "layout");
	}

	public int getRawId(String name) {
		return getId(name, "raw");
	}

	public String getString(int resid) {
		return mResource.getString(resid);
	}

	public String getString(String name) {
		// A missing name gives id 0 here, and Resources.getString then throws NotFoundException
		// rather than returning null.
		return getString(getId(name, "string"));
	}

	public int getStringId(String name) {
		return getId(name, "string");
	}

	public int getStyle(String name) {
		return getId(name, "style");
	}

	public int getStyleableId(String name) {
		return getId(name, "styleable");
	}

	public int getViewId(String name) {
		return getId(name, "id");
	}
}
