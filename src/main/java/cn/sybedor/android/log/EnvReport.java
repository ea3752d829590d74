/*
 * Builds an "env" report whose payload holds device model, screen size, SDK version and operator
 * info, each looked up through AppInfoUtils with the stored Context whenever getValue is called.
 */
package cn.sybedor.android.log;

import android.content.Context;

import cn.sybedor.android.utils.AppInfoKey;
import cn.sybedor.android.utils.AppInfoUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EnvReport extends BaseReport {
	private static final String KEY_DEVICE_MODEL = "model";
	private static final String KEY_FRAMEWORK_VER = "sysver";
	private static final String KEY_SCREEN_SIZE = "resolution";
	private static final String KEY_OPERATORS = "operators";
	private static final String NAME_DEFAULT = "default";
	
	/**
	 * Kept so getValue can query device info when the payload is built, not at construction.
	 */
	private final Context mContext;
	
	/**
	 * Name is always "default"; only the uid comes from the caller.
	 */
	protected EnvReport(Context context, String uid) {
		super("env");
		mContext = context;
		setBasicAttr(uid, NAME_DEFAULT);
	}

	@Override
	protected int getSendFlag() {
		return 1;
	}

	@Override
	protected JSONObject getValue() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put(KEY_DEVICE_MODEL,
				AppInfoUtils.getInfo(mContext, AppInfoKey.DEVICE_MODEL));
		obj.put(KEY_SCREEN_SIZE,
				AppInfoUtils.getInfo(mContext, AppInfoKey.SCREEN_SIZE));
		obj.put(KEY_FRAMEWORK_VER,
				AppInfoUtils.getInfo(mContext, AppInfoKey.SDK_VERSION));
		obj.put(KEY_OPERATORS,
				AppInfoUtils.getInfo(mContext, AppInfoKey.OPERATORS));
		return obj;
	}

}
