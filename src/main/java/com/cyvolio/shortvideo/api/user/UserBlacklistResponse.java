package com.cyvolio.shortvideo.api.user;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;
import java.util.List;

public class UserBlacklistResponse extends YLBaseResponse implements Serializable {

    public List<BlacklistResp> blackList;

    public int total;

    public long userId;

    public boolean hasMore;

    /**
     * One blocked user. blackListUserId identifies that user, and blackListTime is a raw long with
     * no unit conversion applied.
     */
    public static class BlacklistResp implements Serializable {

        public String portrait;

        public long blackListUserId;

        public long blackListTime;

        public String nickName;
    }
}
