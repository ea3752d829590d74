/*
 * Collects the oauth_token string from each map in a list of token maps, in input order.
 */
package cn.sybedor.android.sdk.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TokenArray extends AbsKscData {
    private static final String KEY_TOKENS = "tokens";

    public static final KscDataParser PARSER = new TokenArrayParser();
    private static final String KEY_OAUTH_TOKEN = "oauth_token";

    private final ArrayList mList;

    public TokenArray(List tokens){
        super();

        mList = new ArrayList();

        for(Object map : tokens){
            String device = asString((Map)map, KEY_OAUTH_TOKEN);
            mList.add(device);
        }
    }

    /**
     * Returns the internal list itself, so a caller's changes to it show up in this object.
     */
    public ArrayList getList(){
        return mList;
    }
}
