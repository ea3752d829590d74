/*
 * Response body that adds a key and an upload token, both strings.
 */
package com.cyvolio.shortvideo.api.user;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;

public class GetAvatarTokenResponse extends YLBaseResponse implements Serializable {

	public String key;
	public String uploadToken;

}
