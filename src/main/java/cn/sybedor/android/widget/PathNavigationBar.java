/*
 * Breadcrumb bar: setPath splits a slash path into (name, full path) pairs, shows the pair before
 * pathStartIndex in the first_path view and each later pair as an inflated item in
 * scroll_container. Every view carries its full path as tag and shares one click handler, and an
 * optional DisplayNameParser may replace the shown names.
 */
package cn.sybedor.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.MaskDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sybedor.android.R;

import java.util.ArrayList;

public class PathNavigationBar extends LinearLayout {
	private String path;
	/**
	 * Pairs of (name, fullPath); index 0 holds the root pair ("/", "/") once a non-empty path has
	 * been set.
	 */
	private ArrayList pathItems;
	private LayoutInflater inflater;
	private int pathStartIndex = 1;
	PathItemClickListener pathItemClickListener;
	private DisplayNameParser displayNameParser;

	private View.OnClickListener itemClickHandler = new PathItemClickHandler(this);
	
	public PathNavigationBar(Context context) {
		this(context, null);
	}
	
	public PathNavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		pathItems = new ArrayList();
		inflater = LayoutInflater.from(getContext());

		Resources resources = context.getResources();
		setBackgroundDrawable(new MaskDrawable(resources.getDrawable(R.drawable.bg_gray), resources.getDrawable(R.drawable.bg_gradient_mask)));
	}
	
	private void bindFirstPathView() {
		TextView firstPathView = (TextView) findViewById(R.id.first_path);
		// The size check keeps the index in range, e.g. pathStartIndex 2 with three items reads
		// item 1; a start index of 0 reads item 0.
		if (pathItems.size() > 0 && pathItems.size() >= pathStartIndex && firstPathView != null) {
			Pair pathItem = (Pair) pathItems.get(pathStartIndex == 0 ? 0 : pathStartIndex - 1);
			String name = (String) pathItem.first;
			String fullPath = (String) pathItem.second;
			
			if (displayNameParser != null) {
				String newName = displayNameParser.getDisplayName(getContext(), fullPath);
				// A null or empty display name keeps the raw path segment.
				if (!TextUtils.isEmpty(newName)) {
					name = newName;
				}
			}
			
			firstPathView.setText(name);
			firstPathView.setTag(fullPath);
			firstPathView.setOnClickListener(itemClickHandler);
		}
	}
	
	private void buildPathItems() {
		// A null or empty path returns early and leaves the previous items in place for the later
		// steps.
		if (TextUtils.isEmpty(path))
			return;
		
		pathItems.clear();
		pathItems.add(new Pair("/", "/"));
		
		// Scanning starts after index 0, which assumes a leading slash; e.g. "/a/b" yields
		// ("/","/"), ("a","/a"), ("b","/a/b"), while a trailing slash as in "/a/" adds no empty
		// last item.
		int index = 1;
		while (true) {
			int nextIndex = path.indexOf("/", index);
			if (nextIndex < 0) {
				// the last path item
				if (index < path.length()) {
					pathItems.add(new Pair(path.substring(index), path));
				}
				break;
			}
			
			String name = path.substring(index, nextIndex);
			String fullPath = path.substring(0, nextIndex);
			pathItems.add(new Pair(name, fullPath));
			
			// mark the next name index as next slash index + 1
			index = nextIndex + 1;
		}
	}
	
	private void populatePathItemViews() {
		LinearLayout scrollViewContainer = (LinearLayout) findViewById(R.id.scroll_container);
		// scroll_container must exist in the layout, as it is used without a null check.
		scrollViewContainer.removeAllViews();
		final HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.path_scroll_view);
		
		// Start index 0 is treated as 1, so the root pair never gets a scroll item; earlier items
		// are left to bindFirstPathView.
		int startIndex = pathStartIndex > 0 ? pathStartIndex : 1;
		for (int i = startIndex; i < pathItems.size(); i++) {
			final Pair pathItem = (Pair) pathItems.get(i);
			TextView pathView = (TextView) inflater.inflate(R.layout.path_navigation_item, scrollViewContainer, false);
			
			String name = (String) pathItem.first;
			String fullPath = (String) pathItem.second;
			
			if (displayNameParser != null) {
				String newName = displayNameParser.getDisplayName(getContext(), fullPath);
				if (!TextUtils.isEmpty(newName)) {
					name = newName;
				}
			}
			
			pathView.setText(name);
			pathView.setTag(fullPath);
			pathView.setOnClickListener(itemClickHandler);
			
			scrollViewContainer.addView(pathView);
			
			// scroll the view to right
			postDelayed(new ScrollToViewRunnable(this, scrollView), 100);
		}
	}
	
	public void setDisplayNameParser(DisplayNameParser displayNameParser) {
		this.displayNameParser = displayNameParser;
	}
	
	public void setPath(String path) {
		this.path = path;
		
		// Order matters: both later steps read the pathItems that buildPathItems fills.
		buildPathItems();
		populatePathItemViews();
		bindFirstPathView();
	}
	
	public void setPathItemClickListener(PathItemClickListener pathItemClickListener) {
		this.pathItemClickListener = pathItemClickListener;
	}
	
	public void setPathStartIndex(int startIndex) {
		// Negative values are ignored; the new index applies only at the next setPath, since
		// nothing is rebuilt here.
		if (startIndex >= 0) {
			this.pathStartIndex = startIndex;
		}
	}
}
