/*
 * Loads a department by groupid and lists the consults it handled. initView sets up the list with
 * an empty NewsAdapter and calls onRetry, which is also the LoadingView's retry action. On success
 * the name is shown and the adapter's data is replaced. A tap opens that consult by its content
 * id, with the shown department name as its page source.
 */
package com.drabetro.cloud.activities.consult;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.cloud.adapters.NewsAdapter;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.ConsultDepartmentEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.views.LoadingView;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.base.CmsSubscriber;

import io.dcloud.H554B8D4B.R;

/**
 * The department that handles a consult reply, by its "groupid": its name and the consults it has
 * handled; a tap opens the consult.
 */
public class ConsultTwoDepartmentActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        LoadingView.FailedClickListener {

    private String groupId;
    private TextView nameText;
    private NewsAdapter adapter;
    private LoadingView loadingView;

    @Override
    protected int getLayoutId() {
        return R.layout.consult_department_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        groupId = getIntent().getStringExtra("groupid");
    }

    @Override
    protected void initView() {
        findView(R.id.consult_department_back).setOnClickListener(this);
        nameText = findView(R.id.consult_department_name);
        ListView listView = findView(R.id.consult_department_list);
        // A null list makes NewsAdapter start from its own empty list, which is filled when the
        // answer comes.
        adapter = new NewsAdapter(this, null, listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadingView = findView(R.id.consult_department_loading);
        loadingView.setFailedClickListener(this);
        onRetry();
    }

    @Override
    public void onRetry() {
        loadingView.startLoading();
        CTMediaCloudRequest.getInstance().requestConsultDepartment(groupId, ConsultDepartmentEntity.class,
                new CmsSubscriber<ConsultDepartmentEntity>(this) {
                    @Override
                    public void onSuccess(ConsultDepartmentEntity data) {
                        // The name and list are written only when showLoaded, told whether data
                        // came, returns true.
                        if (loadingView.showLoaded(data != null)) {
                            nameText.setText(data.getGroupname());
                            // Cleared before adding, so a retry replaces the list instead of
                            // appending to it.
                            adapter.clearData();
                            adapter.addData(data.getLists());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        loadingView.loadFailed();
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NewItem consult = adapter.getItem(position);
        Intent intent = new Intent(this, ConsultTwoDetailActivity.class);
        intent.putExtra("contentId", consult.getContentid());
        // The name is read from the text view, so it is whatever the last successful load showed.
        intent.putExtra("pageSource", nameText.getText().toString());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only the back button has this listener.
        if (v.getId() == R.id.consult_department_back) {
            finishActi(this, 1);
        }
    }
}
