/*
 * Holds one push topic (id, type, name, description) and lets it cross component or process
 * boundaries as a Parcelable, rebuilt through the Parcel constructor and CREATOR; toString renders
 * the four fields as a JSON object string.
 */
package cn.sybedor.android.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PushTopic implements Parcelable {
    private String topicName;
    private int topicId;
    private int topicType;
    private String description;
    public PushTopic(int id, int type, String name, String description) {
        this.topicId = id;
        this.topicType = type;
        this.topicName = name;
        this.description = description;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them: int id, string name, int
     * type, string description. Changing either side alone shifts every later field.
     */
    public PushTopic(Parcel parcel) {
        topicId = parcel.readInt();
        topicName = parcel.readString();
        topicType = parcel.readInt();
        description = parcel.readString();

    }

    public static final Parcelable.Creator CREATOR = new PushTopicCreator();

    public String getTopicName(){
        return topicName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(topicId);
        out.writeString(topicName);
        out.writeInt(topicType);
        out.writeString(description);

    }

    /**
     * Key order in the JSON output follows HashMap iteration, not the order of the put calls.
     */
    public String toString(){
        Map<String, Object> desc = new HashMap<String, Object>();
        desc.put("topicId", topicId);
        desc.put("topicName", topicName);
        desc.put("topicType", topicType);
        desc.put("description", description);
        return new JSONObject(desc).toString();

    }
}
