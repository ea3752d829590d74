/*
 * Builds a ticket-bearing GET to shoulei.follow.guide_recommend whose reply is
 * RecommendFollowResponse, sending the current user id as a header rather than as a parameter.
 */
package com.cyvolio.shortvideo.api.user;

import android.os.Bundle;

import com.michael.corelib.internet.core.NetWorkException;
import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.ShortVideoRequestBase;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;

@HttpMethod("GET")
@RestMethodUrl("shoulei.follow.guide_recommend")
@NeedTicket
public class InterestRecommendRequest extends ShortVideoRequestBase<RecommendFollowResponse> {

    String currentUserId;

    public InterestRecommendRequest(String UserId){
        this.currentUserId = UserId;
    }

    /**
     * Starts from the headers the base class builds and adds User-Id to them, so the base headers
     * are kept; it relies on super returning a non-null Bundle.
     */
    @Override
    protected Bundle getHeaderParams() throws NetWorkException {
        Bundle bundle = super.getHeaderParams();
        bundle.putString("User-Id", currentUserId);
        return bundle;
    }
}
