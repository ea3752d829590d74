/* Stand-in for the closed Qupai video SDK (assets), whose engine is native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.asset;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The assets known to a session, by kind, and the font resolver for captions. */
public class AssetRepository {

    /** The kinds of assets, each with the type code its AssetIDs carry (captions and fonts share 2). */
    public enum Kind {
        CAPTION(2),
        MUSIC(3),
        FILTER(4),
        MV(7);

        public final int type;

        Kind(int type) {
            this.type = type;
        }

        public static Kind of(int type) {
            for (Kind k : values()) {
                if (k.type == type) {
                    return k;
                }
            }
            return null;
        }
    }

    private final Map<Kind, List<AssetInfo>> assets = new LinkedHashMap<>();
    private FontResolver fontResolver;

    public synchronized void add(Kind kind, AssetInfo info) {
        List<AssetInfo> list = assets.get(kind);
        if (list == null) {
            list = new ArrayList<>();
            assets.put(kind, list);
        }
        list.add(info);
    }

    /** The assets of a kind (a copy; empty when none). */
    public synchronized List<AssetInfo> find(Kind kind) {
        List<AssetInfo> list = assets.get(kind);
        return list == null ? new ArrayList<AssetInfo>() : new ArrayList<>(list);
    }

    /** The asset an id names, or null when the repository does not hold it. */
    public synchronized AssetInfo resolveAsset(AssetID id) {
        if (id == null) {
            return null;
        }
        Kind kind = Kind.of(id.type);
        List<AssetInfo> list = kind == null ? null : assets.get(kind);
        if (list != null) {
            for (AssetInfo info : list) {
                if (info.getID() == id.id) {
                    return info;
                }
            }
        }
        return null;
    }

    public FontResolver getFontResolver() {
        return fontResolver;
    }

    public void setFontResolver(FontResolver resolver) {
        fontResolver = resolver;
    }
}
