/*
 * Exposes the SDK version: a fixed prefix joined with the native library's version.
 */
package com.cyvolio.xlmediasdk;

import com.cyvolio.xlmediasdk.media.xmobject.XMNative;

public class SdkVersion {
	public static final String VERSION = "1.3" + XMNative.getSDKVersion();
}
