/*
 * Renders one list row, for items of type 3, that holds two ranking sections, each with up to
 * three user avatars and a blurred background made from its first avatar. The row's own values
 * come from a SimpleListItem, while the avatars come from two user lists that setStarUsers stores
 * in the adapter. After storing them, setStarUsers fires a payload event through the delegate
 * callback so the host can rebind the row. Tapping the top section opens UserTopActivity. Tapping
 * the star section opens LocationVideoActivity with the city name, area code and rank type that
 * the holder captured at bind time.
 */
package com.cyvolio.shortvideo.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.cyvolio.shortvideo.activity.LocationVideoActivity;
import com.cyvolio.shortvideo.activity.UserTopActivity;
import com.cyvolio.shortvideo.adapter.delegate.AdapterDelegate;
import com.cyvolio.shortvideo.common.utils.ViewUtils;
import com.cyvolio.shortvideo.share.ListItem;
import com.cyvolio.shortvideo.share.SimpleListItem;
import com.cyvolio.shortvideo.user.UserInfo;
import com.cyvolio.shortvideo.view.BlurPostprocessor;

import java.util.List;

public class DiscoveryStarAdapter extends AdapterDelegate<List<ListItem>> {

    /**
     * Users for the star section, matched to avatar slots by list index; only indices 0 to 2 reach
     * a view. When the list is null, the bind step sets no star avatars.
     */
    private List<UserInfo> starUsers;
    private List<UserInfo> topUsers;

    private Activity activity;

    public DiscoveryStarAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Yields the item only when the list is non-null, the index is in range and the item is a
     * SimpleListItem; otherwise it yields null. Both isForViewType and onBindViewHolder rely on
     * this, so an out-of-range or wrong-typed item is neither claimed nor bound.
     */
    private SimpleListItem getStarItem(List<ListItem> items, int position) {
        ListItem result = null;
        int size = items == null ? 0 : items.size();
        if (size > 0 && position >= 0 && position < size) {
            ListItem item = items.get(position);
            if (item != null && item instanceof SimpleListItem) {
                result = (SimpleListItem) item;
            }
        }
        return (SimpleListItem) result;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_discovery_star, parent, false);
        return new StarViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(List<ListItem> items, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        // A missing item or holder ends the bind without touching any view.
        SimpleListItem item = getStarItem(items, position);
        if (item == null || holder == null) {
            return;
        }

        // The cast holds because this delegate's createViewHolder is what builds holders for the
        // row type it claims.
        StarViewHolder svh = (StarViewHolder) holder;
        // These copies are kept on the holder because onClick runs later and needs them to start
        // LocationVideoActivity: title becomes cityName, subtitle becomes areaCode and count
        // becomes rankType.
        svh.cityName = item.getTitle();
        svh.areaCode = item.getSubtitle();
        svh.rankType = item.getCount();

        // Each user is handed to the slot at its index; setStarAvatar ignores indices above 2 and
        // null users.
        int starSize = starUsers == null ? 0 : starUsers.size();
        if (starSize > 0) {
            for (int i = 0; i < starSize; i++) {
                UserInfo user = starUsers.get(i);
                svh.setStarAvatar(i, user);
            }
        }

        int topSize = topUsers == null ? 0 : topUsers.size();
        if (topSize > 0) {
            for (int i = 0; i < topSize; i++) {
                UserInfo user = topUsers.get(i);
                svh.setTopAvatar(i, user);
            }
        }

        // A count of 1 picks the city-rank title; any other count, for example 2, picks the
        // school-rank title.
        svh.titleView.setText(item.getCount() == 1 ?
                R.string.user_city_rank : R.string.user_school_rank);
    }

    /**
     * Stores both list references as given, then fires "payload_user_star" so the host can trigger
     * a rebind that draws the new avatars. With no callback set, the new avatars only appear on
     * the next ordinary bind.
     */
    public void setStarUsers(List<UserInfo> starUsers, List<UserInfo> topUsers) {
        this.starUsers = starUsers;
        this.topUsers = topUsers;

        if (callback != null) {
            callback.onDelegateEvent(this, "payload_user_star");
        }
    }

    @Override
    protected boolean isForViewType(List<ListItem> items, int position) {
        ListItem item = getStarItem(items, position);
        // Only SimpleListItems whose item type is 3 belong to this delegate.
        return item != null && (item.getItemType() == 3);
    }

