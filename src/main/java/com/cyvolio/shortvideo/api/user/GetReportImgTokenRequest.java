/*
 * Builds a POST to file.requestImageUpload that describes image files to upload, and reuses
 * VideoUploadResponse for the reply. Callers set uploadMethod and fill files with the JSON text
 * from buildRequestFileItem, which turns a list of RequestFileItem into an array holding one
 * object per file.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.video.VideoRequestBase;
import com.cyvolio.shortvideo.api.video.VideoUploadResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@HttpMethod("POST")
@RestMethodUrl("file.requestImageUpload")
public class GetReportImgTokenRequest extends VideoRequestBase<VideoUploadResponse> {

    @RequiredParam("uploadMethod")
    public String uploadMethod;

    @RequiredParam("files")
    public String files;

    /**
     * Writes gcid, size, path and createTime with put, and chunk, crc32, hash and title with
     * putOpt, which skips a null value: hash and title are left out when null, while chunk and
     * crc32 are boxed ints, so they always appear, as 0 if unset. Two items give [{...},{...}] and
     * an empty list gives []. On JSONException it prints the stack trace and returns the empty
     * string it began with.
     */
    public static String buildRequestFileItem(List<RequestFileItem> requestFileItems){
        String files = "";
        try {
            JSONArray jsonArray = new JSONArray();
            for (RequestFileItem requestFileItem : requestFileItems) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("gcid", requestFileItem.gcid);
                jsonObject.put("size", requestFileItem.size);
                jsonObject.put("path", requestFileItem.path);
                jsonObject.put("createTime", requestFileItem.createTime);
                jsonObject.putOpt("chunk", requestFileItem.chunk);
                jsonObject.putOpt("crc32", requestFileItem.crc32);
                jsonObject.putOpt("hash",requestFileItem.hash);
                jsonObject.putOpt("title", requestFileItem.title);
                jsonArray.put(jsonObject);

            }
            files = jsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return files;
    }

    /**
     * The JSON keys come from string literals in buildRequestFileItem, not from these annotations,
     * so a key change must be made there.
     */
    public static class RequestFileItem{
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
}
