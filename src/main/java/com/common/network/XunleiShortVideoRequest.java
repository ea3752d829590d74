/*
 * Builds the signed parameter map for short-video API calls. getParams collects every non-null
 * field declared on the concrete request class by reflection, reads its apiVersion, needTicket and
 * optionalTicket fields, and adds app, device and timing values. It then signs the whole map with
 * HttpSig. When a ticket is needed and the current user has both a ticket and a secret key, the
 * map carries that ticket and is signed with the user key. Otherwise it carries session values and
 * is signed without one.
 */
package com.common.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cyvolio.shortvideolib.SdkConfig;
import com.cyvolio.shortvideolib.XunleiShortVideoSdkImpl;
import com.cyvolio.shortvideolib.login.LoginSDKManager;
import com.cyvolio.shortvideolib.user.User;
import com.cyvolio.shortvideolib.utils.DeviceIdGenerator;
import com.cyvolio.shortvideolib.utils.DeviceUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class XunleiShortVideoRequest extends XunleiHttpRequestImp {

    public XunleiShortVideoRequest(String url, int method) {
        super(url, method);
    }

    /**
     * Returns the content type of the POST body.
     */
    @Override
    protected String getBodyContentType() {
        return contentTypeUrlEncoded;
    }

    @Override
    public Map<String, String> getParams() {
        Log.v("devtrace", "getParams");
        Context context = XunleiShortVideoSdkImpl.getApplicationContext();
        Map<String, String> paramsMap = null;
        Class myClass = getClass();
        // getDeclaredFields lists only fields of the runtime class, static ones included, and none
        // inherited from superclasses.
        Field[] fields = getClass().getDeclaredFields();
        Object values[] = new Object[fields.length];
        Field field = null;
        paramsMap = new HashMap<String, String>();
        // every non-null field declared by the subclass becomes a request parameter
        for(int i = 0; i < fields.length; i++ ){
            field = fields[i];
            field.setAccessible(true);
            try {
                // An access failure leaves the value null, so that field is skipped.
                values[i] = field.get(this);
            } catch (IllegalAccessException e) {
            }
            // Values become text through string concatenation, so an object contributes its
            // toString.
            if(values[i] != null)
                paramsMap.put(field.getName(), values[i]+"");
        }
        String apiVersion = "1.0";
        boolean needTicket = false;
        // getField finds only public fields. A missing field throws, so the later lookups are
        // skipped and their defaults remain; apiVersion is looked up only when the request has it,
        // so that a request without one still reads needTicket.
        try {
            if (paramsMap.containsKey("apiVersion")) {
                Field fieldApiVersion = myClass.getField("apiVersion");
                fieldApiVersion.setAccessible(true);
                apiVersion = (String)fieldApiVersion.get(this);
            }
            Field fieldNeedTicket = myClass.getField("needTicket");
            if(fieldNeedTicket != null){
                fieldNeedTicket.setAccessible(true);
                // A null Boolean fails on unboxing and lands in the catch, leaving needTicket
                // false and skipping the optionalTicket lookup.
                needTicket = (Boolean)fieldNeedTicket.get(this);
            }else{
                needTicket = false;
            }
            // When present, optionalTicket overrides needTicket.
            Field fieldOptinaoTicket = myClass.getField("optionalTicket");
            if(fieldOptinaoTicket != null){
                fieldOptinaoTicket.setAccessible(true);
                needTicket = (Boolean)fieldOptinaoTicket.get(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Put after the field loop, so these fixed names replace any field with the same name.
        paramsMap.put("appId", SdkConfig.getAppId());
        paramsMap.put("v", apiVersion);
        // Milliseconds at call time, so each getParams call yields a different map and signature.
        paramsMap.put("callId", System.currentTimeMillis()+"");
        paramsMap.put("appVersion", DeviceUtils.getVersionName(context));
        paramsMap.put("gz", "1");

        paramsMap.put("deviceId", DeviceIdGenerator.getDeviceId(context));
        String sig = "";
        LoginSDKManager sm = LoginSDKManager.getInstance(context);
        String ticket = null;
        String ticketKey = null;
        User currentUser = sm.getmCurrentUser();
        if (currentUser != null) {
            ticket = currentUser.getT();
        }
        if (currentUser != null) {
            ticketKey = currentUser.getUserSecretKey();
        }
        // Both ticket and key must be non-empty; otherwise the session branch runs even when
        // needTicket is true.
        if(needTicket & !TextUtils.isEmpty(ticket) && !TextUtils.isEmpty(ticketKey)){
            paramsMap.put("t", ticket);
            sig = HttpSig.getSig(paramsMap, SdkConfig.getSecretKey(), ticketKey);
        }else{
            // Session and user id come from the login manager instead of the user's ticket.
            paramsMap.put("xlt", LoginSDKManager.getInstance(XunleiShortVideoSdkImpl.getApplicationContext()).getSession());
            paramsMap.put("xluid", LoginSDKManager.getInstance(XunleiShortVideoSdkImpl.getApplicationContext()).getUserId());

            sig = HttpSig.getSig(paramsMap, SdkConfig.getSecretKey(), null);
        }

        // Added last, so the signature covers every other parameter but not itself.
        paramsMap.put("sig", sig);

        return paramsMap;
    }
}
