/* Stand-in for the closed Qupai video SDK (assets), whose engine is native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.asset;

/** An asset's identity: its type (the effect kind's code) and its id within that type. */
public final class AssetID {
    public final int type;
    public final long id;

    public AssetID(int type, long id) {
        this.type = type;
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AssetID)) {
            return false;
        }
        AssetID other = (AssetID) o;
        return type == other.type && id == other.id;
    }

    @Override
    public int hashCode() {
        return 31 * type + (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return type + ":" + id;
    }
}
