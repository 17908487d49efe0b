package com.drabetro.cloud.activities.consult;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drabetro.cloud.base.BaseActivity;

import io.dcloud.H554B8D4B.R;

/**
 * The department that handles a consult reply, by its "groupid".
 */
public class ConsultTwoDepartmentActivity extends BaseActivity {

    private String groupId;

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
        TextView idText = findView(R.id.consult_department_id);
        idText.setText(getString(R.string.consult_department_id, groupId));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.consult_department_back) {
            finishActi(this, 1);
        }
    }
}
