// Stand-in for SmartRefreshLayout 1.x, which is not served: told when the user asks for a refresh or for more.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshLoadmoreListener {

    /** the list reached its end: load the next page, then call finishLoadmore */
    void onLoadmore(RefreshLayout refreshlayout);

    /** pulled down or autoRefresh: load the first page, then call finishRefresh */
    void onRefresh(RefreshLayout refreshlayout);
}
