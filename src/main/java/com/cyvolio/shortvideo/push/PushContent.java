/*
 * Serializable holder for one push: a message with title and content, per-type extra fields, a
 * mode that PushConstants handlers compare with 1 to choose a notification over opening
 * activities, and a numeric type.
 */
package com.cyvolio.shortvideo.push;

import com.cyvolio.shortvideo.push.xiaomi.PushExtra;
import com.cyvolio.shortvideo.push.xiaomi.XiaomiPushMessage;

import java.io.Serializable;

public class PushContent implements Serializable{

	public PushExtra extra;
	public XiaomiPushMessage message;
	public int mode;
	public int type;
	public PushExtra getExtra() {
		return extra;
	}
	public XiaomiPushMessage getMessage() {
		return message;
	}
	public int getMode() {
		return mode;
	}
	public int getType() {
		return type;
	}
	public void setExtra(PushExtra extra) {
		this.extra = extra;
	}
	public void setMessage(XiaomiPushMessage message) {
		this.message = message;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	
}
