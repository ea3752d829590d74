/*
 * Turns a JSON description of a screen into an Android Intent. The constructor reads name, action,
 * data and params from the JSON and builds a Param for each params entry. getPageIntent then looks
 * the name up among the activities declared in the app's own package and sets the component when
 * one matches. It also copies action, data and every Param into the intent. Names listed in PAGES
 * are swapped for HomeActivity before the lookup.
 */
package cn.sybedor.android.web;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.text.TextUtils;

import cn.sybedor.android.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Page {
    private static final String ACTION = "action";
    private static final String DATA = "data";
    /**
     * Maps simple activity names to the name actually looked up. Every entry here redirects to
     * HomeActivity, so a request for SettingsActivity resolves to the activity whose name ends in
     * .HomeActivity.
     */
    private static final HashMap PAGES;
    private static final String LOG_TAG = "Page";
    private static final String NAME = "name";
    private static final String PARAMS = "params";

    static {
		PAGES = new HashMap();
		PAGES.put("FileExplorerActivity", "HomeActivity");
		PAGES.put("GalleryExplorerActivity", "HomeActivity");
		PAGES.put("P2pEntranceActivity", "HomeActivity");
		PAGES.put("InnerWebActivity", "HomeActivity");
		PAGES.put("TransportActivity", "HomeActivity");
		PAGES.put("SettingsActivity", "HomeActivity");
		PAGES.put("UserCenterActivity", "HomeActivity");
		PAGES.put("GalleryBackupActivity", "HomeActivity");
		PAGES.put("ContactBackupActivity", "HomeActivity");
		PAGES.put("SMSBackupActivity", "HomeActivity");
		PAGES.put("CalllogBackupActivity", "HomeActivity");
		PAGES.put("FileBackupActivity", "HomeActivity");
		PAGES.put("WeixinBackupActivity", "HomeActivity");
	}
    
    public String mName;
    public String mAction;
    public Uri mData;
    public List mParams;

    /**
     * Any field whose key is missing stays null. A JSONException is only logged, so fields read
     * before the failure keep their values and mParams may hold only the entries parsed so far.
     */
    public Page(String jsonObjString)
    {
        try {
        	JSONObject json = new JSONObject(jsonObjString);
        	if (json.has(NAME))
        		mName = json.getString(NAME);
        	
        	if (json.has(ACTION))
        		mAction = json.getString(ACTION);
        	
        	if (json.has(DATA))
        		mData = Uri.parse(json.getString(DATA));
        	
            if (json.has(PARAMS))
            {
            	mParams = new ArrayList();
            	// The params value is read as a string and parsed again, and each element is
            	// expected to be a JSON object with key, type and value fields.
            	JSONArray parArr = new JSONArray(json.getString(PARAMS));
            	int size = parArr.length();
                for (int i = 0; i < size; ++i)
                {
                    JSONObject jsonPar = (JSONObject)parArr.get(i);
                    Param p = new Param(jsonPar);
                    mParams.add(p);
                }
            }
        }
        catch (JSONException e) {
        	Logger.d("Page", "int page failed " + jsonObjString, e);
        }
    }

    /**
     * Without a name, or with no matching activity, the intent gets no component and carries only
     * action, data and extras.
     */
    public Intent getPageIntent(Context cx) {
        Intent intent = new Intent();
        cx.getApplicationInfo();
        if (!TextUtils.isEmpty(mName)) {
        	try {
	            String cls = PAGES.containsKey(mName) ? (String)PAGES.get(mName) : mName;
	            PackageInfo pak = cx.getPackageManager()
	            		.getPackageInfo(cx.getPackageName(),
	            		PackageManager.GET_ACTIVITIES);
	            ActivityInfo[] as = pak.activities;
	            if (null != as) {
	            	boolean bForceSimpleName = true;
	            	// A dot after the first character marks a fully qualified name, which must
	            	// match exactly. A simple name like HomeActivity becomes the suffix
	            	// .HomeActivity instead, so x.HomeActivity matches while x.MyHomeActivity does
	            	// not.
	            	if (cls.lastIndexOf(".") > 0) {
	            		bForceSimpleName = false;
	            	}
	            	String subCls = "." + cls;
	            	int length = as.length;
	            	for (int i = 0; i < length; i++) {
						ActivityInfo info = as[i];
						// a full class name must match exactly, a simple name matches the suffix
						if (!bForceSimpleName && TextUtils.equals(info.name, cls)
								|| bForceSimpleName && info.name.endsWith(subCls)) {
							intent.setComponent(new ComponentName(info.packageName, info.name));
							// The first declared activity that matches wins.
							break;
						}
					}
	            }
	        } catch (NameNotFoundException e) {
	        	Logger.d("Page", "getPackageIntent", e);
	        }
        }

        intent.setAction(mAction);
        intent.setData(mData);
        if (mParams != null) {
        	Iterator it = mParams.iterator();
			while (it.hasNext()) {
				Param ele = (Param) it.next();
				// Only boolean and int are told apart; a Param of any other type is added as a
				// string extra.
				if (ele.isBoolean()) {
					intent.putExtra(ele.getKey(), (Boolean)ele.getValue());
				} else if (ele.isInt()) {
					intent.putExtra(ele.getKey(), (Integer)ele.getValue());
				} else {
					intent.putExtra(ele.getKey(), (String)ele.getValue());
				}
			}
        }
        return intent;
    }
}
