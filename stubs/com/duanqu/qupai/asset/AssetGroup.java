/* Stand-in for the closed Qupai video SDK (assets), whose engine is native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.asset;

/** A category of assets shown as one tab. */
public class AssetGroup {
    private final int groupId;
    private final String name;

    public AssetGroup(int groupId, String name) {
        this.groupId = groupId;
        this.name = name;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }
}
