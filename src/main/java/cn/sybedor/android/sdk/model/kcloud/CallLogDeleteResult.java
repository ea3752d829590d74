/*
 * Maps each call-log id in a parsed delete response to its boolean state, giving callers one
 * id-to-state table.
 */
package cn.sybedor.android.sdk.model.kcloud;

import cn.sybedor.android.sdk.model.AbsKscData;
import cn.sybedor.android.sdk.model.KscDataParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CallLogDeleteResult extends AbsKscData {
    public static final KscDataParser PARSER = new CallLogDeleteResultParser();

    private HashMap mResult;
    
    CallLogDeleteResult(List datas) 
    {
        if (mResult == null) {
            mResult = new HashMap();
        }
        
        // datas must be non-null and each element must be a Map. state defaults to true when
        // missing, and a repeated id keeps only the last state seen.
        Iterator iter = datas.iterator();
        while(iter.hasNext()) {
            Map entry = (Map) iter.next();
            String id = asStringOrThrow(entry, "id");
            boolean state = asBoolean(entry.get("state"), true);  
            mResult.put(id, state);
        }
    }
    
    public HashMap getResult() {
        return mResult;
    }
}
