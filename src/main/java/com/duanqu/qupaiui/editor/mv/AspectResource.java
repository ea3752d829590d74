package com.duanqu.qupaiui.editor.mv;

/** One canvas shape of an MV template (aspect: 1 for 1:1, 2 for 4:3 or 3:4, 3 for 16:9 or 9:16) and its download url. */
public class AspectResource {
    private int aspect;
    private String download;

    public int getAspect() {
        return aspect;
    }

    public void setAspect(int aspect) {
        this.aspect = aspect;
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }
}
