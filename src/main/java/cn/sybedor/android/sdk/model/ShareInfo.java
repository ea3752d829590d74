package cn.sybedor.android.sdk.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The folders other users share with the account, by user. JSON: {"shares": [{"user": {...},
 * "folders": [{...}, ...]}, ...]}.
 */
public class ShareInfo extends AbsKscData {
    public static final KscDataParser<ShareInfo> PARSER = new KscDataParser<ShareInfo>() {
        @Override
        public ShareInfo parse(Object data) {
            return new ShareInfo(asList(data, "shares"));
        }
    };

    private final Map<SybedorUser, Set<SybedorFile>> mShareMap =
            new HashMap<SybedorUser, Set<SybedorFile>>();

    public ShareInfo(List shares) {
        for (Object item : shares) {
            Map share = (Map) item;
            SybedorUser user = new SybedorUser((Map) share.get("user"));
            Set<SybedorFile> folders = mShareMap.get(user);
            if (folders == null) {
                folders = new HashSet<SybedorFile>();
                mShareMap.put(user, folders);
            }
            Object list = share.get("folders");
            if (list instanceof List) {
                for (Object f : (List) list) {
                    folders.add(new SybedorFile((Map) f));
                }
            }
        }
    }

    public Map<SybedorUser, Set<SybedorFile>> getShareMap() {
        return mShareMap;
    }
}
