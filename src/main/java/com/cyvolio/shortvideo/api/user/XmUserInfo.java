/*
 * A standalone response with its own code, result and description fields, without extending
 * YLBaseResponse. The user fields sit in a nested data object.
 */
package com.cyvolio.shortvideo.api.user;

import java.io.Serializable;

public class XmUserInfo implements Serializable {

	public int code;
	public XmUserInfoData data;
	public String result;
	public String description;
	
	/**
	 * A non-static inner class, so creating one with its constructor needs an enclosing XmUserInfo
	 * instance.
	 */
	public class XmUserInfoData implements Serializable{
		public String miliaoIcon;
		public String miliaoIcon_120;
		public String miliaoNick;
		public long userId;
	}
}
