/*
 * Holds the error code that adp.addStat returns under the "result" key.
 */
package com.cyvolio.shortvideo.api.adp;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

public class AdpAddStatResponse  extends ResponseBase {
    /**
     * 错误码
     */
    @JsonProperty("result")
    public int result;
}
