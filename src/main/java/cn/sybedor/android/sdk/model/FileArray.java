/*
 * Collects the distinct paths from a list of file maps into a list; entries with no usable path
 * all collapse into a single "/" entry.
 */
package cn.sybedor.android.sdk.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class FileArray extends AbsKscData {

	private static final String KEY_FILES = "files";
	
    public static final KscDataParser PARSER = new FileArrayParser();

    private static final String KEY_PATH = "path";

    private final List mList;
    
    public FileArray(List dataMap) {
        HashSet files = new HashSet();
        int n = dataMap.size();
        for(int i = 0; i < n; i++) {
        	Map info = (Map)dataMap.get(i);
        	// Non-string path values become text through String.valueOf; for example paths "/a",
        	// null, "" and "/a" give two entries, "/a" and "/", in set order.
        	String path = info.get(KEY_PATH) == null ? null : String.valueOf(info.get(KEY_PATH));
        	// entries without a path are treated as the root
        	if(!TextUtils.isEmpty(path))
        		files.add(path);
        	else
        		files.add("/");
        }
        mList = new ArrayList(files);
    }

    public List getList() {
        return mList;
    }
}
