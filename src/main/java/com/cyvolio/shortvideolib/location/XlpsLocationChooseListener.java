/*
 * Implementers receive the chosen place as one XlpsLocationInfo with city, universities and GPS.
 */
package com.cyvolio.shortvideolib.location;

/**
 * 在终端用户主动选择地址时调用<br/>
 * SDK用此接口告知app client用户选择的地址<br/>
 */
public interface XlpsLocationChooseListener {

	public void onChooseLocation(XlpsLocationInfo info);
}
