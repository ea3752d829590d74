/*
 * Holds the reply listing the OAuth accounts bound to the current user: a list of account entries,
 * each a bean whose fields take their values from the JSON keys named in their @JsonProperty
 * annotations. GetOAuthAccountListRequest in the user package names this class as its response
 * type, so the parsed reply of user.getOAuthAccountList lands here. Fields are public and also
 * reachable through getters and setters, so code can read or change them either way.
 */
package com.cyvolio.shortvideo.api.login;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

import java.util.List;

public class GetOAuthAccountListResponse extends ResponseBase {

    @JsonProperty("oauthAccountList")
    public List<PassportOAuthAccount> oauthAccountList;

    /**
     * One bound account. Key names and field names match one to one, so adding a field means
     * adding the annotation with the exact JSON key.
     */
    public static class PassportOAuthAccount {

        /**
         * Both IP fields are int and both time fields are long, so a change in the JSON type needs
         * these declarations changed together with their getters and setters.
         */
        @JsonProperty("bindIp")
        public int bindIp;

        @JsonProperty("bindTime")
        public long bindTime;

        @JsonProperty("bindType")
        public int bindType;

        @JsonProperty("gender")
        public String gender;

        @JsonProperty("headIconUrl")
        public String headIconUrl;

        @JsonProperty("nickName")
        public String nickName;

        @JsonProperty("openId")
        public String openId;

        @JsonProperty("type")
        public String type;

        @JsonProperty("updateIp")
        public int updateIp;

        @JsonProperty("updateTime")
        public long updateTime;

        @JsonProperty("userName")
        public String userName;

        @JsonProperty("xlUserId")
        public long xlUserId;

        /**
         * The getters and setters below only return or assign the matching field, with no checks
         * or conversion, so a setter call is the same as writing the public field directly.
         */
        public int getBindIp() {
            return bindIp;
        }
        public long getBindTime() {
            return bindTime;
        }
        public int getBindType() {
            return bindType;
        }
        public String getGender() {
            return gender;
        }
        public String getHeadIconUrl() {
            return headIconUrl;
        }
        public String getNickName() {
            return nickName;
        }
        public String getOpenId() {
            return openId;
        }
        public String getType() {
            return type;
        }
        public int getUpdateIp() {
            return updateIp;
        }
        public long getUpdateTime() {
            return updateTime;
        }
        public String getUserName() {
            return userName;
        }
        public long getXlUserId() {
            return xlUserId;
        }
        public void setBindIp(int bindIp) {
            this.bindIp = bindIp;
        }
        public void setBindTime(long bindTime) {
            this.bindTime = bindTime;
        }
        public void setBindType(int bindType) {
            this.bindType = bindType;
        }
        public void setGender(String gender) {
            this.gender = gender;
        }
        public void setHeadIconUrl(String headIconUrl) {
            this.headIconUrl = headIconUrl;
        }
        public void setNickName(String nickName) {
            this.nickName = nickName;
        }
        public void setOpenId(String openId) {
            this.openId = openId;
        }
        public void setType(String type) {
            this.type = type;
        }
        public void setUpdateIp(int updateIp) {
            this.updateIp = updateIp;
        }
        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }
        public void setUserName(String userName) {
            this.userName = userName;
        }
        public void setXlUserId(long xlUserId) {
            this.xlUserId = xlUserId;
        }
    }
}
