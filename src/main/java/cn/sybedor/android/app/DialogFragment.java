package cn.sybedor.android.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.sybedor.android.R;
import cn.sybedor.android.widget.AlertDialog;

/**
 * A dialog kept across screen recreation. Its arguments come from {@link DialogBuilder}; its owner
 * (the target fragment it was shown for, else the activity) may build it itself through
 * {@link DialogCallbacks} and hears of button presses, list clicks and cancellation through
 * {@link OnDialogClickListener}, {@link OnDialogItemClickListener} and
 * {@link OnDialogCancelListener}. The fragment's tag names the dialog.
 */
public class DialogFragment extends android.support.v4.app.DialogFragment implements
        DialogInterface.OnClickListener, AdapterView.OnItemClickListener {

    /** Told which row of a list dialog was clicked. */
    public interface OnDialogItemClickListener {
        void onItemClick(DialogFragment dialog, AdapterView<?> parent, View view, int position,
                long id);
    }

    /**
     * Shows a dialog under the tag, replacing one already shown with that tag. The target, when
     * given, is the fragment that builds it and hears of its buttons.
     */
    public static DialogFragment showDialog(FragmentManager fm, String tag, Bundle args,
            Fragment target) {
        Fragment old = fm.findFragmentByTag(tag);
        if (old instanceof android.support.v4.app.DialogFragment) {
            ((android.support.v4.app.DialogFragment) old).dismissAllowingStateLoss();
        }
        DialogFragment df = new DialogFragment();
        df.setArguments(args == null ? new Bundle() : args);
        if (target != null) {
            df.setTargetFragment(target, 0);
        }
        fm.beginTransaction().add(df, tag).commitAllowingStateLoss();
        return df;
    }

    private Object owner() {
        Fragment target = getTargetFragment();
        return target != null ? target : getActivity();
    }

    public AlertDialog getAlertDialog() {
        Dialog dialog = getDialog();
        return dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.containsKey(DialogBuilder.ARG_CANCELABLE)) {
            setCancelable(args.getBoolean(DialogBuilder.ARG_CANCELABLE));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Object owner = owner();
        if (owner instanceof DialogCallbacks
                && ((DialogCallbacks) owner).shouldCreateDialog(this, savedInstanceState)) {
            AlertDialog dialog = ((DialogCallbacks) owner).createDialog(this, savedInstanceState);
            if (dialog != null) {
                return dialog;
            }
        }
        return buildFromArguments(getActivity(), getArguments());
    }

    private AlertDialog buildFromArguments(Context context, Bundle args) {
        cn.sybedor.android.widget.DialogBuilder builder =
                new cn.sybedor.android.widget.DialogBuilder(context);
        if (args == null) {
            args = new Bundle();
        }
        CharSequence title = args.getCharSequence(DialogBuilder.ARG_TITLE);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        CharSequence message = args.getCharSequence(DialogBuilder.ARG_MESSAGE);
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        CharSequence positive = args.getCharSequence(DialogBuilder.ARG_POSITIVE);
        if (positive != null) {
            builder.setPositiveButton(positive, this);
        }
        CharSequence negative = args.getCharSequence(DialogBuilder.ARG_NEGATIVE);
        if (negative != null) {
            builder.setNegativeButton(negative, this);
        }
        CharSequence neutral = args.getCharSequence(DialogBuilder.ARG_NEUTRAL);
        if (neutral != null) {
            builder.setNeutralButton(neutral, this);
        }
        List items = (List) args.getSerializable(DialogBuilder.ARG_ITEMS);
        if (items != null) {
            ListView list = new ListView(context);
            list.setAdapter(new SimpleAdapter(context, toRows(items),
                    R.layout.item_dialog_list, new String[] {"icon", "label"},
                    new int[] {android.R.id.icon, android.R.id.text1}));
            list.setOnItemClickListener(this);
            builder.setView(list);
        }
        builder.setCancelable(isCancelable());
        builder.setCanceledOnTouchOutside(args.getBoolean(DialogBuilder.ARG_CANCEL_OUTSIDE, false));
        return builder.create();
    }

    /** SimpleAdapter binds the "icon" string as an image resource id and "label" as text. */
    private static List<Map<String, Object>> toRows(List items) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(items.size());
        for (Object item : items) {
            Map<String, Object> row = new HashMap<String, Object>();
            if (item instanceof Map) {
                Map map = (Map) item;
                row.put("label", map.get("label"));
                Object icon = map.get("icon");
                row.put("icon", icon == null || "0".equals(String.valueOf(icon)) ? "" : icon);
            } else {
                row.put("label", String.valueOf(item));
                row.put("icon", "");
            }
            rows.add(row);
        }
        return rows;
    }

    @Override
    public void onStart() {
        super.onStart();
        Object owner = owner();
        AlertDialog dialog = getAlertDialog();
        if (owner instanceof DialogCallbacks && dialog != null) {
            ((DialogCallbacks) owner).prepareDialog(this, dialog, getArguments());
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Object owner = owner();
        if (owner instanceof OnDialogClickListener) {
            ((OnDialogClickListener) owner).onClick(this, which);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object owner = owner();
        if (owner instanceof OnDialogItemClickListener) {
            ((OnDialogItemClickListener) owner).onItemClick(this, parent, view, position, id);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Object owner = owner();
        if (owner instanceof OnDialogCancelListener) {
            ((OnDialogCancelListener) owner).onCancel(this);
        }
    }
}
