package com.cyvolio.shortvideo.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void buttonsRunTheirListenersAndClose() {
        final List<Integer> clicks = new ArrayList<>();
        CommonDialog dialog = new CommonDialog.DialogBuilder(activity)
                .setTitle("Delete")
                .setMessage("Delete this video?")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        clicks.add(which);
                    }
                })
                .create();
        dialog.show();
        assertTrue(dialog.isShowing());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, clicks.size());
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicks.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void singleButtonDropsTheNegativeOne() {
        CommonDialog dialog = new CommonDialog.DialogBuilder(activity)
                .setNegativeButton("Cancel", null)
                .setSingleButton(android.R.string.ok, null)
                .create();
        dialog.show();
        assertEquals(android.view.View.VISIBLE,
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(android.view.View.GONE,
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void itemClickReportsTheIndexAndCloses() {
        final List<Integer> picked = new ArrayList<>();
        CheckDialog dialog = new DialogBuilder(activity)
                .setItems(new CharSequence[]{"Reply", "Report", "Copy"},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                picked.add(which);
                            }
                        })
                .create();
        dialog.show();
        ListView list = findList(dialog);
        list.performItemClick(list.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, picked.size());
        assertEquals(1, (int) picked.get(0));
        assertFalse(dialog.isShowing());
    }

    private ListView findList(CommonDialog dialog) {
        android.view.View root = dialog.getWindow().getDecorView();
        ListView found = find(root);
        if (found == null) {
            throw new AssertionError("no list in the dialog");
        }
        return found;
    }

    private ListView find(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