    /**
     * Caches the row's views once per holder and acts as the click listener for both rank
     * sections.
     */
    private class StarViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View topRankView;
        View starRankView;

        SimpleDraweeView topBackground;
        SimpleDraweeView starBackground;

        SimpleDraweeView topAvatar1;
        SimpleDraweeView topAvatar2;
        SimpleDraweeView topAvatar3;
        SimpleDraweeView starAvatar1;
        SimpleDraweeView starAvatar2;
        SimpleDraweeView starAvatar3;

        TextView titleView;

        /**
         * Filled on every bind and read in onClick, so a tap always uses the values of the
         * holder's latest bind.
         */
        String cityName;
        String areaCode;
        int rankType;

        public StarViewHolder(View itemView) {
            super(itemView);
            topRankView = ViewUtils.findChildView(itemView, R.id.user_top_rank);
            starRankView = ViewUtils.findChildView(itemView, R.id.user_star_rank);

            topBackground = (SimpleDraweeView) ViewUtils.findChildView(itemView, R.id.bg_user_top);
            starBackground = (SimpleDraweeView) ViewUtils.findChildView(itemView, R.id.bg_user_star);

            titleView = (TextView) ViewUtils.findChildView(itemView, R.id.title_user_star);

            topAvatar1 = (SimpleDraweeView) ViewUtils.findChildView(itemView, R.id.user_top1);
            topAvatar2 = (SimpleDraweeView) ViewUtils.findChildView(itemView, R.id.user_top2);
            topAvatar3 = (SimpleDraweeView) ViewUtils.findChildView(itemView, R.id.user_top3);
            starAvatar1 = (SimpleDraweeView) ViewUtils.findChildView(itemView, R.id.user_star1);
            starAvatar2 = (SimpleDraweeView) ViewUtils.findChildView(itemView, R.id.user_star2);
            starAvatar3 = (SimpleDraweeView) ViewUtils.findChildView(itemView, R.id.user_star3);

            topRankView.setOnClickListener(this);
            starRankView.setOnClickListener(this);
        }

        /**
         * Maps positions 0, 1 and 2 to the three top avatar views; any other position or a null
         * user leaves the views unchanged.
         */
        public void setTopAvatar(int position, UserInfo user) {
            SimpleDraweeView iconView = null;
            switch (position) {
                case 0: {
                    iconView = topAvatar1;
                    break;
                }
                case 1: {
                    iconView = topAvatar2;
                    break;
                }
                case 2: {
                    iconView = topAvatar3;
                    break;
                }
            }
            if (iconView == null || user == null) {
                return;
            }

            iconView.setImageURI(user.avatarUrl);
            // the first avatar is also shown blurred as the section background
            if (position == 0) {
                // The blur is applied as a Fresco postprocessor built from the avatar URL. Passing
                // the background's current controller as the old controller lets the builder reuse
                // it instead of starting from a fresh one.
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(user.avatarUrl))
                        .setPostprocessor(new BlurPostprocessor(user.avatarUrl))
                        .build();
                PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request).setOldController(topBackground.getController()).build();
                topBackground.setController(controller);
            }
        }

        /**
         * Mirrors setTopAvatar for the star section: positions 0 to 2 pick a star avatar view, and
         * position 0 also drives starBackground.
         */
        public void setStarAvatar(int position, UserInfo user) {
            SimpleDraweeView iconView = null;
            switch (position) {
                case 0: {
                    iconView = starAvatar1;
                    break;
                }
                case 1: {
                    iconView = starAvatar2;
                    break;
                }
                case 2: {
                    iconView = starAvatar3;
                    break;
                }
            }
            if (iconView == null || user == null) {
                return;
            }

            iconView.setImageURI(user.avatarUrl);
            // the first avatar is also shown blurred as the section background
            if (position == 0) {
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(user.avatarUrl))
                        .setPostprocessor(new BlurPostprocessor(user.avatarUrl))
                        .build();
                PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request).setOldController(starBackground.getController()).build();
                starBackground.setController(controller);
            }
        }

        /**
         * Both targets receive "discovery" as the source tag; the star target also receives the
         * values stored at the holder's last bind.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.user_top_rank: {
                    UserTopActivity.start(activity, "discovery");
                    break;
                }
                case R.id.user_star_rank: {
                    LocationVideoActivity.start(activity, cityName, areaCode, rankType, "discovery");
                    break;
                }
            }
        }

    }

}
