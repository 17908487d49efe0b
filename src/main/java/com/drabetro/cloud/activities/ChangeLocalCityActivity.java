/*
 * Requests the city list as soon as the view is set up, passing the menu id and the coordinates.
 * LoadingView shows progress and failure, and its retry calls onRetry again. On success the rows
 * are replaced, and the position row appears when the CMS names a city. Tapping that row or a list
 * row saves the name and finishes without a result.
 */
package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cytero.librarys.utils.XmlUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.LocalCityEntity;
import com.drabetro.cloud.views.LoadingView;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.base.CmsSubscriber;

import java.util.ArrayList;

import io.dcloud.H554B8D4B.R;

/**
 * The local channel's city choice: the cities with local news for the menu ("strCatID") from the CMS,
 * and above them the city the CMS places at the position given. The one tapped is stored under the
 * "name" setting, which LocalFragment reads when it resumes.
 */
public class ChangeLocalCityActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        LoadingView.FailedClickListener {

    /**
     * Either coordinate may be null when no fix was sent; both are passed to the request as they
     * are.
     */
    private String longitude;
    private String latitude;
    private String menuId;
    private TextView positionView;
    private ArrayAdapter<String> adapter;
    private LoadingView loadingView;
    private String positionCity;

    @Override
    protected int getLayoutId() {
        return R.layout.change_local_city_activity;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // "longitue" (sic) is the key LocalFragment sends; both are there only once it has a fix
        longitude = getIntent().getStringExtra("longitue");
        latitude = getIntent().getStringExtra("latitude");
        menuId = getIntent().getStringExtra("strCatID");
    }

    @Override
    protected void initView() {
        positionView = findView(R.id.change_city_position);
        positionView.setOnClickListener(this);
        ListView listView = findView(R.id.change_city_list);
        // Backed by a fresh ArrayList, so clear and addAll can change it.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadingView = findView(R.id.change_city_loading);
        loadingView.setFailedClickListener(this);
        // The first load uses the same method as the retry button.
        onRetry();
    }

    @Override
    public void onRetry() {
        loadingView.startLoading();
        CTMediaCloudRequest.getInstance().requestLocalCities(menuId, longitude, latitude, LocalCityEntity.class,
                new CmsSubscriber<LocalCityEntity>(this) {
                    @Override
                    public void onSuccess(LocalCityEntity data) {
                        // Rows are filled only when showLoaded returns true; its argument tells it
                        // whether a body came back.
                        if (!loadingView.showLoaded(data != null)) {
                            return;
                        }
                        // Cleared first, so a retry replaces the rows instead of appending a
                        // second copy.
                        adapter.clear();
                        adapter.addAll(data.getCities());
                        positionCity = data.getCity();
                        // The position row is made visible only here, so positionCity is non-null
                        // whenever it can be tapped.
                        if (positionCity != null) {
                            positionView.setText(getString(R.string.local_change_city_position, positionCity));
                            positionView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        loadingView.loadFailed();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the position row has this class as its click listener, so any click here chooses
        // the CMS-placed city.
        choose(positionCity);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        choose(adapter.getItem(position));
    }

    private void choose(String city) {
        // Overwrites any earlier choice under "name"; no setResult is made, so the caller must
        // read the setting.
        XmlUtils.getInstance(this).saveKey("name", city);
        finish();
    }
}
