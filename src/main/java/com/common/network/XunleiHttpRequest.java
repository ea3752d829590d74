/*
 * Declares a request that connects and returns a typed response, plus request-type and method
 * constants.
 */
package com.common.network;

public interface XunleiHttpRequest<T extends XunleiHttpResponse> {
	
	public static final int REQUEST_TYPE_STRING = 0;
	public static final int REQUEST_TYPE_IMAGE = 1;
	public static final int METHOD_POST = 1;
	public static final int METHOD_GET = 0;

	public T performConnect() ;

}
