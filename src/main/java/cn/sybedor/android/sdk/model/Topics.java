/*
 * Turns a list of topic maps into PushTopic objects and exposes them as a list. Id and type are
 * read as numbers with 0 as the fallback; name and description are read as strings.
 */
package cn.sybedor.android.sdk.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class Topics extends AbsKscData {
    public static final String DATA = "data";
    public static final String STATE = "state";

    private static final String KEY_TOPIC_ID = "topicId";
    private static final String KEY_TOPIC_NAME = "topicName";
    private static final String KEY_TOPIC_TYPE = "topicType";
    private static final String KEY_TOPIC_DESC = "description";

    public static final KscDataParser PARSER = new TopicsParser();

    private List mList;
    @SuppressWarnings("rawtypes")
    public Topics(List topics){
        super();

        // Topics pass through a HashSet before the list is built, so the list order follows the
        // set's iteration, not the order of the input list.
        HashSet topicSet = new HashSet();

        for(Object map : topics){
            PushTopic topic = new PushTopic(
                            asNumber(((Map)map).get(KEY_TOPIC_ID), 0).intValue(), 
                            asNumber(((Map)map).get(KEY_TOPIC_TYPE), 0).intValue(),
                            asString((Map)map, KEY_TOPIC_NAME),
                            asString((Map)map, KEY_TOPIC_DESC));
            topicSet.add(topic);
        }
        mList = new ArrayList(topicSet);
    }

    public List getList(){
        return mList;
    }
}
