/*
 * Shows a two-page guide pager with dot indicators and three buttons that open normal
 * registration, quick registration or login for a result. When a child returns RESULT_OK with a
 * non-empty "account", this screen finishes with that account as its own result. Selecting a page
 * runs a count-up animation on that page's counter, once per page, using counterViews and
 * targetValues. Nothing in this class writes those two arrays. Setup also starts loading config
 * and ads through ConfigLoader.
 */
package cn.sybedor.android.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sybedor.android.R;
import cn.sybedor.android.app.BaseActivity;
import cn.sybedor.android.util.ConfigLoader;
import cn.sybedor.android.widget.FixViewPager;

/**
 * 用户注册的引导页面
 * 
 */
public class TourActivity extends BaseActivity implements OnPageChangeListener {

	private static final int REQ_QUICK_REGISTER = 0;
	private static final int REQ_NORMAL_REGISTER = 1;
	private static final int REQ_LOGIN = 2;

	/**
	 * guideImages, guideTitles and guideDescs are parallel arrays indexed by page. The length of
	 * guideImages sets the number of indicator dots.
	 */
	static final int[] guideImages = new int[] { R.drawable.tour_guide_1,
			R.drawable.tour_guide_2 };

	static final int[] guideTitles = new int[] { R.string.guide_photo_title,
			R.string.guide_contact_title };

	static final int[] guideDescs = new int[] { R.string.guide_photo_desc,
			R.string.guide_contact_desc };

	long timestamp;
	private FixViewPager pager;
	private ViewGroup indicatorLayout;

	final void animateCounter(int index) {
		// A null counter or an already animated page does nothing. The counter must still be
		// INVISIBLE for the animation to start.
		TextView counter = counterViews[index];
		if (counter == null)
			return;
		// Pins the width to its current value, so changing digit counts do not resize the view.
		counter.setWidth(counter.getWidth());
		if (animated[index] || counter.getVisibility() != View.INVISIBLE) {
			return;
		}
		animated[index] = true;
		int target = targetValues[index];
		// For a target of 1000, delta is 20, so the texts "0", "20" … "980" go out 10 ms apart and
		// "1000" lands at 500 ms. Below 50, delta is 0, so only the target is posted, with no
		// delay.
		int delta = target / 50;
		for (int i = 0; i <= target; i += delta) {
			boolean isLast = false;
			if (i + delta >= target || delta == 0) {
				isLast = true;
				i = target;
			}
			String text = String.valueOf(i);
			handler.postDelayed(
					new IndicatorCounterTask(this, counter, text),
					delta == 0 ? 0 : i / delta * 10);
			if (isLast)
				break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int selIndex) {
		// Assumes every indicator child is one of the ImageViews added in initPager.
		for (int i = 0, n = indicatorLayout.getChildCount(); i < n; i++) {
			ImageView image = (ImageView) indicatorLayout.getChildAt(i);
			if (selIndex == i) {
				image.setImageResource(R.drawable.tour_index_current);
			} else {
				image.setImageResource(R.drawable.tour_index_normal);
			}
		}
		animateCounter(selIndex);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private void initPager() {
		pager = (FixViewPager) findViewById(R.id.paged_view);
		pager.setOnPageChangeListener(this);
		pager.setAdapter(new GuidePagerAdapter(this));
		indicatorLayout = (ViewGroup) findViewById(R.id.paged_indicator);
		int pagePadding = getResources().getDimensionPixelSize(
				R.dimen.padding_little_small);
		// Adds one dot per guide image and marks the first as current. With one page or fewer, the
		// row is hidden.
		for (int i = 0; i < guideImages.length; i++) {
			ImageView image = new ImageView(this);
			if (i == 0) {
				image.setImageResource(R.drawable.tour_index_current);
			} else {
				image.setImageResource(R.drawable.tour_index_normal);
			}
			indicatorLayout.addView(image);
			image.setPadding(pagePadding, 0, pagePadding, 0);
		}
		if (guideImages.length <= 1) {
			indicatorLayout.setVisibility(View.GONE);
		}
		setupOnClick(R.id.btn_normal_register);
		setupOnClick(R.id.btn_quick_register);
		setupOnClick(R.id.btn_login);
		//
		// 数据加载
		//
		fetchConfig();
		// Zero animation resources turn off the transition animation for this screen.
		overridePendingTransition(0, 0);
	}

	private void fetchConfig() {
		ConfigLoader.loadConfig(this, 0L, new ConfigCallback(this));
		ConfigLoader.loadAd(this, new AdCallback(this));
	}

	@Override
	protected int getContainerViewId() {
		return R.layout.activity_tour;
	}

	/**
	 * Sized for the two pages and indexed by page position in animateCounter.
	 */
	int[] targetValues = new int[2];
	TextView[] counterViews = new TextView[2];
	boolean firstRun = true;
	boolean[] animated = { false, false };

	Handler handler = new Handler();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String account = null;
		switch (requestCode) {
		case REQ_QUICK_REGISTER:
		case REQ_NORMAL_REGISTER:
		case REQ_LOGIN:
			// Canceled results, non-OK codes and empty accounts leave the tour open. A password
			// skip inside quick registration still comes back as RESULT_OK, so the tour closes.
			if (resultCode == Activity.RESULT_CANCELED)
				break;
			account = data == null ? null : data
					.getStringExtra("account");
			if (resultCode != RESULT_OK || TextUtils.isEmpty(account))
				break;
			Intent intent = new Intent();
			intent.putExtra("account", account);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	@Override
	protected void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_normal_register:
			startActivityForResult(new Intent(this,
					NormalRegisterActivity.class), REQ_NORMAL_REGISTER);
			break;
		case R.id.btn_quick_register:
			startActivityForResult(new Intent(this,
					QuickRegisterActivity.class), REQ_QUICK_REGISTER);
			break;
		case R.id.btn_login:
			startActivityForResult(new Intent(this, LoginActivity.class),
					REQ_LOGIN);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tour is shown without an up arrow.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		initPager();
	}
}
