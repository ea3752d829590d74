package com.duanqu.qupaiui.editor;

/**
 * A row of the editor's resource table: a downloaded or bundled MV, music or caption pack
 * (resourceType 7 MV, 3 and 9 music), where it is and where it came from.
 */
public class VideoEditResources {
    public long ID;
    public String name;
    public int recommend;
    public int isLocal;
    public String localPath;
    public String iconUrl;
    public String url;
    public int resourceType;
    public String description;
    public long downloadTime;
    public int font_type;
}
