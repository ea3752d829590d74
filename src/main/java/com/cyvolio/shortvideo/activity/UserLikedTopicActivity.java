/*
 * Shows a titled screen that lists the topics a user has liked, hosting one fragment and keeping a
 * running count in the title. start packs the user id and the starting count into the intent.
 * onCreate reads them back, sets the title and, on a fresh launch only, adds the fragment. The
 * fragment reports back through the LikeCountListener callbacks, which either replace topicCount
 * or step it by one, and then rebuild the title.
 */
package com.cyvolio.shortvideo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.fragment.UserLikedTopicFragment;
import com.cyvolio.shortvideo.utils.LikeCountListener;
import com.cyvolio.shortvideo.video.VideoListCategory;

public class UserLikedTopicActivity extends BaseActivity implements LikeCountListener {

	/**
	 * Count shown in the title; seeded from the intent, then replaced by onCountChanged or moved
	 * by one in onLikeChanged.
	 */
	private long topicCount;
	private long userId;

	@Override
	public void onCountChanged(int count){
		topicCount = count;
		String baseTitle = this.getResources().getString(R.string.user_topic_text);
		// The suffix is added only for a positive count, so 0 shows the bare title; a count of 5
		// gives the title followed by "  (5)".
		if(count>0){
			baseTitle += "  (" + count + ")";
		}
		setTitle(baseTitle);
	}


	@Override
	public void onLikeChanged(boolean isLike) {
		String baseTitle = this.getResources().getString(R.string.user_topic_text);
		if(isLike){
			// Steps the stored count by one rather than reloading it; for example 3 and an unlike
			// gives 2, and the title then shows "  (2)".
			topicCount++;
		}else{
			topicCount--;
		}
		if(topicCount>0){
			baseTitle += "  (" + topicCount + ")";
		}
		setTitle(baseTitle);
	}

	public static void start(Context context, long userId,long topicCount) {
        Intent intent = new Intent(context, UserLikedTopicActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("topic_count", topicCount);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
    	return R.layout.activity_single_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Intent intent = getIntent();
    	topicCount = intent.getLongExtra("topic_count",0);
    	userId = intent.getLongExtra("userId",0);
    	updateTitle();
    	// The fragment is added only when there is no saved state, because after recreation the
    	// fragment manager restores the earlier one and a second copy would be stacked.
    	if (savedInstanceState == null) {
    		showTopicFragment();
    	}
    }
    
    private void updateTitle(){
    	String baseTitle = this.getResources().getString(R.string.user_topic_text);
		if(topicCount>0){
			baseTitle += "  (" + topicCount + ")";
		}
		setTitle(baseTitle);
    }
    
    private void showTopicFragment(){
    	 Bundle arguments = new Bundle();
         arguments.putLong("userId", userId);
         // The category is passed as an enum ordinal, so the fragment must decode it against the
         // same VideoListCategory order.
         arguments.putInt("category", VideoListCategory.Own.ordinal());

         UserLikedTopicFragment topicFragment = new UserLikedTopicFragment();
         topicFragment.setArguments(arguments);

         getSupportFragmentManager()
                 .beginTransaction()
                 .replace(R.id.container, topicFragment)
                 .commit();
    }



}
