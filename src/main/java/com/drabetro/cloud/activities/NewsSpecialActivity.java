/*
 * Hosts a special-topic fragment under a title and reacts to its callbacks. initView shows the
 * item's title and adds the fragment once, passing the item as "entity". The fragment later
 * reports the topic's own title, which replaces the item's title. It can also ask for full screen,
 * which hides the title and the action bar. Back first gives the fragment the chance to leave full
 * screen.
 */
package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.fragments.NewsSpecialFragment;

import io.dcloud.H554B8D4B.R;

/** A special topic ("newsItem", the topic's NewItem, as the detail screens get it) under its title. */
public class NewsSpecialActivity extends BaseActivity implements NewsSpecialFragment.SpecialInfoListener {
    private NewItem item;
    private TextView titleView;

    @Override
    protected int getLayoutId() {
        return R.layout.special_activity;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        item = (NewItem) getIntent().getSerializableExtra("newsItem");
    }

    @Override
    protected void initView() {
        titleView = findView(R.id.special_title);
        titleView.setText(item.getTitle());
        // The fragment is added only when the container is empty, so a recreated activity keeps
        // the fragment the manager restored instead of adding a second one.
        if (getSupportFragmentManager().findFragmentById(R.id.special_container) == null) {
            NewsSpecialFragment fragment = new NewsSpecialFragment();
            Bundle args = new Bundle();
            args.putSerializable("entity", item);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.special_container, fragment).commit();
        }
    }

    @Override
    public void onSpecialInfo(String contentId, String link, String desc, String imgUrl, String title) {
        titleView.setText(title);
    }

    @Override
    public void onFullScreen(boolean full) {
        titleView.setVisibility(full ? View.GONE : View.VISIBLE);
        if (full) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActionBar().hide();
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActionBar().show();
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment returns true when it handled back by leaving full screen, and only
        // otherwise does the screen close.
        if (!((NewsSpecialFragment) getSupportFragmentManager().findFragmentById(R.id.special_container)).leaveFullScreen()) {
            super.onBackPressed();
        }
    }
}
