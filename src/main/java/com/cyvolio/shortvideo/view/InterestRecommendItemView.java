package com.cyvolio.shortvideo.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.shortvideo.api.user.GuideAfterFollowResponse;
import com.cyvolio.shortvideo.api.user.RecommendFollowResponse;

/**
 * A group of the interest recommendation list: its title and description, the head pictures of
 * its first users, and a box that picks the whole group (the item's isSelected) for following.
 * A tap anywhere on the row flips the box.
 */
public class InterestRecommendItemView extends LinearLayout {

    private static final int MAX_AVATARS = 4;

    private final TextView titleView;
    private final TextView descView;
    private final LinearLayout avatarRow;
    private final CheckBox checkBox;
    private RecommendFollowResponse.RecommendFollowList item;

    public InterestRecommendItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(12);
        setPadding(padding, padding, padding, padding);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        texts.addView(titleView);
        descView = new TextView(context);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        texts.addView(descView);
        avatarRow = new LinearLayout(context);
        avatarRow.setOrientation(HORIZONTAL);
        LayoutParams rowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rowParams.topMargin = dp(6);
        texts.addView(avatarRow, rowParams);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        checkBox = new CheckBox(context);
        checkBox.setClickable(false);
        addView(checkBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null) {
                    item.isSelected = !item.isSelected;
                    checkBox.setChecked(item.isSelected);
                }
            }
        });
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void bindData(RecommendFollowResponse.RecommendFollowList item, int position) {
        this.item = item;
        titleView.setText(item.title);
        descView.setText(item.description);
        checkBox.setChecked(item.isSelected);
        avatarRow.removeAllViews();
        if (item.pubList != null) {
            int size = dp(32);
            for (int i = 0; i < item.pubList.size() && i < MAX_AVATARS; i++) {
                GuideAfterFollowResponse.ShouleiUser user = item.pubList.get(i);
                AvatarView avatar = new AvatarView(getContext());
                avatar.setAvatar(user.iconUrl);
                LayoutParams params = new LayoutParams(size, size);
                params.rightMargin = dp(4);
                avatarRow.addView(avatar, params);
            }
        }
    }
}
