/*
 * Describes a short-video commit request and turns a list of file items into the JSON array text
 * it sends. buildRequestFileItem maps each RequestFileItem to a JSON object. It renames topic to
 * "tag" and musidId to "audioId", adds location keys only through addLocationInfo, and turns the
 * comma-separated movingId into an array. parseFromResult wraps the server's raw reply in
 * XunleiCommitResponse.
 */
package com.cyvolio.shortvideolib.api.video;

import android.text.TextUtils;

import com.common.log.AppLogger;
import com.common.network.XunleiHttpResponse;
import com.common.network.XunleiShortVideoRequest;
import com.cyvolio.shortvideolib.utils.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XunleiCommitRequest extends XunleiShortVideoRequest {
    private static final String TAG = XunleiCommitRequest.class.getSimpleName();

    public String apiVersion = "1.2";
    public String files;
    public String uploadMethod;
    public boolean needTicket = true;

    /**
     * Values for one committed file; the sentinel -1 defaults mark music and location as absent.
     */
    public static class RequestFileItem {
        public String gcid;
        public long size;
        public String path;
        public long createTime;
        public int chunk;
        public int crc32;
        public String hash;
        public String title;
        public String topic;// 作为 tag 提交
        public int original;
        public String vframeGcid;
        public int vframe;
        public int encryptType;// 加密方式
        public long length;
        public String uploadMethod;
        public long musidId =-1;                  // musicId
        public String filterType;
        public String movingId;      //逗号分隔，提交时转为 JSON 数组
        public String effectId;


        // 位置信息，cityCode 为 -1 时不提交：
        public double lng = -1;
        public double lat = -1;
        public long cityCode = -1;
        public long locationCode = -1;
    }

    /**
     * putOpt leaves out keys whose value is null, such as a null hash or title. A JSONException
     * anywhere discards all items and returns "".
     */
    public static String buildRequestFileItem(List<RequestFileItem> list) {
        String ret = "";
        try {
            JSONArray jsArray = new JSONArray();
            for (RequestFileItem item : list) {
                JSONObject jsObj = new JSONObject();
                jsObj.put("gcid", item.gcid);
                jsObj.put("size", item.size);
                jsObj.put("path", item.path);
                jsObj.put("createTime", item.createTime);
                jsObj.putOpt("chunk", item.chunk);
                jsObj.putOpt("crc32", item.crc32);
                jsObj.putOpt("hash", item.hash);
                jsObj.putOpt("title", item.title);
                jsObj.putOpt("tag", item.topic);
                jsObj.putOpt("original", item.original);
                jsObj.putOpt("vframeGcid", item.vframeGcid);
                jsObj.putOpt("encryptType", item.encryptType);
                jsObj.putOpt("length", item.length);
                jsObj.putOpt("uploadMethod", item.uploadMethod);

                //增加加音乐的参数
                if(item.musidId!=-1) {
                    jsObj.putOpt("audioId", item.musidId);
                }

                addLocationInfo(jsObj,item);

                //特效滤镜和动态贴图
                jsObj.putOpt("filterType",item.filterType);
                // A failure to convert or parse movingId is logged and only that key is left out;
                // the item is still added.
                try {
                    JSONArray stickArray=new JSONArray(StringUtils.stringTojsonArray(item.movingId));
                    jsObj.putOpt("movingId",stickArray);
                }catch (Exception e){
                    AppLogger.error(TAG,e);
                }
                jsObj.putOpt("effectId",item.effectId);

                jsArray.put(jsObj);
            }
            ret = jsArray.toString();
        } catch (JSONException e) {
            AppLogger.error(TAG, e);
        }
        return ret;
    }

    /**
     * Either all four location keys are written or none are.
     */
    private static void addLocationInfo(JSONObject jsObj, RequestFileItem item) throws JSONException {
        if (isValidLocationInfo(item)) {
            jsObj.putOpt("cityCode", item.cityCode);
            jsObj.putOpt("locationCode", item.locationCode);
            jsObj.putOpt("lat", item.lat);
            jsObj.putOpt("lng", item.lng);
        }
    }

    /**
     * Only cityCode decides: lat, lng and locationCode are written even if they are still -1, as
     * long as cityCode is set.
     */
    private static boolean isValidLocationInfo(RequestFileItem item) {

        if (item != null && item.cityCode != -1) {
            return true;
        }

        return false;
    }

    public XunleiCommitRequest(String url) {
        super(url, 1);
    }

    @Override
    protected XunleiHttpResponse parseFromResult(String s) {
        return new XunleiCommitResponse(s);
    }

    /**
     * Splits on commas and makes each piece a JSON string, so "12,34" becomes ["12","34"]. Null or
     * empty input is returned unchanged, as is "," because splitting it yields no pieces.
     */
    public String stringTojsonArray(String temp){
        String st = temp;
        if( !TextUtils.isEmpty(temp)) {
            try {
                String[] split = st.split(",");
                if (split != null && split.length > 0) {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < split.length; i++) {
                        jsonArray.put(split[i]);
                    }
                    st = jsonArray.toString();
                }
            }catch (Exception e){
                AppLogger.error("",e);
            }
        }
        return st;
    }

}
