/*
 * Response body for prize/duibaLogin; PrizeManager.duibaLogin returns it only when url is
 * non-empty.
 */
package com.cyvolio.shortvideo.api.prize;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;

public class DuibaLoginResponse extends YLBaseResponse implements Serializable {
    public String url;
}
