/*
 * Maps the profile-update reply; RESULT_OK names the result value 0, so callers can test for
 * success against a constant.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

public class UpdateUserInfoResponse extends ResponseBase {
    public static final int RESULT_OK = 0;

    @JsonProperty("result")
    public int result;
}
