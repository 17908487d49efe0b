/*
 * Keeps the header views and passes this view's own list object, not a copy, to a
 * BaseRecyclerAdapter when one is set. Later additions and removals are signalled only with
 * notifyDataSetChanged, so the adapter sees them only if it keeps that object. Adapters of any
 * other type never receive headers.
 */
package com.cytero.librarys.views.refresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView whose header views are shown above the rows of its BaseRecyclerAdapter.
 */
public class RecyclerViewWithHeaderFooter extends RecyclerView {

    /**
     * Duplicates are allowed: adding a view twice appends it twice, and remove drops only its
     * first occurrence.
     */
    private final List<View> headerViews = new ArrayList<>();

    public RecyclerViewWithHeaderFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter instanceof BaseRecyclerAdapter) {
            ((BaseRecyclerAdapter<?>) adapter).setHeaderViews(headerViews);
        }
        super.setAdapter(adapter);
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        notifyHeadersChanged();
    }

    public void removeHeaderView(View view) {
        // Redraws only when the view was actually in the list.
        if (headerViews.remove(view)) {
            notifyHeadersChanged();
        }
    }

    public void addScrollListener(OnScrollListener listener) {
        addOnScrollListener(listener);
    }

    private void notifyHeadersChanged() {
        // Only a BaseRecyclerAdapter was given the header list, so other adapters are not
        // refreshed.
        if (getAdapter() instanceof BaseRecyclerAdapter) {
            getAdapter().notifyDataSetChanged();
        }
    }

    /** Base of the row holders of the adapters shown in this view. */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }
}
