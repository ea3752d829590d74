/*
 * Response body that adds only avatarUrl to the base response.
 */
package com.cyvolio.shortvideo.api.user;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;

public class CommitAvatarResponse extends YLBaseResponse implements Serializable {

	public String avatarUrl;

}
