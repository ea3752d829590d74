/*
 * Shows a list of text items in a popup window sized to its content. A tap on a row passes the
 * row's position to the registered listener, and the popup closes only when that listener returns
 * true. Because the window is focusable and outside-touchable, a tap outside the popup also closes
 * it.
 */
package com.cyvolio.shortvideo.common.widget.menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cyvolio.shortvideo.common.AppResources;

/**
 * 通用的弹出菜单
 */
public class CommonPopupMenu extends PopupWindow implements AdapterView.OnItemClickListener {

    public interface MenuItemClickListener {
        boolean onMenuItemClick(int position);
    }

    private MenuItemClickListener listener;

    public CommonPopupMenu(Context context, CharSequence[] items) {

        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        ListView contentView = (ListView) inflater.inflate(AppResources.Layout2.common_popup_menu, null);
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);

        // A default ColorDrawable is transparent. On older platform versions, PopupWindow
        // dismisses on an outside touch or the back key only when a background is set.
        setBackgroundDrawable(new ColorDrawable());

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(context,
                AppResources.Layout2.common_popup_menu_item, AppResources.Id.menu_item_text, items);
        contentView.setAdapter(adapter);
        contentView.setOnItemClickListener(this);
    }

    public void setListener(MenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no listener set, a click does nothing and the menu stays open.
        if (listener != null) {
            boolean handled = listener.onMenuItemClick(position);
            if (handled) {
                dismiss();
            }
        }
    }
}
