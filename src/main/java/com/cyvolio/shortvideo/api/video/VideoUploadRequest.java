/*
 * Asks file.requestUpload, with a required ticket, to prepare uploads, and the reply is typed as
 * VideoUploadResponse. Per-file details go into the files string as a JSON array built by
 * buildRequestFileItem.
 */
package com.cyvolio.shortvideo.api.video;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@HttpMethod("POST")
@RestMethodUrl("file.requestUpload")
@NeedTicket
public class VideoUploadRequest extends VideoRequestBase<VideoUploadResponse> {

    /**
     * Holds one file's details; the request has no field of this type, so it reaches the server
     * only through buildRequestFileItem.
     */
    public static class RequestFileItem {

        @RequiredParam("gcid")
        public String gcid;

        @RequiredParam("size")
        public long size;

        @RequiredParam("path")
        public String path;

        @RequiredParam("createTime")
        public long createTime;

        @OptionalParam("chunk")
        public int chunk;

        @OptionalParam("crc32")
        public int crc32;

        @OptionalParam("hash")
        public String hash;

        @OptionalParam("title")
        public String title;
    }

    @RequiredParam("uploadMethod")
    public String uploadMethod;

    // 文件上传JSON，包含所有要上传文件的信息
    @RequiredParam("files")
    public String files;


    /**
     * Turns each item into a JSON object in list order and returns the array as text; an empty
     * list gives "[]", and a null list throws NullPointerException at the loop.
     */
    public static String buildRequestFileItem(List<RequestFileItem> list) {
        String jsonText = "";
        try {
            JSONArray array = new JSONArray();
            for (RequestFileItem item : list) {
                JSONObject object = new JSONObject();
                object.put("gcid", item.gcid);
                object.put("size", item.size);
                object.put("path", item.path);
                object.put("createTime", item.createTime);
                // putOpt skips only null values, so the int fields chunk and crc32 are always
                // written, even as 0, while a null hash or title is left out.
                object.putOpt("chunk", item.chunk);
                object.putOpt("crc32", item.crc32);
                object.putOpt("hash", item.hash);
                object.putOpt("title", item.title);
                array.put(object);
            }
            jsonText = array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonText;
    }
}
