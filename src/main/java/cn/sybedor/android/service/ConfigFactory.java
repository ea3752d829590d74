package cn.sybedor.android.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.sybedor.android.log.Logger2;

public final class ConfigFactory {
	
	private static volatile Config sInstance = null;
	
	/**
	 * Reads the class name from KSC_MID_CONFIG meta-data and falls back to
	 * cn.sybedor.android.MidConfig. The class needs a public constructor taking a Context. Any
	 * failure uses DefaultConfig instead.
	 */
	private static Config loadConfig(Context context) {
		String className = null;
		Config result = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			className = appInfo.metaData.getString("KSC_MID_CONFIG");
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(className)) {
			Logger2.info("ConfigFactory", "Not define KSC_MID_CONFIG meta-data in AndroidManifest.xml");
			className = "cn.sybedor.android.MidConfig";
		}
		try {
			Class<?> clazz = Class.forName(className);
			result = (Config)clazz
					.getConstructor(new Class[]{Context.class})
					.newInstance(new Object[]{context});
		} catch (Throwable e) {
			Logger2.warn("ConfigFactory", "Failed load cofig from " + className, e);
			result = new DefaultConfig(context);
		}
		return result;
	}
	
	/**
	 * Double-checked locking on a volatile field. Only the first caller's context is used.
	 */
	public static Config getConfig(Context context) {
		if (sInstance == null) {
			synchronized (ConfigFactory.class) {
				if (sInstance == null) {
					sInstance = loadConfig(context);
				}
			}
		}
		return sInstance;
	}

}
