/*
 * At start it reads the last known location and requests a new one when there is none. initView
 * shows the coordinates and prefills the address from the location's parts. Confirming checks for
 * a location once more, then returns the coordinates and the typed address. An empty box falls
 * back to the located address.
 */
package com.drabetro.cloud.activities.broken;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cytero.librarys.utils.LocationUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.tencent.map.geolocation.TencentLocation;

import io.dcloud.H554B8D4B.R;

/**
 * The place of a report: the located address, which the user may correct, and its coordinates.
 * Returns "lng", "lat" (empty without a location) and "address".
 */
public class NewsBrokeMapActivity extends BaseActivity {
    private TencentLocation location;
    private EditText addressEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.broke_form_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        location = LocationUtils.getInstance().getLocation();
        if (location == null) {
            // Asks for a fix, which confirm takes when it has come by then.
            LocationUtils.getInstance().requestLocation(this);
        }
    }

    @Override
    protected void initView() {
        TextView coordsText = (TextView) findView(R.id.broke_form_text);
        addressEdit = (EditText) findView(R.id.broke_form_edit);
        addressEdit.setHint(R.string.broke_map_hint);
        findView(R.id.broke_form_ok).setOnClickListener(this);
        if (location == null) {
            coordsText.setText(R.string.not_location);
        } else {
            coordsText.setText(getString(R.string.broke_map_coords, location.getLongitude() + "", location.getLatitude() + ""));
            addressEdit.setText(addressOf(location));
        }
    }

    private String addressOf(TencentLocation l) {
        // Joins the parts with no separators, each passed through part. For example, province "A",
        // city "B", district "Unknown", street null and number "5" give "AB5".
        return part(l.getProvince()) + part(l.getCity()) + part(l.getDistrict()) + part(l.getStreet()) + part(l.getStreetNo());
    }

    // The editor leaves out parts the location reports as "Unknown"; so does this screen.
    private String part(String s) {
        return s == null || "Unknown".equals(s) ? "" : s;
    }

    @Override
    public void onClick(View v) {
        // A fix requested in initData may have arrived since the screen opened.
        if (location == null) {
            location = LocationUtils.getInstance().getLocation();
        }
        Intent data = new Intent();
        // Coordinates go back as strings; with no location at all both are empty.
        data.putExtra("lng", location == null ? "" : location.getLongitude() + "");
        data.putExtra("lat", location == null ? "" : location.getLatitude() + "");
        String address = addressEdit.getText().toString().trim();
        // An empty box takes the located address; with no location it stays empty.
        data.putExtra("address", address.isEmpty() && location != null ? addressOf(location) : address);
        setResult(Activity.RESULT_OK, data);
        finishActi(this, 1);
    }
}
