/* Stand-in for the closed Qupai video SDK (assets), whose engine is native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.asset;

/** What the SDK needs to know of an asset (filter, MV, music, caption, font). */
public abstract class AssetInfo {

    public abstract long getID();

    public abstract long getUID();

    public abstract int getType();

    public abstract String getTitle();

    public abstract int getFontType();

    public abstract int getFlags();

    public abstract int getVersion();

    public abstract AssetBundle getContent();

    public abstract boolean isAvailable();

    public abstract String getIconURIString();

    public abstract String getBannerURIString();

    public abstract String getContentURIString();

    public abstract int getResourceFrom();

    public abstract int getResourceStatus();

    public AssetID getAssetID() {
        return new AssetID(getType(), getID());
    }
}
