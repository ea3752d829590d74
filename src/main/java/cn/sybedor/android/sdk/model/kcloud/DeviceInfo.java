/*
 * Collects identifiers of the current handset and writes them out as one flat JSON object.
 * getDeviceInfo reads six values through AppInfoUtils and passes them to the public constructor.
 * The package-private constructor rebuilds the same fields from a parsed map, using the same keys
 * that createJsonObject writes, so the data survives a round trip through JSON. No field changes
 * after construction.
 */
package cn.sybedor.android.sdk.model.kcloud;

import android.content.Context;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.sdk.model.AbsKscData;
import cn.sybedor.android.utils.AppInfoKey;
import cn.sybedor.android.utils.AppInfoUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo extends AbsKscData {

	private static final String LOG_TAG = "DeviceInfo";

	private final String mDeviceId;
    private final String mDevice;
    private final String mImei;
    private final String mImsi;
    private final String mPhoneNumber;
    private final String mPlatform;

	/**
	 * Each field is read with asString under the key that createJsonObject writes for it, e.g.
	 * "phone_number" for mPhoneNumber.
	 */
	DeviceInfo(Map map) {
		mDeviceId = asString(map, "device_id");
		mDevice = asString(map, "device");
		mImei = asString(map, "imei");
		mImsi = asString(map, "imsi");
		mPhoneNumber = asString(map, "phone_number");
		mPlatform = asString(map, "platform");
	}

    /**
     * The last parameter fills mPlatform; getDeviceInfo passes the SDK version value here.
     */
    public DeviceInfo(String deviceId, String device, String imei, String imsi,
			String phoneNumber, String version) {
		mDeviceId = deviceId;
		mDevice = device;
		mImei = imei;
		mImsi = imsi;
		mPhoneNumber = phoneNumber;
		mPlatform = version;
	}

	public static DeviceInfo getDeviceInfo(Context context) {
		// A null Context fails at once with its own message, before any lookup runs.
		if(context == null){
			throw new NullPointerException("context is null when getDeviceInfo.");
		}
		
		String deviceId = AppInfoUtils.getInfo(context, AppInfoKey.DEVICE_ID);
		String device = AppInfoUtils.getInfo(context, AppInfoKey.DEVICE_MODEL);
		String imei = AppInfoUtils.getInfo(context, AppInfoKey.PHONE_IMEI);
		String imsi = AppInfoUtils.getInfo(context, AppInfoKey.PHONE_IMSI);
		String phoneNumber = AppInfoUtils.getInfo(context, AppInfoKey.PHONE_NUMBER);
		String platform = AppInfoUtils.getInfo(context, AppInfoKey.SDK_VERSION);
		return new DeviceInfo(deviceId, device, imei, imsi, phoneNumber, platform);
	}

	public JSONObject createJsonObject() throws JSONException {
		// A null field leaves no key in the result, because org.json's put removes the mapping for
		// a null value.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("device_id", mDeviceId);
		jsonObject.put("device", mDevice);
		jsonObject.put("imei", mImei);
		jsonObject.put("imsi", mImsi);
		jsonObject.put("phone_number", mPhoneNumber);
		jsonObject.put("platform", mPlatform);
		return jsonObject;
	}

	public String getDevice() {
		return mDevice;
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	public String getImei() {
		return mImei;
	}

	public String getImsi() {
		return mImsi;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public String getPlatform() {
		return mPlatform;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Starting from an empty object means a JSONException from createJsonObject is logged and
		// "{}" is returned instead of the exception.
		JSONObject json = new JSONObject();
		try {
			json = createJsonObject();
		} catch (JSONException e) {
			Logger.e(LOG_TAG, "Unknow exception on Source::toString()", e);
		}
		return json.toString();
	}
}
