/*
 * A horizontal strip of official accounts with subscribe buttons, built on the base list section
 * with its own layout and two divider lines. bindData hides the view when the item has no account
 * list. Otherwise it loads the thumbnail, sets the title and feeds the accounts to the adapter,
 * wiring item taps to the account detail screen and subscribe taps to OASubscribeHelper. The
 * callbacks flip the account's subscribed flag and refresh the adapter. In search mode an
 * unsubscribed account is also removed from the strip, and when the strip becomes empty its row is
 * removed from the outer list.
 */
package com.drabetro.cloud.changjiangribao.list.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.drabetro.cloud.changjiangribao.list.adapter.OAAdapter;
import com.drabetro.cloud.changjiangribao.list.helper.OASubscribeHelper;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.officialaccount.activity.PublicPlatformDetailActivity;
import com.cytero.librarys.utils.AnimationUtil;
import com.cytero.librarys.views.refresh.RecyclerViewWithHeaderFooter;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.dcloud.H554B8D4B.R;

import java.util.List;

public class ListOAView extends ListBaseView {
    /**
     * Divider lines found in initView and hidden while searching.
     */
    View bottomLine;
    View topLine;

    public ListOAView(Context context) {
        super(context);
    }

    public ListOAView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListOAView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(Context context) {
        // super.initView must run first because it inflates list_oa_view, which contains
        // bottom_line and top_line.
        super.initView(context);
        bottomLine = findViewById(R.id.bottom_line);
        topLine = findViewById(R.id.top_line);
    }

    @Override
    protected com.cytero.librarys.views.refresh.BaseRecyclerAdapter getAdapter() {
        return new OAAdapter(getContext());
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        // Horizontal orientation makes the accounts scroll sideways instead of stacking.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        return manager;
    }

    //根据数据设置View
    public void bindData(final NewItem newItem, boolean isSearching, final RecyclerView.ViewHolder holder, final RecyclerViewWithHeaderFooter recyclerView) {
        if (newItem == null || newItem.getAccountlist() == null || newItem.getAccountlist().size() == 0){
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // The icon is hidden for a null or empty thumb, but displayImage is still called with that
        // value.
        iconView.setVisibility(TextUtils.isEmpty(newItem.getThumb()) ? GONE : VISIBLE);
        ImageLoader.getInstance().displayImage(newItem.getThumb(), iconView);
        titleView.setText(newItem.getTitle());
        // A raw List: the click handlers cast its entries to NewItem, so the account list must
        // hold NewItem objects.
        final List list = newItem.getAccountlist();
        adapter.setList(list);
        // Each bind replaces both listeners. The lambdas capture this bind's list, isSearching,
        // holder and recyclerView.
        adapter.setOnItemClickListener((position, view) -> {
            openAccountDetail(list, position, view);
        });
        // Only OAAdapter has a subscribe-click hook; any other adapter type gets no subscribe
        // handling.
        if (adapter instanceof OAAdapter){
            ((OAAdapter) adapter).setOnSubscribeClickListener(position -> {
                handleSubscribeClick(list, isSearching, holder, recyclerView, position);
            });
        }

        bottomLine.setVisibility(isSearching ? GONE : VISIBLE);
        topLine.setVisibility(isSearching ? GONE : VISIBLE);
    }

    //跳转到PublicPlatformDetailActivity
    private void openAccountDetail(List list, int position, View view) {
        Intent intent = new Intent(getContext(), PublicPlatformDetailActivity.class);
        NewItem item = (NewItem) list.get(position);
        intent.putExtra("accountid", item.getContentid());
        getContext().startActivity(intent);
        AnimationUtil.setActivityAnimation(getContext(), 0);
    }

    //点击订阅按钮后的回调
    private void handleSubscribeClick(List list, boolean isSearching, RecyclerView.ViewHolder holder, RecyclerViewWithHeaderFooter recyclerView, int position) {
        NewItem newItem = (NewItem) list.get(position);
        // The current flag picks the action. The flag itself changes only in the success callbacks
        // below, not here.
        if (newItem.isIs_subscribed()) {//已经订阅
            unsubscribe(newItem,isSearching, holder, recyclerView);
            //取消订阅
        } else {//还未订阅
            subscribe(newItem);
        }
    }

    private void unsubscribe(final NewItem item, final boolean isSearching, final RecyclerView.ViewHolder holder, final RecyclerViewWithHeaderFooter recyclerView) {
        // The lambda is handed to OASubscribeHelper as its callback. It carries the item, mode,
        // holder and outer list that onUnsubscribed updates.
        OASubscribeHelper.unsubscribe(getContext(), item.getContentid(), view -> {
            onUnsubscribed(item, isSearching, recyclerView, holder, view);
        });
    }

    //取消订阅成功后的回调
    private void onUnsubscribed(NewItem item, boolean isSearching, RecyclerViewWithHeaderFooter recyclerView, RecyclerView.ViewHolder holder, View view) {
        item.setIs_subscribed(false);
        if (isSearching){
            // The account is removed from the strip only in search mode; otherwise it stays with
            // its flag cleared.
            adapter.getList().remove(item);
            // When the last account goes, the whole row is removed from the outer list at the
            // holder's current adapter position. If recyclerView is null or its adapter is not a
            // BaseRecyclerAdapter, the empty row stays.
            if (adapter.getList().size() == 0 &&
                    recyclerView != null &&
                    recyclerView.getAdapter() != null &&
                    recyclerView.getAdapter() instanceof com.cytero.librarys.views.refresh.BaseRecyclerAdapter){
                ((com.cytero.librarys.views.refresh.BaseRecyclerAdapter)recyclerView.getAdapter()).removeItem(holder.getAdapterPosition());
            }
        }
        // Redraws the strip so the subscribe buttons reflect the changed flag or the removal.
        adapter.notifyDataSetChanged();
    }

    private void subscribe(final NewItem item) {
        OASubscribeHelper.subscribe(getContext(), item.getContentid(), view -> {
            onSubscribed(item, view);
        });
    }

    //订阅成功后的回调
    private void onSubscribed(NewItem item, View view) {
        item.setIs_subscribed(true);
        // Redraws the strip so the button shows the subscribed state.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.list_oa_view;
    }
}
