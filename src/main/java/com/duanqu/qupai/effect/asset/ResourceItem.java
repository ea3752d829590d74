/*
 * Describes one downloadable resource, or a category holding child items in itemList, and presents
 * it through the AssetInfo interface. Setters fill in the download metadata. The AssetInfo getters
 * map onto those fields: the title comes from name, both ids from id, availability from isLocal,
 * and content location from localPath. Flags and version are fixed at zero, and there is no bundle
 * content.
 */
package com.duanqu.qupai.effect.asset;

import com.duanqu.qupai.asset.AssetBundle;
import com.duanqu.qupai.asset.AssetInfo;

import java.util.List;

public class ResourceItem extends AssetInfo {
    private long id;
    private int categoryId;
    private String name;
    private String iconUrl;
    private String bannerUrl;
    private String resourceUrl;
    private String localPath;
    private int fontType;
    private int recommend;
    private int resourceType;
    private int status;
    /**
     * Child resources when this item represents a category.
     */
    private List<ResourceItem> itemList;
    /**
     * Reported by isAvailable; set when the resource's files are present locally.
     */
    private boolean isLocal;


    public List<ResourceItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<ResourceItem> itemList) {
        this.itemList = itemList;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setFontType(int fontType) {
        this.fontType = fontType;
    }

    public String getTitle() {
        return name;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public int getFontType() {
        return fontType;
    }

    @Override
    public long getUID() {
        // Both getUID and getID return the same id.
        return id;
    }

    public int getType() {
        return resourceType;
    }

    public int getFlags() {
        return 0;
    }

    public int getVersion() {
        return 0;
    }

    public AssetBundle getContent() {
        // There is no AssetBundle; content is located through getContentURIString instead.
        return null;
    }

    public boolean isAvailable() {
        return isLocal;

    }

    @Override
    public long getID() {
        return id;
    }

    public String getIconURIString() {
        return iconUrl;
    }

    public String getBannerURIString() {
        return bannerUrl;
    }

    public String getContentURIString() {

        // Returns the local path rather than the remote resourceUrl.
        return localPath;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    @Override
    public int getResourceFrom() {
        // The recommend value set by setRecommend is what gets reported as the resource's origin.
        return recommend;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int getResourceStatus() {

        return status;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public void setIsLocal(boolean local) {
        isLocal = local;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

}
