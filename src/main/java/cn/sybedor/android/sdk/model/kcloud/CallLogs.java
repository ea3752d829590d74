/*
 * Builds a page of call logs from a parsed list, wrapping each map in a CallLog in response order,
 * and exposes three version numbers alongside the list.
 */
package cn.sybedor.android.sdk.model.kcloud;

import cn.sybedor.android.sdk.model.AbsKscData;
import cn.sybedor.android.sdk.model.KscDataParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CallLogs extends AbsKscData{
    public static final KscDataParser PARSER = new CallLogsParser();
    
    /**
     * The constructor never sets the three version fields, so they read 0 unless code in the same
     * package assigns them.
     */
    long mBeginVersion;
    long mLatestVersion;
    long mLeastVersion;
    private ArrayList mCallLogs;
    
    CallLogs(List datas) {
        if (mCallLogs == null) {
            mCallLogs = new ArrayList();
        }
        
        // datas must be non-null and hold only maps; an empty list gives an empty, non-null
        // getCalllogs result.
        Iterator iter = datas.iterator();
        while(iter.hasNext()) {
            Map item = (Map) iter.next();
            CallLog callLog = new CallLog(item);
            mCallLogs.add(callLog);
        }
    }
    
    public long getBeginVersion() {
        return mBeginVersion;
    }
    
    public ArrayList getCalllogs() {
        return mCallLogs;
    }
    
    public long getLatestVersion() {
        return mLatestVersion;
    }
    
    public long getLeastVersion() {
        return mLeastVersion;
    }
    
}
