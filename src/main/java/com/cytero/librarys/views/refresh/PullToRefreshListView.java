/*
 * Wraps a ListView in the pull-to-refresh base and tells that base when the list sits at its top
 * or bottom. It can also load the next page when a scroll settles at the end.
 * createRefreshableView registers this class as the list's scroll listener, and outside listeners
 * given to setOnScrollListener are forwarded after the load check. The "more data" state is
 * written to two footers: the row inside the list and the base class's footer layout. hasMoreData
 * reads the in-list row first. setScrollLoadEnabled adds that row to listView, so it relies on
 * createRefreshableView having assigned the list already.
 */
package com.cytero.librarys.views.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

import com.cytero.librarys.views.refresh.ILoadingLayout.State;

/**
 * Pull-to-refresh around a ListView. With scroll-load on, a footer row at the end of the list
 * shows the next page loading when a scroll stops at the end, and the all-loaded text once
 * setHasMoreData(false) is called.
 */
public class PullToRefreshListView extends PullToRefreshBases<ListView> implements AbsListView.OnScrollListener {

    private ListView listView;
    /**
     * Created on the first enable of scroll-load and never removed; disabling only hides it, so
     * the list never holds two load-more rows.
     */
    private FooterLoadingLayout loadMoreFooterLayout;
    private AbsListView.OnScrollListener scrollListener;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView view = new ListView(context);
        // This class takes the list's single listener slot itself, so load-on-scroll keeps working
        // while callers' listeners are chained through setOnScrollListener.
        view.setOnScrollListener(this);
        listView = view;
        return view;
    }

    @Override
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        super.setScrollLoadEnabled(scrollLoadEnabled);
        if (scrollLoadEnabled) {
            if (loadMoreFooterLayout == null) {
                loadMoreFooterLayout = new FooterLoadingLayout(getContext());
                // Not selectable, so a tap on the loading row is not delivered as an item click.
                listView.addFooterView(loadMoreFooterLayout, null, false);
            }
            loadMoreFooterLayout.show(true);
        } else if (loadMoreFooterLayout != null) {
            loadMoreFooterLayout.show(false);
        }
    }

    public void setHasMoreData(boolean hasMoreData) {
        // RESET means more pages remain; NO_MORE_DATA is the only state hasMoreData treats as the
        // end.
        State state = hasMoreData ? State.RESET : State.NO_MORE_DATA;
        if (loadMoreFooterLayout != null) {
            loadMoreFooterLayout.setState(state);
        }
        // The base footer gets the same state, so the flag holds whether or not the in-list row
        // exists.
        getFooterLoadingLayout().setState(state);
    }

    private boolean hasMoreData() {
        // Prefers the in-list row and falls back to the base footer when scroll-load was never
        // enabled.
        LoadingLayout footer = loadMoreFooterLayout != null ? loadMoreFooterLayout : getFooterLoadingLayout();
        return footer.getState() != State.NO_MORE_DATA;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void startLoading() {
        super.startLoading();
        if (loadMoreFooterLayout != null) {
            loadMoreFooterLayout.setState(State.REFRESHING);
        }
    }

    @Override
    public void onPullUpRefreshComplete() {
        super.onPullUpRefreshComplete();
        if (loadMoreFooterLayout != null) {
            // This overwrites any earlier state, NO_MORE_DATA included, so setHasMoreData(false)
            // must come after this call to keep the all-loaded text.
            loadMoreFooterLayout.setState(State.RESET);
        }
    }

    @Override
    protected boolean isReadyForPullDown() {
        Adapter adapter = listView.getAdapter();
        // No rows at all counts as ready, so an empty list can be pulled in either direction.
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        // The top of the first child is 0 when there are no children. If the first row is scrolled
        // 10px up, its top is -10 and a pull-down is refused.
        int mostTop = listView.getChildCount() > 0 ? listView.getChildAt(0).getTop() : 0;
        return listView.getFirstVisiblePosition() == 0 && mostTop >= 0;
    }

    @Override
    protected boolean isReadyForPullUp() {
        Adapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        // The last row (the load-more footer when there is one) must be in view and end inside
        // the list
        int lastItemPosition = adapter.getCount() - 1;
        int lastVisiblePosition = listView.getLastVisiblePosition();
        if (lastVisiblePosition >= lastItemPosition) {
            // Turns the adapter position into a child index, clamped to the last child. For
            // example, with first visible 20 and last visible 25 the index is 5.
            int childIndex = Math.min(lastVisiblePosition - listView.getFirstVisiblePosition(),
                    listView.getChildCount() - 1);
            View lastChild = listView.getChildAt(childIndex);
            if (lastChild != null) {
                return lastChild.getBottom() <= listView.getHeight();
            }
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads only when a scroll stops or flings, more data remains and the last row ends inside
        // the list. A fling that has not yet reached the end fails the readiness check.
        if (isScrollLoadEnabled() && hasMoreData()
                && (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
                && isReadyForPullUp()) {
            startLoading();
        }
        // Outside listeners see every state change after this class's own load check.
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
