/*
 * Shows a bottom-anchored dialog listing text items. showItemList inflates a layout, fills its
 * ListView through ItemAdapter and shows the dialog. A tap reports the position to the listener
 * and dismisses the dialog. Touching outside cancels it and runs the optional cancel listener. The
 * adapter reuses row views through a ViewHolder2 stored as each row's tag.
 */
package com.cyvolio.shortvideo.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.shortvideo.common.AppResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ItemListDialog {
	public interface ItemClickListener {
		public void onItemSelected(Dialog dialog, int position);
	}

	public static Dialog showItemList(final Context context, CharSequence[] items,
											final ItemClickListener itemClickListener, final DialogInterface.OnCancelListener cancelListener) {
		final Dialog dialog = new Dialog(context, AppResources.Style.CustomDialogTheme);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout mLayout = (LinearLayout)inflater.inflate(AppResources.Layout2.common_custom_alert_dialog, null);
		// The large minimum width makes the layout take the widest size the dialog window allows.
		mLayout.setMinimumWidth(10000);

		final ListView listView = (ListView)mLayout.findViewById(AppResources.Id.content_list);
		ItemAdapter adapter = new ItemAdapter(context, items);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener runs before dismiss, so it receives the dialog while it is still
				// showing.
				if (itemClickListener != null)
					itemClickListener.onItemSelected(dialog, position);
				dialog.dismiss();
				listView.requestFocus();
			}
		});

		WindowManager.LayoutParams mLayoutParams = dialog.getWindow().getAttributes();
		mLayoutParams.x = 0;
		mLayoutParams.y = -1000;
		mLayoutParams.gravity = Gravity.BOTTOM;
		// Applies the edited attributes (bottom gravity and offsets) to the window.
		dialog.onWindowAttributesChanged(mLayoutParams);
		dialog.setCanceledOnTouchOutside(true);
		if (cancelListener != null)
			dialog.setOnCancelListener(cancelListener);

		dialog.setContentView(mLayout);
		dialog.show();
		return dialog;
	}

	static class ItemAdapter extends BaseAdapter {
		private List<CharSequence> items;
		private Context context;

		public ItemAdapter(Context context, CharSequence[] items) {
			// Null or empty input gives an empty list, so the ListView shows no rows instead of
			// failing in getCount.
			if (items == null || items.length == 0) {
				this.items = new ArrayList<CharSequence>();
			} else {
				// Arrays.asList wraps the caller's array without copying, so later changes to that
				// array show up in the list.
				this.items = Arrays.asList(items);
			}
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so clicks are identified by position only.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CharSequence item = (CharSequence)getItem(position);
			ViewHolder2 viewHolder = null;
			// A null convertView means there is no row to recycle; a new one is inflated and its
			// label is cached in the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder2();
				convertView = View.inflate(context, AppResources.Layout2.common_custom_alert_dialog_item, null);
				// The row layout must contain a TextView with android.R.id.text1, or label stays
				// null and setText throws.
				viewHolder.label = (TextView)convertView.findViewById(android.R.id.text1);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder2)convertView.getTag();
			}

			viewHolder.label.setText(item);
			return convertView;
		}

		static class ViewHolder2 {
			TextView label;
		}
	}

}
