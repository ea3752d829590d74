package com.common.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.sensetime.stmobile.ui.XlpsScreenBackDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import cn.sybedor.android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommonConfirmDialogTest {

    private Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void showsTextsAndHandsButtonClicksToTheListeners() {
        CommonConfirmDialog dialog = new CommonConfirmDialog(activity());
        final List<Integer> clicks = new ArrayList<>();
        dialog.setOnClickConfirmButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                clicks.add(which);
            }
        });
        dialog.setTitle(R.string.xlps_tip);
        dialog.setMessage("message");
        dialog.setConfirmButtonText("OK");
        dialog.show();

        View root = dialog.findViewById(R.id.dlg_title).getRootView();
        assertEquals("提示", ((TextView) root.findViewById(R.id.dlg_title)).getText().toString());
        assertEquals("message", ((TextView) root.findViewById(R.id.dlg_content)).getText().toString());
        assertEquals("OK", ((TextView) root.findViewById(R.id.dlg_confirm_btn)).getText().toString());

        root.findViewById(R.id.dlg_confirm_btn).performClick();
        assertEquals(1, clicks.size());
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicks.get(0));
        // with a listener, the listener decides whether the dialog closes
        assertTrue(dialog.isShowing());

        // cancel has no listener: it only closes
        root.findViewById(R.id.dlg_cancel_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emptyButtonTextHidesTheButtonAndLoadingHidesTheButtons() {
        CommonConfirmDialog dialog = new CommonConfirmDialog(activity());
        dialog.showLoadingView();
        assertTrue(dialog.isLoadingViewShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.dlg_button_bar).getVisibility());
        dialog.hideLoadingView();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dlg_button_bar).getVisibility());

        dialog.setCancelButtonText("");
        assertEquals(View.GONE, dialog.findViewById(R.id.dlg_cancel_btn).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dlg_btn_vertical_divider).getVisibility());
        dialog.setCancelButtonText("back");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dlg_btn_vertical_divider).getVisibility());
    }

    @Test
    public void screenBackDialogReportsWhichButtonWasPressed() {
        XlpsScreenBackDialog dialog = new XlpsScreenBackDialog(activity());
        final List<Integer> ids = new ArrayList<>();
        dialog.setListener(new XlpsScreenBackDialog.DialogOnClickListener() {
            @Override
            public void onClick(Integer buttonId) {
                ids.add(buttonId);
            }
        });
        dialog.show();
        dialog.findViewById(R.id.dlg_cancel_btn).performClick();
        assertEquals(XlpsScreenBackDialog.BTN_ID_2, ids.get(0));
        assertFalse(dialog.isShowing());
    }
}
