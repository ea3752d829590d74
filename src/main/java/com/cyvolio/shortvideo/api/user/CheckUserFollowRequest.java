/*
 * Asks file.user.relation.simpleList, with a ticket, about the follow state of a list of users,
 * answered per user by CheckUserFollowResponse.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.ShortVideoRequestBase;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;

import java.util.List;

@RestMethodUrl("file.user.relation.simpleList")
@NeedTicket
public class CheckUserFollowRequest extends ShortVideoRequestBase<CheckUserFollowResponse> {

    @RequiredParam("userIds")
    private String userIds;

    /**
     * Joins the ids with commas: for [12, 34, 56] the loop builds "12,34,56," and deleteCharAt
     * drops the trailing comma to give "12,34,56". With a null or empty list nothing is built and
     * userIds stays null.
     */
    public CheckUserFollowRequest(List<Long> userIds) {
        if (userIds != null && userIds.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (long userId : userIds) {
                sb.append(userId).append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            this.userIds = sb.toString();
        }
    }
}
