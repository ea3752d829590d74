/*
 * Shows a grid of share targets inside a custom alert dialog. Two parallel arrays, platform title
 * ids and icon ids, feed the grid adapter. A tap decides by platform whether to dismiss, then
 * always reports the chosen id to the listener.
 */
package com.cyvolio.shortvideo.view.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.cyvolio.shortvideo.common.utils.AppUtils;
import com.cyvolio.shortvideo.common.widget.dialog.CustomAlertDialog;

public class ShareDialog extends CustomAlertDialog implements
        AdapterView.OnItemClickListener {
    public static interface ItemClickListener {
        void onPlatformSelected(View view, int platformId);
    }

    private Activity activity;
    private ItemClickListener listener;
    /**
     * Stays 0 when the two arrays differ in length, so the grid then shows no items.
     */
    private int count;
    private final int[] platforms;
    private final int[] icons;
    private String title;

    /**
     * Defaults to 0 and is never read or written anywhere else in this class.
     */
    private int selectedPosition = 0;

    public ShareDialog(Activity activity, int titleId, int[] platforms,
                                  int[] icons, ItemClickListener listener) {
        super(activity);
        this.activity = activity;
        this.platforms = platforms;
        this.icons = icons;
        // A titleId of 0 or less means no title, so title stays null and onCreate skips setTitle.
        if (titleId > 0){
            title = this.activity.getString(titleId);
        }

        if (this.platforms.length == this.icons.length) {
            count = this.platforms.length;
        }
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View view = LayoutInflater.from(activity).inflate(R.layout.share_dialog,
                null);

        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        GridView gridView = (GridView) view.findViewById(R.id.grid_view);
        gridView.setAdapter(new PlatformAdapter());
        gridView.setOnItemClickListener(this);

        // The custom view is handed over before super.onCreate. The R.id.custom panel is looked up
        // only after that call has run.
        setCustomView(view);
        super.onCreate(savedInstanceState);

        FrameLayout customPanel = (FrameLayout) findViewById(R.id.custom);
        // Clears the panel's padding so the grid can run edge to edge.
        customPanel.setPadding(0, 0, 0, 0);
        refresh();

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171924")));

        // The cancel button is found in the inflated layout and cancels the dialog instead of
        // dismissing it.
        Button cancel = (Button) view.findViewById(R.id.btn_share_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareDialog.this.cancel();
            }
        });

    }

    /**
     * Inner adapter that reads the dialog's platforms, icons and count fields. Each position maps
     * to platforms[position] and icons[position].
     */
    class PlatformAdapter extends BaseAdapter {
        TextView titleView;
        ImageView iconView;

        /**
         * Returns the string resource id used as both the item's title and its platform id.
         */
        public Integer getTitleId(int position) {
            Integer id = platforms[position];
            return id;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return getTitleId(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused, and only freshly created ones are inflated.
            View view = convertView;
            if (null == view) {
                LayoutInflater factory = LayoutInflater.from(activity);
                view = factory.inflate(R.layout.item_grid_dialog, null);
            }

            int titleId = platforms[position];
            int iconId = icons[position];

            // Views are looked up again for every row because the two fields hold only the most
            // recent row's views.
            titleView = (TextView) view.findViewById(R.id.title);
            iconView = (ImageView) view.findViewById(R.id.icon);

            titleView.setText(titleId);
            // The icon id is applied as the ImageView background, not its image source.
            iconView.setBackgroundResource(iconId);

            return view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view,
                            int position, long id) {
        // Platforms are matched by their title string resource id. The default case dismisses for
        // any other id.
        switch (platforms[position]) {
            case R.string.qzone_platform:
                dismiss();
                break;
            case R.string.wechat_platform:
            case R.string.wxcircle_platform:
                // The WeChat API is created and registered on each tap. The dialog is dismissed
                // only when the WeChat app is reported installed.
                IWXAPI wxapi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), "YOUR_WECHAT_APP_ID", false);
                wxapi.registerApp("YOUR_WECHAT_APP_ID");
                if (wxapi.isWXAppInstalled()) {
                    dismiss();
                }
                break;
            case R.string.weibo_platform:
                dismiss();
                break;
            case R.string.qq_platform:
                // The dialog stays open when the QQ package is not found on the device.
                if (AppUtils.isPackageInstalled(activity, "com.tencent.mobileqq")) {
                    dismiss();
                }
                break;
            default:
                dismiss();
                break;

        }

        // The listener is told about every tap, whether or not the dialog was dismissed above.
        if (listener != null) {
            listener.onPlatformSelected(view, platforms[position]);
        }
    }
}
