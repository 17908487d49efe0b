package com.drabetro.cloud.activities.broken;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.BrokeItem;

import io.dcloud.H554B8D4B.R;

/**
 * A published report ("entity"). "isMyBroke" marks the member's own report, "isFromEdit" one just
 * sent from the editor.
 */
public class BrokeDetailActivity extends BaseActivity {
    private BrokeItem entity;

    @Override
    protected int getLayoutId() {
        return R.layout.broke_form_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        entity = (BrokeItem) getIntent().getSerializableExtra("entity");
    }

    @Override
    protected void initView() {
        String text = getString(R.string.broke_detail_number, entity.getReportid());
        if (getIntent().getBooleanExtra("isMyBroke", false)) {
            text += "\n" + getString(R.string.broke_detail_mine);
        }
        if (getIntent().getBooleanExtra("isFromEdit", false)) {
            text += "\n" + getString(R.string.broke_detail_sent);
        }
        ((TextView) findView(R.id.broke_form_text)).setText(text);
        findView(R.id.broke_form_edit).setVisibility(View.GONE);
        findView(R.id.broke_form_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finishActi(this, 1);
    }
}
