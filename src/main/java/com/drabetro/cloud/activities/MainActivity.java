/*
 * Builds the app's top-level channel switcher. initData parses assets/channels.json into the
 * channel list and makes a fragment array of the same length. initView adds one tab per channel in
 * that order, so a channel, its tab and its fragment share one index. afterViewInit shows the
 * first channel. showChannel keeps one fragment visible at a time: it hides the current one,
 * creates or reshows the chosen one, and recolours both tabs, with current holding the shown
 * index.
 */
package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytero.librarys.utils.FastJsonTools;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.changjiangribao.paoquan.fragment.PaoQuanHomeFragment;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.fragments.LocalFragment;
import com.drabetro.cloud.fragments.NewsItemFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.dcloud.H554B8D4B.R;

/**
 * The launcher: the channels of assets/channels.json as tabs at the top, and below them the
 * shown channel's fragment, chosen by the channel's type.
 */
public class MainActivity extends BaseActivity {
    private List<MenuChildEntity> channels = new ArrayList<>();
    private List<TextView> tabs = new ArrayList<>();
    private BaseFragment[] fragments;
    /**
     * A value of -1 means nothing is shown yet, which makes the first showChannel skip the
     * hide-and-recolour step.
     */
    private int current = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.main_activity;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        try {
            MenuChildEntity[] list = FastJsonTools.createJsonBean(readAsset("channels.json"), MenuChildEntity[].class);
            channels.addAll(Arrays.asList(list));
        } catch (IOException e) {
            // The asset must ship with the app: if it cannot be read, start-up stops with an
            // unchecked exception.
            throw new IllegalStateException("assets/channels.json", e);
        }
        // The array is sized once from the parsed list, and each slot stays null until its channel
        // is first shown.
        fragments = new BaseFragment[channels.size()];
    }

    @Override
    protected void initView() {
        LinearLayout tabLayout = findView(R.id.main_channel_tabs);
        int padding = getResources().getDimensionPixelSize(R.dimen.news_tab_padding);
        for (int i = 0; i < channels.size(); i++) {
            final int index = i;
            TextView tab = new TextView(this);
            tab.setText(channels.get(i).getName());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(16);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChannel(index);
                }
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            tabs.add(tab);
        }
    }

    @Override
    protected void afterViewInit() {
        // An empty channel list leaves the container empty and current at -1.
        if (!channels.isEmpty()) {
            showChannel(0);
        }
    }

    /** The fragment for a channel's type. */
    protected BaseFragment createFragment(MenuChildEntity channel) {
        BaseFragment fragment;
        // A null type is treated as "", so it falls to the default news list like any unknown
        // type. For example, "local" gives LocalFragment and "video" gives NewsItemFragment.
        switch (channel.getType() == null ? "" : channel.getType()) {
            case "local":
                fragment = new LocalFragment();
                break;
            case "paoquan":
                fragment = new PaoQuanHomeFragment();
                break;
            default:
                fragment = new NewsItemFragment();
                break;
        }
        // Every fragment gets the channel as "entity" and its name as "pageSource", whatever its
        // type.
        Bundle args = new Bundle();
        args.putSerializable("entity", channel);
        args.putString("pageSource", channel.getName());
        fragment.setArguments(args);
        return fragment;
    }

    /** Shows channel index; a channel's fragment is made when it is first shown and kept after. */
    public void showChannel(int index) {
        // Tapping the tab already shown does nothing, so its fragment is not paused and resumed.
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            // The outgoing fragment is told it lost its tab before it is hidden. Only an existing
            // fragment shown again gets onTabResumeFragment; a newly created one does not.
            fragments[current].onTabPauseFragment();
            transaction.hide(fragments[current]);
            tabs.get(current).setTextColor(getResources().getColor(R.color.news_tab_text));
        }
        if (fragments[index] == null) {
            fragments[index] = createFragment(channels.get(index));
            transaction.add(R.id.main_channel_container, fragments[index]);
        } else {
            transaction.show(fragments[index]);
            fragments[index].onTabResumeFragment();
        }
        // The hide and the add or show go into one transaction, so they are committed together.
        transaction.commit();
        tabs.get(index).setTextColor(getResources().getColor(R.color.news_tab_text_selected));
        current = index;
    }

    private String readAsset(String name) throws IOException {
        InputStream in = getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // The whole file is collected as bytes and decoded as UTF-8 only at the end, so a
            // character split across two 4096-byte reads is not broken.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // The stream is closed in finally, so it is released even when reading or decoding
            // throws.
            in.close();
        }
    }
}
