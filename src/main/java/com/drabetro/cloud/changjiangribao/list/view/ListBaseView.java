/*
 * An abstract titled list section. Each constructor inflates the layout chosen by getLayoutId into
 * this RelativeLayout and looks up the icon, title, more icon, more area and RecyclerView. It then
 * installs the subclass's layout manager and adapter. Subclasses must supply the adapter and may
 * override the layout or the layout manager. Both hooks run from inside the superclass
 * constructor, so they execute before any subclass field initializers. A tap on the more area goes
 * to an OnMoreClickListener if one is set, and item taps go to the adapter.
 */
package com.drabetro.cloud.changjiangribao.list.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytero.librarys.utils.BgTool;
import com.zt.player.R;

public abstract class ListBaseView extends RelativeLayout {
    protected TextView titleView;
    protected ImageView iconView;
    protected TextView moreIconView;
    protected View moreLayout;
    protected RecyclerView recyclerView;
    protected com.cytero.librarys.views.refresh.BaseRecyclerAdapter adapter;
    protected OnMoreClickListener moreClickListener;

    public ListBaseView(Context context) {
        super(context);
        initView(context);
    }

    public ListBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ListBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    //初始化控件
    protected void initView(Context context) {
        // Inflating with this as root attaches the layout's views as children, so the findViewById
        // calls below search inside it.
        inflate(context, getLayoutId(), this);
        iconView = findViewById(R.id.icon);
        titleView = findViewById(R.id.text);
        moreIconView = findViewById(io.dcloud.H554B8D4B.R.id.more_icon);
        BgTool.setTextColorAndIcon(context, moreIconView, io.dcloud.H554B8D4B.R.string.text_icon_scroll_right);
        moreLayout = findViewById(io.dcloud.H554B8D4B.R.id.more_layout);
        recyclerView = findViewById(io.dcloud.H554B8D4B.R.id.recycler_view);
        recyclerView.setLayoutManager(getLayoutManager());
        // getAdapter is called only once, here. The same instance is kept in adapter and set on
        // the RecyclerView, so later list updates must go through this field.
        adapter = getAdapter();
        recyclerView.setAdapter(adapter);

        // The listener reads moreClickListener at click time, so a listener set after construction
        // still works. A later setOnClickListener on this view replaces it.
        findViewById(io.dcloud.H554B8D4B.R.id.more_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreClickListener != null) {
                    moreClickListener.onMoreClick(v);
                }
            }
        });
    }

    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    //设置监听
    public void setOnMoreClickListener(OnMoreClickListener listener) {
        moreClickListener = listener;
    }

    //设置监听
    public void setOnItemClickListener(com.cytero.librarys.views.refresh.BaseRecyclerAdapter.OnItemClickListener listener) {
        // adapter is null only if getAdapter returned null; in that case the listener is dropped.
        if (adapter != null) {
            adapter.setOnItemClickListener(listener);
        }
    }

    protected abstract com.cytero.librarys.views.refresh.BaseRecyclerAdapter getAdapter();

    protected int getLayoutId() {
        return io.dcloud.H554B8D4B.R.layout.list_base_view;
    }

    public interface OnMoreClickListener {
        public void onMoreClick(View view);
    }
}
