/*
 * Empty marker type; code reading a status checks for XunleiHttpResponseImp.
 */
package com.common.network;

public interface XunleiHttpResponse {
}
