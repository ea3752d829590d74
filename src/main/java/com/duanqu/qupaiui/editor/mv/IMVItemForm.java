package com.duanqu.qupaiui.editor.mv;

import java.util.ArrayList;
import java.util.List;

/** One MV template in the server's list: id, name, icon, preview and its packs by canvas shape. */
public class IMVItemForm {
    private long id;
    private String name;
    private String icon;
    private String previewPic;
    private List<AspectResource> aspectList = new ArrayList<>();

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getPreviewPic() {
        return previewPic;
    }

    public List<AspectResource> getAspectList() {
        return aspectList == null ? new ArrayList<AspectResource>() : aspectList;
    }
}
