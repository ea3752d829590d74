/*
 * Response body that holds the returned UserSetting entries as an array.
 */
package com.cyvolio.shortvideo.api.user;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;

public class GetUserSettingResponse extends YLBaseResponse implements Serializable {

	public UserSetting[] settings;

}
