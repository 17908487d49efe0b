/*
 * Hosts the section screen: a title bar with back and search, two menu headers filled from a menu
 * request, a post button, and an embedded area feed fragment. initData sets a white status bar and
 * reads an optional menu entity from the arguments, and initView sets the title from it, falling
 * back to a string resource. afterViewInit then starts the menu request and commits the area feed
 * into the container, which loads its own data. The post button checks login first, then a bound
 * mobile number, and only then opens the post screen.
 */
package com.drabetro.cloud.changjiangribao.paoquan.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.drabetro.cloud.helper.StatusBarHelper;
import com.drabetro.cloud.activities.BoundMobileActivity;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.changjiangribao.paoquan.activity.PostActivity;
import com.drabetro.cloud.changjiangribao.paoquan.entity.PaoQuanMenuListEntity;
import com.drabetro.cloud.changjiangribao.paoquan.view.PaoQuanTopicHeader;
import com.drabetro.cloud.changjiangribao.search.CJRBSearchNewsActivity;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.listener.LoginType;
import com.drabetro.cloud.views.LoadingView;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.cytero.librarys.utils.AnimationUtil;

import io.dcloud.H554B8D4B.R;

/**
 * The bound fields are package-visible because the view binding class assigns them directly.
 */
public class PaoQuanHomeFragment extends BaseFragment {


    @BindView(R.id.topic_header)
    PaoQuanTopicHeader topicHeader;
    @BindView(R.id.back)
    ImageView back;
    @BindView(com.zt.player.R.id.text)
    TextView title;
    @BindView(R.id.search)
    ImageView search;
    @BindView(R.id.area_header)
    PaoQuanTopicHeader areaHeader;
    @BindView(R.id.loading_view)
    LoadingView loadingView;
    @BindView(R.id.send_post_layout)
    ImageView sendPostLayout;
    /**
     * Stays null when there are no arguments or no "entity" entry, and initView then uses the
     * default title.
     */
    private MenuChildEntity menuEntity;


    @Override
    public void onClick(View view) {
        // Clicks on any other view id are ignored.
        switch (view.getId()) {
            case R.id.back:
                currentActivity.finish();
                break;
            case R.id.search:
                startActivity(new Intent(currentActivity, CJRBSearchNewsActivity.class));
                break;
            case R.id.send_post_layout:
                openPost();
                break;
        }
    }

    private void openPost() {
        if (!AccountUtils.isLogin(currentActivity)) {
            // A user who is not logged in is sent to the login screen and the post screen is not
            // opened.
            ActivityUtils.startLoginActivity(currentActivity, LoginType.LOGIN);
            return;
        }
        // Posting requires a bound mobile number
        if (TextUtils.isEmpty(AccountUtils.getMobile(currentActivity))) {
            Intent intent = new Intent(currentActivity, BoundMobileActivity.class);
            // The bound-mobile screen receives the current account entity under the
            // "accountEntity" key.
            intent.putExtra("accountEntity", AccountUtils.getAccountEntity(currentActivity));
            startActivity(intent);
            // The transition animation is applied right after the activity is started.
            AnimationUtil.setAcitiityAnimation(currentActivity, 0);
            return;
        }
        startActivity(new Intent(currentActivity, PostActivity.class));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        StatusBarHelper.setStatusBar(currentActivity, Color.WHITE, true);
        if (getArguments() != null) {
            menuEntity = (MenuChildEntity) getArguments().getSerializable("entity");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_paoquan_home;
    }


    @Override
    protected void initView(View rootView) {
        title.setText(menuEntity != null ? menuEntity.getName() : getString(R.string.pao_quan));
        back.setOnClickListener(this);
        search.setOnClickListener(this);
        sendPostLayout.setOnClickListener(this);
    }

    @Override
    protected void afterViewInit() {
        // The menu request and the child feed run independently, so the feed appears even when the
        // menus fail.
        loadMenus();
        showAreaFragment();
    }

    private void loadMenus() {
        CTMediaCloudRequest.getInstance().requestPaoQuanMenus(PaoQuanMenuListEntity.class,
                new CmsSubscriber<PaoQuanMenuListEntity>(currentActivity) {
                    @Override
                    public void onSuccess(PaoQuanMenuListEntity data) {
                        handleMenus(data);
                    }

                    @Override
                    public void onFailure(String msg) {

                    }

                    public void handleMenus(PaoQuanMenuListEntity data) {
                        // This returns only when both menu lists are missing or empty; if only one
                        // has items, the other header still receives its null or empty list.
                        if (isMenuEmpty(data)) {
                            return;
                        }
                        areaHeader.setMenuItems(data.getDomain_menus());
                        topicHeader.setMenuItems(data.getArea_menus());
                    }
                });
    }

    private boolean isMenuEmpty(PaoQuanMenuListEntity data) {
        return data == null || ((data.getArea_menus() == null || data.getArea_menus().size() == 0) &&
                (data.getDomain_menus() == null || data.getDomain_menus().size() == 0));
    }

    private void showAreaFragment() {
        PaoQuanAreaFragment areaFragment = new PaoQuanAreaFragment();
        // replace swaps out any fragment already in the container, and commitNowAllowingStateLoss
        // runs the transaction at once without throwing if state was already saved.
        getChildFragmentManager().beginTransaction().replace(R.id.container, areaFragment).commitNowAllowingStateLoss();

    }


}
