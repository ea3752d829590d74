package com.cyvolio.shortvideo.user;

import com.cyvolio.shortvideo.common.account.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    /** The session is one a process, and a test starts as a new process: nobody signed in yet. */
    @Before
    @After
    public void signedOut() {
        UserSession.getInstance().clear();
    }

    @Test
    public void loggedInUserIsAnsweredAndRestoredFromTheStore() {
        UserManager manager = UserManager.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(manager.isLoggedIn());
        assertEquals(0L, manager.getUserId());

        com.cyvolio.shortvideo.common.account.UserInfo login = new com.cyvolio.shortvideo.common.account.UserInfo();
        login.setUid(42L);
        login.setUserName("Ann");
        login.setHeadIconUrl("http://img/small");
        login.setHeadIcon600Url("http://img/big");
        login.setFansCount(7L);
        login.setPhoneNum("13800000000");
        UserSession.getInstance().login(login);

        assertTrue(manager.isLogin());
        assertEquals(42L, manager.getUid());
        assertTrue(manager.isPhoneBound());
        UserInfo info = manager.getCurrentUser();
        assertEquals("Ann", info.userName);
        assertEquals("http://img/big", info.getIconUrl());
        assertEquals(7L, info.getFansCount());
        assertEquals(42L, info.getFollowTargetId());

        UserSession.getInstance().restore();
        assertEquals(42L, manager.getUserId());
        assertEquals("Ann", manager.getUserInfo().userName);
    }

    @Test
    public void loggedOutUserHasAnEmptyProfile() {
        UserInfo info = UserManager.getInstance().getCurrentUser();
        assertEquals(0L, info.userId);
        assertNull(info.userName);
        assertFalse(UserManager.getInstance().isPhoneBound());
    }
}
