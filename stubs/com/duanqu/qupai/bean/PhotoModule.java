/* Stand-in for the closed Qupai video SDK (photo compose), not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.bean;

/** One photo of a photo movie. */
public class PhotoModule {
    private String path;
    private int rotation;

    public PhotoModule() {
    }

    public PhotoModule(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
