/*
 * Header strip that shows up to four user avatars from a list and opens the follow screen for the
 * logged-in user when tapped. The layout is inflated into the view itself, and init looks up the
 * four AvatarViews once. setUserList then shows one avatar per list entry and hides the rest.
 */
package com.cyvolio.shortvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.activity.UserFollowActivity;
import com.cyvolio.shortvideo.report.ApiReporter;
import com.cyvolio.shortvideo.report.event.FollowClickRequest;
import com.cyvolio.shortvideo.user.UserInfo;
import com.cyvolio.shortvideo.user.UserManager;
import com.cyvolio.shortvideo.video.VideoListCategory;

import java.util.List;

public class FollowUserHeader extends FrameLayout {

  private AvatarView avatarOne;
  private AvatarView avatarTwo;
  private AvatarView avatarThree;
  private AvatarView avatarFour;
    private Context context;

  public FollowUserHeader(Context context) {
    this(context, null);
  }

  public FollowUserHeader(Context context, AttributeSet attrs) {
    super(context, attrs);
      this.context = context;
    init();
  }

  public FollowUserHeader(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
      this.context = context;
    init();
  }

  private void init() {
    LayoutInflater.from(getContext()).inflate(R.layout.layout_follow_user_header, this);
    avatarOne = (AvatarView) findViewById(R.id.avatar1);
    avatarTwo = (AvatarView) findViewById(R.id.avatar2);
    avatarThree = (AvatarView) findViewById(R.id.avatar3);
    avatarFour = (AvatarView) findViewById(R.id.avatar4);
    // The whole header is the click target. Every click sends a FollowClickRequest report, but the
    // follow screen opens only when a user is logged in. It opens with the current user id, the
    // user info's follow target id and the category Own.
    this.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        UserManager um = UserManager.getInstance(context);
        if (um.isLogin()) {
          long uid = um.getUserId();
          long touid = um.getUserInfo().getFollowTargetId();
          UserFollowActivity.start(getContext(), uid, touid, VideoListCategory.Own);
        }
        FollowClickRequest r = new FollowClickRequest();
        ApiReporter.report(context.getApplicationContext(), r);
      }
    });
  }

  /**
   * A null user hides the slot with GONE, so it takes no space. A present user makes the slot
   * visible again, which matters when the header is rebound with a longer list.
   */
  private void bindAvatar(AvatarView view, UserInfo user) {
    if (user != null) {
      view.setVisibility(VISIBLE);
      view.setAvatar(user.avatarUrl);
      view.setUserType(user.userType);
    } else {
      view.setVisibility(GONE);
    }
  }

  /**
   * A null list counts as empty and hides all four slots. Slots fill in list order, with avatarOne
   * taking entry 0, and entries past the fourth are ignored. With three users, avatarFour is
   * hidden and the other three are shown.
   */
  public void setUserList(List<UserInfo> userList) {
    int size = 0;
    if (userList != null) {
      size = userList.size();
    }
    UserInfo userInfo = null;
    // Each size check guards its get, so userList is read only when it is non-null and long
    // enough.
    userInfo = (size >= 4) ? userList.get(3) : null;
    bindAvatar(avatarFour, userInfo);
    userInfo = (size >= 3) ? userList.get(2) : null;
    bindAvatar(avatarThree, userInfo);
    userInfo = (size >= 2) ? userList.get(1) : null;
    bindAvatar(avatarTwo, userInfo);
    userInfo = (size >= 1) ? userList.get(0) : null;
    bindAvatar(avatarOne, userInfo);
  }
}
