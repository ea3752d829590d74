/*
 * Builds a POST to test.nop that sends a batch of Expo items as one JSON string in the expos
 * parameter and takes the reply as a raw String. The constructor serialises the list once, so
 * later changes to the Expo objects are not sent.
 */
package com.cyvolio.shortvideo.api.video;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.StringRawResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@HttpMethod("POST")
@RestMethodUrl("test.nop")
@StringRawResponse
public class VideoExpoRequest extends VideoRequestBase<String> {

    @OptionalParam("expos")
    public String expos;

    @OptionalParam("pageName")
    public String pageName;

    @OptionalParam("tag")
    public String tag;

    public VideoExpoRequest(List<Expo> expoList, String pageName, String tag) {
        // A null or empty list leaves expos null, so only pageName and tag are set.
        if (expoList != null && !expoList.isEmpty()) {
            try {
                JSONObject js = new JSONObject();
                JSONArray jsArr = new JSONArray();
                for (Expo expo : expoList) {
                    JSONObject item = new JSONObject();
                    // In org.json a null value removes the key, so a null gcid, videoId or length
                    // is missing from that item.
                    item.put("gcid",expo.gcid);
                    item.put("videoId",expo.videoId);
                    item.put("length",expo.length);
                    if(expo.isRecommend){
                        // Only recommended items gain recFlag and recFrom; recFrom is the decimal
                        // text of recFromVideoId, so 42 becomes "42".
                        item.put("recFlag","true");
                        item.put("recFrom",String.valueOf(expo.recFromVideoId));
                    }
                    jsArr.put(item);
                }
                js.put("expos",jsArr);
                this.expos = js.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.pageName = pageName;
        this.tag = tag;
    }

    public static class Expo {
        public String gcid;
        public String videoId;
        public String length;
        public boolean isRecommend;
        public long recFromVideoId;
    }

}
