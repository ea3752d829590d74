/*
 * Fetches one page of hot topics from the server on a cached thread pool, parses the JSON body
 * into XlpsHotTopic objects and hands the outcome to a caller-supplied callback. Every network
 * result, success or failure, goes through mHandler. Callbacks therefore run on the thread whose
 * Looper the manager was created on, not on the worker. When mIsTest is set, generated topics
 * replace the network call.
 */
package com.cyvolio.shortvideolib.hottopic;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.common.pair.Pair;
import com.cyvolio.shortvideolib.api.ApiConstant;
import com.cyvolio.shortvideolib.hottopic.request.XlpsHotTopicError;
import com.cyvolio.shortvideolib.hottopic.request.XlpsHotTopicRequest;
import com.cyvolio.shortvideolib.hottopic.request.XlpsHotTopicResponse;
import com.cyvolio.shortvideolib.hottopic.view.XlpsHotTopic;
import com.cyvolio.shortvideo.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

public class XlpsHotTopicManager {

    private boolean mIsTest=false;
    /**
     * Number of topics asked for in each request.
     */
    private final static int PAGE_SIZE=20;

    private final static int MSG_REQUEST_SUCCESS=0;
    private final static int MSG_REQUEST_FAIL=1;

    /**
     * msg.obj is a Pair of payload and callback. what decides the payload type: a topic list on
     * success, an XlpsHotTopicError on failure. A null callback silently drops the result.
     */
    private Handler mHandler=new Handler(){
        // new Handler() with no Looper argument binds to the Looper of the thread that constructs
        // this manager, so that thread must have one.
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==MSG_REQUEST_SUCCESS){
                Pair pair= (Pair) msg.obj;
                List<XlpsHotTopic> list=(List<XlpsHotTopic>) pair.first;
                XlpsHotTopicRequestCallback callback=(XlpsHotTopicRequestCallback) pair.second;
                if(callback!=null){
                    callback.onSuccess(list);
                }
            }else if(msg.what==MSG_REQUEST_FAIL){
                Pair pair= (Pair) msg.obj;
                XlpsHotTopicError error=(XlpsHotTopicError) pair.first;
                XlpsHotTopicRequestCallback callback=(XlpsHotTopicRequestCallback) pair.second;
                if(callback!=null){
                    callback.onFail(error);
                }
            }
        }
    };

    /**
     * Runs on the worker thread. An empty body fails with "empty result". A missing or empty
     * "list" gives an empty success list, and non-object entries are skipped. Absent fields fall
     * back to opt defaults: {"list":[{"id":7,"name":"a"}]} gives one topic with id 7, name "a",
     * participant 0 and empty content. Unparseable JSON fails with the raw body as the message.
     */
    private void handleResult(String result, XlpsHotTopicRequestCallback callback) {
        if (TextUtils.isEmpty(result)) {
            XlpsHotTopicError error=new XlpsHotTopicError();
            error.setErrorMsg("empty result");
            sendFailMsg(error,callback);
            return;
        }
        try{
            List<XlpsHotTopic> list=new ArrayList<>();
            JSONObject resultJsonObject=new JSONObject(result);
            JSONArray jsonArray=resultJsonObject.optJSONArray("list");
            if(jsonArray!=null && jsonArray.length()>0){
                for(int index=0;index<jsonArray.length();index++){
                    JSONObject object=jsonArray.optJSONObject(index);
                    if(object!=null){
                        XlpsHotTopic topic=new XlpsHotTopic();
                        topic.setContent(object.optString("description"));
                        topic.setParticipant(object.optLong("participantCount"));
                        topic.setTopic(object.optString("name"));
                        topic.setId(object.optInt("id"));
                        topic.setCreateTime(object.optLong("ctime"));
                        topic.setModifyTime(object.optLong("utime"));
                        topic.setStatus(object.optInt("status"));
                        topic.setIconUrl(object.optString("icon"));
                        list.add(topic);
                    }
                }

            }
            sendSuccessMsg(list, callback);
        }catch (Exception e){
            XlpsHotTopicError error=new XlpsHotTopicError();
            error.setErrorMsg(result);
            sendFailMsg(error,callback);
        }
    }

    /**
     * Payload and callback share one Pair because a Message has a single obj slot; handleMessage
     * unpacks them in the same order.
     */
    private void sendFailMsg(XlpsHotTopicError error, XlpsHotTopicRequestCallback callback) {
        Pair pair=new Pair(error,callback);
        sendMsg(pair, MSG_REQUEST_FAIL);
    }

    /**
     * sendMessage queues the message on the Handler, so delivery is asynchronous even when the
     * caller is already on the Looper thread.
     */
    private void sendMsg(Pair pair, int what) {
        Message msg=new Message();
        msg.what=what;
        msg.obj=pair;
        mHandler.sendMessage(msg);
    }

    private void sendSuccessMsg(List<XlpsHotTopic> list, XlpsHotTopicRequestCallback callback) {
        Pair pair=new Pair(list,callback);
        sendMsg(pair,MSG_REQUEST_SUCCESS);
    }

    /**
     * Builds 25 topics named by index, each with index*123 participants. Content repeats one fixed
     * chunk index+1 times, so index 2 gives three copies and 246 participants. Every fifth index
     * (0, 5, 10, …) gets one long fixed text instead.
     */
    public List<XlpsHotTopic> getTestHotTopic(){
        List<XlpsHotTopic> list=new ArrayList<>();
        for(int index=0;index<25;index++){
            XlpsHotTopic topic=new XlpsHotTopic();
            topic.setTopic("话题："+index);
            String content="aaaaaaaaaaaaabbbbbbbbbbb";
            for(int i=0;i<index;i++){
                content=content+"aaaaaaaaaaaaabbbbbbbbbbb";
            }
            if(index%5==0){
                content="可骄傲的防寒会发胡扯让你可骄傲的防寒会发胡扯让你可降低IDHF可骄傲的防寒会发胡扯让你可骄傲的防寒会发胡扯让你可骄傲的防寒会发胡扯让你可骄傲的防寒会发胡扯让你可骄傲的防寒会发胡扯让你可骄傲的防寒会发胡扯让你可骄傲的防寒会发胡扯让你可骄傲的防寒会发胡扯让你可骄傲的防寒会发胡扯让你可骄傲的防寒会发胡扯让你W'S DHDH方法都很小欧低价位IODHFEDJSIDJW欧弟DJDIEJFDEIDJWEJEIJDDIJDO可骄傲的防寒会发胡扯让你DWHDHWDDHJJ但我好多的IODHWHFIFHFHFHFHFFHFFHM会断网i我HFOpopwoooedodsj可骄傲的防寒会发胡扯让你iIDHIENXUXMZEIKDSJ可降低IDHFW'S DHDH方法都很小欧低价位IODHFEDJSIDJW欧弟DJDIEJFDEIDJWEJEIJDDIJDOJDJHFHEWIEJDEDHIEDHDHSHDWOHDWDHWWDIDWHDHWDFHWDHWHDWHDHWDDHJJ但我好多的IODHWHFIFHFHFHFHFFHFFHM会断网i我HFOpopwoooedodsj";
            }
            topic.setContent(content);
            topic.setParticipant(index*123);
            list.add(topic);
        }
        return list;
    }

    /**
     * Created on the first network request and reused for later ones.
     */
    private ExecutorService mPool;
    public void requestHotTopic(final XlpsHotTopicRequestCallback callback){
        if (mIsTest) {
            callback.onSuccess(getTestHotTopic());
            sendSuccessMsg(getTestHotTopic(),callback);
        } else {
            if (mPool == null) {
                mPool = ThreadPoolManager.getInstance()
                        .getPool(ThreadPoolManager.POOL_TYPE.CACHE, 0);
            }
            mPool.execute(new Runnable() {
                @Override
                public void run() {
                    String url= ApiConstant.getBaseMcpApiUrl()+"api/topic/list";
                    XlpsHotTopicRequest request=new XlpsHotTopicRequest(url);
                    request.pageSize=PAGE_SIZE;
                    // No paging state is kept: each call sends PAGE_SIZE and the current time
                    // afresh.
                    request.startCreateTime=System.currentTimeMillis();
                    XlpsHotTopicResponse response= (XlpsHotTopicResponse) request.performConnect();
                    // For a null response the error carries no code or message; otherwise the
                    // response code and body are copied into it.
                    if(response!=null && response.isResponseOk()){
                        Log.i("xlps_hottopic","result="+response.getResult());
                        handleResult(response.getResult(),callback);
                    }else{
                        XlpsHotTopicError error=new XlpsHotTopicError();
                        if(response!=null){
                            error.setErrorCode(response.getResponseCode());
                            error.setErrorMsg(response.getResult());
                        }
                        sendFailMsg(error,callback);
                    }

                }
            });

        }
    }
}
