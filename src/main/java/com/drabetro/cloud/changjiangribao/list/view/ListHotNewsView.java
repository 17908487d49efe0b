/*
 * Hot-news section. bindData hides the view when the item carries no hot news; otherwise it shows
 * the hot icon and title, fills the adapter and registers itself for item taps. The more area
 * opens HotNewsActivity with the bound item. An item tap opens the news detail screen for that
 * position only when a network is available; otherwise it shows a toast.
 */
package com.drabetro.cloud.changjiangribao.list.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.changjiangribao.list.adapter.HotNewsAdapter;
import com.drabetro.cloud.changjiangribao.list.activity.HotNewsActivity;
import com.drabetro.cloud.entities.NewItem;
import com.cytero.librarys.utils.AppUtil;
import com.cytero.librarys.utils.ToastUtils;

import io.dcloud.H554B8D4B.R;

public class ListHotNewsView extends ListBaseView implements com.cytero.librarys.views.refresh.BaseRecyclerAdapter.OnItemClickListener {
    private NewItem newItem;

    public ListHotNewsView(Context context) {
        super(context);
    }

    public ListHotNewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListHotNewsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected com.cytero.librarys.views.refresh.BaseRecyclerAdapter getAdapter() {
        return new HotNewsAdapter(getContext());
    }

    //根据数据设置View
    public void bindData(NewItem newItem) {
        // A null item, a null list and an empty list all end in GONE. newItem keeps any earlier
        // value in that case, so openHotNewsActivity still uses the previous binding.
        if (newItem == null || newItem.getHotnews() == null || newItem.getHotnews().size() == 0){
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        this.newItem = newItem;
        iconView.setImageResource(R.drawable.news_icon_hot);
        iconView.setVisibility(VISIBLE);
        titleView.setText(newItem.getTitle());
        adapter.setList(newItem.getHotnews());
        adapter.setOnItemClickListener(this);
        // This replaces the base class click listener on moreLayout, so after the first bind any
        // OnMoreClickListener set on this view is no longer called.
        moreLayout.setOnClickListener(this::onMoreLayoutClick);
    }

    //点击更多后的回调
    private void onMoreLayoutClick(View v) {
        openHotNewsActivity();
    }

    //打开HotNewsActivity
    public void openHotNewsActivity() {
        // Guards against taps before any successful bind.
        if (newItem == null) {
            return;
        }
        Intent intent = new Intent(getContext(), HotNewsActivity.class);
        intent.putExtra("NewItem", newItem);
        getContext().startActivity(intent);
    }

    //点击列表某个item后的回调
    @Override
    public void itemClick(int position, View view) {
        if (!AppUtil.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), getResources().getString(R.string.nonet));
            return;
        }
        // Passes the whole adapter list together with the tapped index.
        ActivityUtils.startNewsDetailActivity(getContext(), position, adapter.getList());
    }
}
