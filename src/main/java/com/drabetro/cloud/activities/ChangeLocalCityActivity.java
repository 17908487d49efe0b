package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cytero.librarys.utils.XmlUtils;
import com.drabetro.cloud.base.BaseActivity;

import io.dcloud.H554B8D4B.R;

/**
 * The local channel's city choice: the cities with local news as a list. The one tapped is stored
 * under the "name" setting, which LocalFragment reads when it resumes.
 */
public class ChangeLocalCityActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private String longitude;
    private String latitude;
    private String[] cities;

    @Override
    protected int getLayoutId() {
        return R.layout.change_local_city_activity;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // "longitue" (sic) is the key LocalFragment sends; both are there only once it has a fix
        longitude = getIntent().getStringExtra("longitue");
        latitude = getIntent().getStringExtra("latitude");
        cities = getResources().getStringArray(R.array.local_cities);
    }

    @Override
    protected void initView() {
        if (longitude != null && latitude != null) {
            TextView positionView = findView(R.id.change_city_position);
            positionView.setText(getString(R.string.local_change_city_position, latitude, longitude));
            positionView.setVisibility(View.VISIBLE);
        }
        ListView listView = findView(R.id.change_city_list);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        XmlUtils.getInstance(this).saveKey("name", cities[position]);
        finish();
    }
}
