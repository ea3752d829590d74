/*
 * Collects the ids returned for uploaded call logs as Long values, in response order, in a
 * package-visible list.
 */
package cn.sybedor.android.sdk.model.kcloud;

import cn.sybedor.android.sdk.model.AbsKscData;
import cn.sybedor.android.sdk.model.KscDataParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CallLogUploadResult extends AbsKscData {
    public static final KscDataParser PARSER = new CallLogUploadResultParser();

    ArrayList uploadedIds;

    CallLogUploadResult(List datas) {
        if (uploadedIds == null) {
            uploadedIds = new ArrayList();
        }
        Iterator iter = datas.iterator();
        while (iter.hasNext()) {
            // Each element is converted with 0 as the fallback; a null datas list throws before
            // any id is added.
            uploadedIds.add(asNumber(iter.next(), 0).longValue());
        }
    }
}
