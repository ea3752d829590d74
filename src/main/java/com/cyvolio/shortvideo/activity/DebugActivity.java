/*
 * Debug screen with two rows wired in onCreate to onClick, which opens the matching dialog. One
 * dialog picks a server by creating or deleting two flag files in the debug log directory, logs
 * out any session, shows a toast and kills the process after a delay. The other dialog takes
 * coordinates and a city typed by the user and passes them as a LocationInfo to LocationManager.
 */
package com.cyvolio.shortvideo.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.common.DebugConfig;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.utils.ToastUtils;
import com.cyvolio.shortvideo.common.widget.dialog.CustomAlertDialog;
import com.cyvolio.shortvideo.helper.AppActions;
import com.cyvolio.shortvideo.location.LocationInfo;
import com.cyvolio.shortvideo.location.LocationManager;

import java.io.File;
import java.io.IOException;

public class DebugActivity extends BaseActivity implements View.OnClickListener {


    private void showSwitchServerDialog() {
        new CustomAlertDialog.Builder(this)
                .setTitleResource(R.string.switch_server_title)
                .setItemsResource(R.array.array_server_type, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The selected server is marked by flag files; the process restarts to apply it
                        File testFlag = new File(DebugConfig.logDir, ".ra2servertest");
                        File pressureFlag = new File(DebugConfig.logDir, ".ra2serverpre");
                        try {
                            // Each choice leaves at most one flag file: 0 keeps only testFlag, 1
                            // keeps only pressureFlag, and 2 removes both. Files already in the
                            // wanted state are left alone, so picking the same option twice
                            // changes nothing on disk.
                            switch (which) {
                                case 0:
                                    if (!testFlag.exists()) {
                                        testFlag.createNewFile();
                                    }
                                    if (pressureFlag.exists()) {
                                        pressureFlag.delete();
                                    }
                                    break;
                                case 1:
                                    if (testFlag.exists()) {
                                        testFlag.delete();
                                    }
                                    if (!pressureFlag.exists()) {
                                        pressureFlag.createNewFile();
                                    }
                                    break;
                                case 2:
                                    if (testFlag.exists()) {
                                        testFlag.delete();
                                    }
                                    if (pressureFlag.exists()) {
                                        pressureFlag.delete();
                                    }
                                    break;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }

                        if (UserSession.getInstance().isLoggedIn()) {
                            AppActions.logout(DebugActivity.this, true);
                        }

                        // Indexed by the same which as the dialog items, since both use
                        // array_server_type, so the toast names the chosen entry.
                        String[] serverTypes = getResources().getStringArray(R.array.array_server_type);
                        ToastUtils.showToast(DebugActivity.this,
                                getString(R.string.switch_server_success, serverTypes[which]), Toast.LENGTH_SHORT);
                        // The 2000 ms delay lets the toast appear before killProcess ends the app;
                        // the Handler is created on the thread of the dialog click, so the kill is
                        // posted there as well.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }, 2000L);
                    }
                })
                .create()
                .show();
    }

    private void showDebugLocationDialog() {
        final View view = LayoutInflater.from(this).inflate(R.layout.layout_debug_location, null);
        new CustomAlertDialog.Builder(this)
                .setTitleResource(R.string.debug_location)
                .setView(view)
                .setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        String longitude = ((EditText) view.findViewById(R.id.et_longitude)).getText().toString();
                        String latitude = ((EditText) view.findViewById(R.id.et_latitude)).getText().toString();
                        String cityCode = ((EditText) view.findViewById(R.id.et_city_code)).getText().toString();
                        String cityName = ((EditText) view.findViewById(R.id.et_city_name)).getText().toString();
                        // All four fields must be filled, or the dialog closes with nothing
                        // changed; a non-numeric value such as '30.5x' throws
                        // NumberFormatException, which is only printed.
                        if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude) &&
                                !TextUtils.isEmpty(cityCode) && !TextUtils.isEmpty(cityName)) {
                            try {
                                // The constructor takes latitude first, so latitude '31.2' and
                                // longitude '121.4' become LocationInfo(31.2, 121.4, cityCode,
                                // cityName), even though the fields are read longitude first.
                                LocationInfo locationInfo = new LocationInfo(Double.parseDouble(latitude),
                                        Double.parseDouble(longitude),
                                        cityCode, cityName);
                                LocationManager.getInstance(getApplicationContext()).setCallback(locationInfo);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .create()
                .show();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_debug;
    }

    @Override
    public void onClick(View view) {
        // Only the two rows registered in onCreate reach this method; any other id is ignored.
        switch (view.getId()) {
            case R.id.layout_switch_server:
                showSwitchServerDialog();
                break;
            case R.id.layout_debug_location:
                showDebugLocationDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.layout_switch_server).setOnClickListener(this);
        findViewById(R.id.layout_debug_location).setOnClickListener(this);
    }
}
