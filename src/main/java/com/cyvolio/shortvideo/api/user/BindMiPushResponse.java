/*
 * Reply of mipush.reginfo.bind, holding the integer under the JSON key result.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

public class BindMiPushResponse extends ResponseBase {

    @JsonProperty("result")
    public int result;
}
