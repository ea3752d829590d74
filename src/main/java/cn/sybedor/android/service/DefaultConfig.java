/*
 * Config used when the configured class cannot be loaded: it builds a SybedorOAuthSession from
 * fixed consumer values with AccessType.SYBEDOR and uses cn.sybedor.android as the action prefix.
 */
package cn.sybedor.android.service;

import android.content.Context;
import android.os.Environment;

import cn.sybedor.android.sdk.oauth.AccessType;
import cn.sybedor.android.sdk.oauth.SybedorOAuthSession;
import cn.sybedor.android.sdk.oauth.OAuthSession;

import java.io.File;

class DefaultConfig extends Config {
	private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
	
	DefaultConfig(Context context) {
		super(context);
	}

	@Override
	public OAuthSession generateEmptySession() {
		// Each call builds a new session object.
		return new SybedorOAuthSession(mContext, CONSUMER_KEY, CONSUMER_SECRET, AccessType.SYBEDOR);
	}


	@Override
	public String getActionPrefix() {
		// So getAction("SYNC") returns cn.sybedor.android.SYNC.
		return "cn.sybedor.android";
	}
	
	@Override
	public String getLocalFileRoot() {
		// Keeps files in a "Sybedor" folder under external storage.
		return new File(Environment.getExternalStorageDirectory(), "Sybedor").getPath();
	}
}
