package cn.sybedor.android.account;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sybedor.android.R;

/**
 * The pages of the tour: each shows its guide image, title and text, and a counter that stays
 * hidden until the page's figure is counted up. The page views' counters are handed to the tour
 * screen; the first page's count starts once the figures are known.
 */
class GuidePagerAdapter extends PagerAdapter {

    private final TourActivity activity;

    GuidePagerAdapter(TourActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return TourActivity.guideImages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(container.getContext())
                .inflate(R.layout.item_tour_guide, container, false);
        ((ImageView) page.findViewById(R.id.guide_image))
                .setImageResource(TourActivity.guideImages[position]);
        ((TextView) page.findViewById(R.id.guide_title))
                .setText(TourActivity.guideTitles[position]);
        ((TextView) page.findViewById(R.id.guide_desc))
                .setText(TourActivity.guideDescs[position]);
        TextView counter = (TextView) page.findViewById(R.id.guide_counter);
        counter.setVisibility(activity.animated[position] ? View.VISIBLE : View.INVISIBLE);
        if (activity.animated[position]) {
            counter.setText(String.valueOf(activity.targetValues[position]));
        }
        activity.counterViews[position] = counter;
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        if (activity.counterViews[position] != null
                && activity.counterViews[position] == ((View) object).findViewById(R.id.guide_counter)) {
            activity.counterViews[position] = null;
        }
    }
}
