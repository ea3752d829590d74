/*
 * Callback for sticker selection changes and DIY item clicks.
 */
package com.sensetime.stmobile.ui.picksticker;

import com.sensetime.stmobile.action.XlpsActionItem;

public interface StickerInfoChangeListener {

    void onStickerInfoChange(XlpsActionItem oldItem, XlpsActionItem newItem);

    void onDiyClick(XlpsActionItem xlpsActionItem);
}
