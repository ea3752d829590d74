/*
 * Response body for prize/log, holding the requested slice of PrizeLog entries in data.
 */
package com.cyvolio.shortvideo.api.prize;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;
import java.util.List;

public class PrizeLogListResponse extends YLBaseResponse implements Serializable{
	public List<PrizeLog> data;
}
