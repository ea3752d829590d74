/*
 * Carries the account-unbind reply as a single integer result code.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

public class UnBindResponse extends ResponseBase {
    @JsonProperty("result")
    public int result;
}
