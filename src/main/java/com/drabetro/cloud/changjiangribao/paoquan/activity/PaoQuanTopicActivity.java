/*
 * Hosts one menu's topic list: the menu id from the starting intent is handed to a
 * PaoQuanTopicFragment added to the screen container, and the intent's title is shown above it.
 */
package com.drabetro.cloud.changjiangribao.paoquan.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.changjiangribao.paoquan.fragment.PaoQuanTopicFragment;

import io.dcloud.H554B8D4B.R;

/**
 * One menu's topic list ("menuId") under the menu's name ("title").
 */
public class PaoQuanTopicActivity extends BaseActivity {

    public static final String EXTRA_MENU_ID = "menuId";
    public static final String EXTRA_TITLE = "title";

    @Override
    protected int getLayoutId() {
        return R.layout.paoquan_screen_activity;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Only on a fresh start: after recreation the fragment manager restores the fragment it
        // already holds, so adding another here would put a second list in the container.
        if (savedInstanceState == null) {
            PaoQuanTopicFragment fragment = new PaoQuanTopicFragment();
            Bundle args = new Bundle();
            args.putString(EXTRA_MENU_ID, getIntent().getStringExtra(EXTRA_MENU_ID));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.paoquan_screen_container, fragment).commit();
        }
    }

    @Override
    protected void initView() {
        ((TextView) findView(R.id.paoquan_screen_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
    }
}
