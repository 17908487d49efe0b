// Stand-in for SmartRefreshLayout 1.x, which is not served: what a refresh layout offers its users.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

public interface RefreshLayout {

    RefreshLayout setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener);

    RefreshLayout setEnableLoadmore(boolean enable);

    /** true: there is no more data, so reaching the list's end loads nothing */
    RefreshLayout setLoadmoreFinished(boolean finished);

    /** Shows the refresh progress and calls onRefresh; false when a refresh is already running. */
    boolean autoRefresh();

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadmore();
}
