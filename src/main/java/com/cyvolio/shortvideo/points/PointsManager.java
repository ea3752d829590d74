package com.cyvolio.shortvideo.points;

import android.content.Context;

import com.cyvolio.shortvideo.common.account.UserInfo;
import com.cyvolio.shortvideo.common.account.UserSession;

/**
 * The logged-in user's points (gold), as kept in the session.
 */
public class PointsManager {

    private static final PointsManager INSTANCE = new PointsManager();

    public static PointsManager getInstance(Context context) {
        return INSTANCE;
    }

    /** The points balance, 0 while nobody is logged in. */
    public long getPoints() {
        UserInfo user = UserSession.getInstance().getUser();
        return user == null ? 0L : user.getGold();
    }

    /** Sets the balance the server reported. */
    public void updatePoints(long points) {
        UserSession.getInstance().updateGold(points);
    }
}
