package com.drabetro.cloud.changjiangribao.paoquan.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.drabetro.cloud.base.BaseActivity;

import io.dcloud.H554B8D4B.R;

/**
 * Writing a community post: only started here, so a screen with its title.
 */
public class PostActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.paoquan_screen_activity;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView() {
        ((TextView) findView(R.id.paoquan_screen_title)).setText(getTitle());
    }
}
