package com.cyvolio.shortvideolib.location;

import com.cyvolio.shortvideolib.location.network.XlpsLocationError;

/**
 * 获取定位结果的回调。<br/>
 * Callback for the result of a location request. <br/>
 */
public interface XlpsLocationListener {

	public void onSuccess(XlpsLocationInfo info);
	
	public void onFail(XlpsLocationError err);
	
	/**
	 * Tells the caller whether more location results exist.
	 */
	public void hasMoreLocation(boolean hasMore);
}
