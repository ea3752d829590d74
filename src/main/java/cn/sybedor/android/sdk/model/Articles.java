/*
 * Converts a list of article maps from the server into a list of distinct ArticleFile objects; the
 * no-argument constructor gives an empty list instead.
 */
package cn.sybedor.android.sdk.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Wrapper data from KSC server to Articles Object.
 */
public class Articles extends AbsKscData {

    private static final String KEY_FILES = "articles";

    public static final KscDataParser PARSER = new ArticlesParser();

    private final ArrayList mList;

    public Articles() {
        mList = new ArrayList();
    }

    public Articles(List dataMap) {
        HashSet files = new HashSet();
        int n = dataMap.size();
        for(int i = 0; i < n; i++) {
        	// Each element must be a Map whose articleId is an Integer and whose updateDate is a
        	// Long; a missing key or another number type fails at the cast or unboxing.
        	Map info = (Map)dataMap.get(i);
        	ArticleFile af = new ArticleFile();
        	af.setArticleId(((Integer) info.get("articleId")).intValue());
        	af.setAuthor((String) info.get("author"));
        	af.setLink((String) info.get("link"));
        	af.setTitle((String) info.get("title"));
        	af.setUpdateDate(((Long) info.get("updateDate")).longValue());
        	files.add(af);
        }
        // Copying from the HashSet drops entries that ArticleFile treats as equal and does not
        // keep the input order.
        mList = new ArrayList(files);
    }

    /**
     * Get all Articles in this Articles.
     * 
     * @return List
     */
    public ArrayList getList() {
        return mList;
    }
}
