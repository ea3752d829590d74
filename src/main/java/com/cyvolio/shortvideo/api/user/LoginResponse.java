/*
 * Result of a login, with the user's id, name, sex, avatar URL, secret key, bound mobile, new-user
 * and other-account flags and a value under the key t.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

public class LoginResponse extends ResponseBase {

    @JsonProperty("userId")
    public long userId;

    @JsonProperty("userName")
    public String userName;

    @JsonProperty("sex")
    public String sex;

    @JsonProperty("headIconUrl")
    public String headIconUrl;

    @JsonProperty("userSecretKey")
    public String userSecretKey;

    @JsonProperty("bindMobile")
    public String bindMobile;

    @JsonProperty("isNewUser")
    public boolean isNewUser;

    @JsonProperty("existAccountExceptMobile")
    public boolean existAccountExceptMobile;

    @JsonProperty("t")
    public String t;

    public int errCode;
    public String loginType;

}
