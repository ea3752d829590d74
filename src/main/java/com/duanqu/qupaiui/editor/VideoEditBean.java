package com.duanqu.qupaiui.editor;

import com.duanqu.qupai.asset.AssetBundle;
import com.duanqu.qupai.asset.AssetInfo;

/**
 * An editor resource (MV, caption, sticker, music) as the lists show it: its type and id, title,
 * where its files are (content), icon and banner urls, the pack to download, and its state.
 */
public class VideoEditBean extends AssetInfo {

    private final int type;
    private final long id;
    private final String title;
    private String content;
    private final int fontType;
    private boolean available;
    private String remoteIconURL;
    private String remoteBannerURL;

    public boolean isShow;
    public boolean isLocked;
    public boolean isAutoDownload;
    public boolean _DownLoading;
    public String resourceUrl;
    public int fonttype;

    public VideoEditBean(int type, long id, String title, String content, int fontType, boolean available) {
        this.type = type;
        this.id = id;
        this.title = title;
        this.content = content;
        this.fontType = fontType;
        this.fonttype = fontType;
        this.available = available;
    }

    @Override
    public long getID() {
        return id;
    }

    @Override
    public long getUID() {
        return ((long) type << 32) | (id & 0xffffffffL);
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getFontType() {
        return fonttype;
    }

    @Override
    public int getFlags() {
        return (isLocked ? 1 : 0) | (isAutoDownload ? 2 : 0);
    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public AssetBundle getContent() {
        return content == null ? null : new AssetBundle(content, null);
    }

    /** Usable once its files are there (set with setContentString after a download). */
    @Override
    public boolean isAvailable() {
        return available && content != null;
    }

    public void setContentString(String path) {
        content = path;
        available = path != null;
    }

    @Override
    public String getContentURIString() {
        return content;
    }

    @Override
    public String getIconURIString() {
        return remoteIconURL;
    }

    public void setRemoteIconURL(String url) {
        remoteIconURL = url;
    }

    @Override
    public String getBannerURIString() {
        return remoteBannerURL;
    }

    public void setRemoteBannerURL(String url) {
        remoteBannerURL = url;
    }

    @Override
    public int getResourceFrom() {
        return resourceUrl == null ? 0 : 1;
    }

    @Override
    public int getResourceStatus() {
        return _DownLoading ? 2 : isAvailable() ? 1 : 0;
    }
}
