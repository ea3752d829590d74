/*
 * Reply of user.bindAccount, carrying whether the bind succeeded plus the name, avatar URL and sex
 * mapped from the JSON.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

public class BindThirdPartyResponse extends ResponseBase {

    public int resultCode;

    @JsonProperty("bindResult")
    public boolean bindResult;

    @JsonProperty("userName")
    public String userName;

    @JsonProperty("headIconUrl")
    public String headIconUrl;

    @JsonProperty("sex")
    public String sex;

}
