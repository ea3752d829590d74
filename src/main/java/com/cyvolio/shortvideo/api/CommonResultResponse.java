/*
 * Base API response extended with a single serializable integer result field.
 */
package com.cyvolio.shortvideo.api;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;

/**
 * 通用返回值
 */
public class CommonResultResponse extends YLBaseResponse implements Serializable {

	public int result;
}
