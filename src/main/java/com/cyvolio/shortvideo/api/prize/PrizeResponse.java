/*
 * Response body shared by prize/get and prize/firstGet, with the prize name, description, score,
 * type and result.
 */
package com.cyvolio.shortvideo.api.prize;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;

public class PrizeResponse extends YLBaseResponse implements Serializable{
	public String prizeName;
	public String prizeDes;
	public int prizeScore;
	public int prizeType;
	public int result;

}
