/*
 * Commits uploaded files through file.commit at API version 1.2. The files parameter is a JSON
 * array string: callers build a list of RequestFileItem, pass it to buildRequestFileItem, then
 * assign the result to files and set uploadMethod.
 */
package com.cyvolio.shortvideo.api.video;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.annotations.ApiVersion;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@HttpMethod("POST")
@RestMethodUrl("file.commit")
@ApiVersion("1.2")
@NeedTicket
public class VideoCommitRequest extends VideoRequestBase<VideoCommitResponse> {
    @RequiredParam("files")
    public String files;

    @RequiredParam("uploadMethod")
    public String uploadMethod;

    /**
     * The annotations mark which keys are required, but buildRequestFileItem writes each key by
     * hand and never reads them.
     */
    public static class RequestFileItem {
        @RequiredParam("gcid")
        public String gcid;

        @RequiredParam("path")
        public String path;

        @RequiredParam("size")
        public long size;

        @OptionalParam("chunk")
        public int chunk;

        @OptionalParam("crc32")
        public int crc32;

        @OptionalParam("hash")
        public String hash;

        @OptionalParam("title")
        public String title;

        @OptionalParam("original")
        public int original;

        @RequiredParam("createTime")
        public long createTime;

        @OptionalParam("vframe")
        public int vframe;

        @OptionalParam("encryptType")
        public int encryptType;

        @OptionalParam("length")
        public long length;

        @OptionalParam("uploadMethod")
        public String uploadMethod;
    }

    public static String buildRequestFileItem(List<RequestFileItem> requestFileItems) {
        // If a JSONException is thrown, json keeps this starting value, so the caller gets no
        // partly built array.
        String json = "";
        try {
            JSONArray items = new JSONArray();

            // An empty list gives "[]"; a null list throws NullPointerException, which this catch
            // does not handle.
            for (RequestFileItem requestFileItem : requestFileItems) {
                JSONObject o = new JSONObject();
                // org.json put with a null value removes the key, so a null gcid or path is left
                // out of the object instead of failing.
                o.put("gcid", requestFileItem.gcid);
                o.put("size", requestFileItem.size);
                o.put("path", requestFileItem.path);
                o.put("createTime", requestFileItem.createTime);

                // putOpt skips only null values, and these ints box to non-null Integers, so
                // chunk, crc32, original, vframe, encryptType and length are always written, as 0
                // when unset; only hash, title and uploadMethod can be dropped.
                o.putOpt("chunk", requestFileItem.chunk);
                o.putOpt("crc32", requestFileItem.crc32);
                o.putOpt("hash", requestFileItem.hash);
                o.putOpt("title", requestFileItem.title);
                o.putOpt("original", requestFileItem.original);
                o.putOpt("vframe", requestFileItem.vframe);
                o.putOpt("encryptType", requestFileItem.encryptType);
                o.putOpt("length", requestFileItem.length);
                o.putOpt("uploadMethod", requestFileItem.uploadMethod);

                items.put(o);
            }

            // Example: one item with gcid "g", size 10, path "p" and createTime 5 gives an array
            // holding one object with those four keys and the six numeric optional keys at 0.
            json = items.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
