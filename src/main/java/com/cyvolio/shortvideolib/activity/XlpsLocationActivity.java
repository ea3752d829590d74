package com.cyvolio.shortvideolib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.XlpsBaseActivity;
import com.cyvolio.shortvideolib.location.XlpsLocationChooseListener;
import com.cyvolio.shortvideolib.location.XlpsLocationInfo;
import com.cyvolio.shortvideolib.location.XlpsLocationType;
import com.cyvolio.shortvideolib.location.XlpsUniversity;
import com.cyvolio.shortvideolib.location.view.XlpsLocationAdapter;

/**
 * Where a video is said to be made: hidden, the city, or one of the universities near the
 * device. The screen gets the location found (and the choice made last time) and answers the
 * chosen XlpsLocationInfo, with its type set, as the "location_info" extra.
 */
public class XlpsLocationActivity extends XlpsBaseActivity implements View.OnClickListener {

    public static final String EXTRA_LOCATION_INFO = "location_info";
    private static final String EXTRA_SELECTED = "selected_location";

    private XlpsLocationInfo mLocationInfo;
    private XlpsLocationInfo mSelected;
    private XlpsLocationAdapter mAdapter;

    /**
     * Opens the screen for a result. selected is the choice made last time (may be null);
     * locationInfo what the location service found (may be null: then only "hide" is offered).
     */
    public static void startActivityForResult(Activity activity, int requestCode,
                                              XlpsLocationInfo selected, XlpsLocationInfo locationInfo) {
        Intent intent = new Intent(activity, XlpsLocationActivity.class);
        intent.putExtra(EXTRA_SELECTED, selected);
        intent.putExtra(EXTRA_LOCATION_INFO, locationInfo);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xlps_activity_location);
        mLocationInfo = (XlpsLocationInfo) getIntent().getSerializableExtra(EXTRA_LOCATION_INFO);
        mSelected = (XlpsLocationInfo) getIntent().getSerializableExtra(EXTRA_SELECTED);

        findViewById(R.id.xlps_location_back).setOnClickListener(this);
        TextView hide = (TextView) findViewById(R.id.xlps_location_hide);
        hide.setOnClickListener(this);
        TextView city = (TextView) findViewById(R.id.xlps_location_city);
        boolean hasCity = mLocationInfo != null && mLocationInfo.isValidCityInfo();
        if (hasCity) {
            city.setText(mLocationInfo.getCityName());
            city.setOnClickListener(this);
        } else {
            city.setVisibility(View.GONE);
        }
        XlpsLocationType selectedType = mSelected == null ? null : mSelected.getType();
        hide.setActivated(selectedType == XlpsLocationType.LOCATION_NOT_SHOW);
        city.setActivated(selectedType == XlpsLocationType.LOCATION_CITY);

        ListView list = (ListView) findViewById(R.id.xlps_location_list);
        mAdapter = new XlpsLocationAdapter(this, mLocationInfo);
        mAdapter.setItemChooseListener(new XlpsLocationChooseListener() {
            @Override
            public void onChooseLocation(XlpsLocationInfo info) {
                info.setType(XlpsLocationType.LOCATION_UNIVERSITY);
                finishWith(info);
            }
        });
        list.setAdapter(mAdapter);
        if (selectedType == XlpsLocationType.LOCATION_UNIVERSITY && mSelected.getUniversities() != null
                && !mSelected.getUniversities().isEmpty()) {
            XlpsUniversity university = mSelected.getUniversities().get(0);
            mAdapter.setSelectedItem(university);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.xlps_location_back) {
            finish();
        } else if (id == R.id.xlps_location_hide) {
            XlpsLocationInfo info = mLocationInfo == null ? new XlpsLocationInfo() : XlpsLocationInfo.clone(mLocationInfo);
            info.setType(XlpsLocationType.LOCATION_NOT_SHOW);
            finishWith(info);
        } else if (id == R.id.xlps_location_city) {
            XlpsLocationInfo info = XlpsLocationInfo.clone(mLocationInfo);
            info.setType(XlpsLocationType.LOCATION_CITY);
            finishWith(info);
        }
    }

    private void finishWith(XlpsLocationInfo info) {
        Intent data = new Intent();
        data.putExtra(EXTRA_LOCATION_INFO, info);
        setResult(RESULT_OK, data);
        finish();
    }
}
