/* Stand-in for the closed Qupai video SDK (assets), whose engine is native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.asset;

/** The unpacked files of an asset: a directory and the name of its main file. */
public class AssetBundle {
    public final String dir;
    public final String main;

    public AssetBundle(String dir, String main) {
        this.dir = dir;
        this.main = main;
    }

    public String getMainPath() {
        return main == null ? dir : dir + "/" + main;
    }
}
