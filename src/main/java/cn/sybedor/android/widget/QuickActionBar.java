/*
 * Row of action buttons built from QuickAction objects: the first four actions get equal-width
 * views, and once a fifth is added the fourth view is replaced by an overflow button. Tapping it
 * collects the actions from index 3 onward into a list dialog that is built once and reused; taps
 * on row views or list entries reach the QuickActionListener only for enabled actions.
 * Constructors wrap the context in the theme named by actionBarWidgetTheme.
 */
package cn.sybedor.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sybedor.android.R;

import java.util.ArrayList;

public class QuickActionBar extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ArrayList quickActions = new ArrayList();
	private ArrayList overflowActions = new ArrayList();
	private QuickActionAdapter actionListAdapter;
	
	private QuickActionListener itemClickListener;
	private AlertDialog actionDialog;
	
	/**
	 * Looks up the theme attribute; a nonzero resource id yields a ContextThemeWrapper, otherwise
	 * the context comes back unchanged.
	 */
	public static Context resolveThemedContext(Context context, int styleResId) {
		final TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(styleResId, value, true);
		int themeResId = value.resourceId;
		if (themeResId != 0) {
			context = new ContextThemeWrapper(context, themeResId);
		}
		
		return context;
	}
	
	private void showOverflowDialog(QuickActionBar parent, ArrayList actions) {
		// Dialog and adapter are created on first use; later calls only swap the adapter's
		// actions.
		if (actionDialog == null) {
			Context context = getContext();
			DialogBuilder builder = new DialogBuilder(context);
			
			builder.setTitle(R.string.dlg_title_oper);
			
			// The list view and adapter use the context the builder reports rather than the bar's
			// own.
			context = builder.getContext();
			ListView listView = new ListView(context);
			listView.setOnItemClickListener(this);
			ExpandableListUtils.setupListView(listView);
			
			actionListAdapter = new QuickActionAdapter(context, actions);
			listView.setAdapter(actionListAdapter);
			
			builder.setView(listView);
			actionDialog = builder.create();
		} else {
			actionListAdapter.setActions(actions);
		}
		
		actionDialog.show();
	}
	
	public QuickActionBar(Context context) {
		super(resolveThemedContext(context, R.attr.actionBarWidgetTheme));
	}
	
	public QuickActionBar(Context context, AttributeSet attrs) {
		super(resolveThemedContext(context, R.attr.actionBarWidgetTheme), attrs);
	}

	@SuppressLint("NewApi")
	public QuickActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(resolveThemedContext(context, R.attr.actionBarWidgetTheme), attrs, defStyle);
	}

	private View createActionView(QuickAction action) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View actionView = inflater.inflate(R.layout.item_quick_action, null);
		
		ImageView icon = (ImageView) actionView.findViewById(android.R.id.icon);
		TextView title = (TextView) actionView.findViewById(android.R.id.text1);
		
		title.setText(action.getTitle());
		icon.setImageDrawable(action.getIcon());
		
		// Zero width with weight 1 makes every action view share the row width equally; set by
		// hand because inflating with a null parent applies no layout params.
		LayoutParams viewParam = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		viewParam.gravity = Gravity.CENTER;
		actionView.setLayoutParams(viewParam);
		
		return actionView;
	}
	
	public void dismissActionDialog() {
		if (actionDialog != null && actionDialog.isShowing()) {
			actionDialog.dismiss();
		}
	}
	
	public void addQuickAction(QuickAction action) {
		if (action == null)
			return;
		
		// An action already in the list, by equals, is ignored.
		if (!quickActions.contains(action)) {
			action.setParent(this);
			quickActions.add(action);
			// Trace: actions one to four each add their own view; the fifth removes child 3, the
			// fourth action's view, and appends the overflow view in its place; the sixth and
			// later find the overflow at child 3 and return, so from the fifth on actions are
			// reachable only through the dialog.
			if (quickActions.size() > 4) {
				// add a overflow View
				if (R.id.action_system_overflow == getChildAt(3).getId()) {
					return;
				}
				
				removeViewAt(3);
				
				QuickAction overflowAction = new QuickAction(R.id.action_system_overflow, getContext(), R.string.file_oper_more, R.drawable.ic_action_overflow);
				View overflowView = createActionView(overflowAction);
				overflowView.setId(R.id.action_system_overflow);
				overflowView.setOnClickListener(this);
				
				addView(overflowView);
				
			} else if (quickActions.size() <= 4) {
				View actionView = createActionView(action);
				actionView.setId(action.getId());
				actionView.setTag(action);
				actionView.setOnClickListener(this);
				addView(actionView);
			}
			
			setVisibility(getChildCount() > 0 ? View.VISIBLE : View.GONE);
			setVisibility(View.VISIBLE);
		}
	}
	
	public QuickActionListener getOnItemClickListener() {
		return this.itemClickListener;
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList getQuickActions() {
		return quickActions;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.action_system_overflow) {
			overflowActions.clear();
			
			for (int i=0; i< quickActions.size(); i++) {
				// Index 3 onward includes the fourth action whose row view was replaced; e.g. six
				// actions give entries 3, 4 and 5.
				if (i >= 3) {
					overflowActions.add(quickActions.get(i));
				}
			}
			
			showOverflowDialog(this, overflowActions);
		} else {
			if (itemClickListener == null)
				return;
			
			// Row views carry their QuickAction as tag; a disabled action is ignored.
			QuickAction action = (QuickAction) v.getTag();
			if (action == null || !action.isEnabled())
				return;
			
			itemClickListener.onItemClick(this, v, action);
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		QuickAction action = (QuickAction) parent.getItemAtPosition(position);
		// A disabled entry returns before dismissing, so the dialog stays open.
		if (action == null || !action.isEnabled())
			return;
			
		if (itemClickListener != null) {
			itemClickListener.onItemClick(this, view, action);
		}
		
		if (actionDialog != null) {
			actionDialog.dismiss();
		}
	}

	public void setOnItemClickListener(QuickActionListener listener) {
		this.itemClickListener = listener;
	}
}
