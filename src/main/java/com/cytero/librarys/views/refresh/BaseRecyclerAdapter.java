/*
 * Lays out header rows followed by data rows. getItemViewType gives each header its own type from
 * HEADER_TYPE upward, onCreateViewHolder makes a frame holder for those and asks the subclass for
 * the rest, and onBindViewHolder moves each header view into its frame or binds a row by its data
 * index. Headers arrive through setHeaderViews; data is replaced or extended through setList and
 * appendList, each followed by a full notifyDataSetChanged.
 */
package com.cytero.librarys.views.refresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter of a RecyclerViewWithHeaderFooter: the header views the view hands over come first,
 * then one row per data item. Positions given to subclasses and to OnItemClickListener are data
 * indexes; refreshItem takes an adapter position (data index + getHeaderCount()).
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewWithHeaderFooter.BaseViewHolder> {

    public interface OnItemClickListener {
        void itemClick(int position, View view);
    }

    // Header i has view type HEADER_TYPE + i; rows have type 0
    private static final int HEADER_TYPE = Integer.MIN_VALUE / 2;

    protected Context context;
    /**
     * setList copies the caller's list, so later changes to that list show only if it is passed
     * again.
     */
    private List<T> dataList = new ArrayList<>();
    /**
     * Empty until setHeaderViews, so without headers every position equals its data index.
     */
    private List<View> headerViews = Collections.emptyList();
    private OnItemClickListener onItemClickListener;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    public abstract RecyclerViewWithHeaderFooter.BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    /** position is the data index. */
    public abstract void onBindItemViewHolder(RecyclerViewWithHeaderFooter.BaseViewHolder holder, int position);

    void setHeaderViews(List<View> headerViews) {
        // Kept as given, not copied.
        this.headerViews = headerViews;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setList(List<T> list) {
        dataList = list == null ? new ArrayList<T>() : new ArrayList<>(list);
        notifyDataSetChanged();
    }

    public void appendList(List<T> list) {
        if (list != null) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        // Takes a data index, not an adapter position.
        return dataList.get(position);
    }

    public int getDataCount() {
        return dataList.size();
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public void refreshItem(int adapterPosition) {
        // With two headers, data item 3 is adapter position 5.
        notifyItemChanged(adapterPosition);
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getDataCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            return HEADER_TYPE + position;
        }
        return 0;
    }

    @Override
    public RecyclerViewWithHeaderFooter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 gives 0 - HEADER_TYPE = 1073741824, far past any header count, so rows go to the
        // subclass.
        int headerIndex = viewType - HEADER_TYPE;
        if (headerIndex >= 0 && headerIndex < getHeaderCount()) {
            // Each header gets a holder of its own; the header view sits in a plain frame so that
            // it can move to a new holder when the headers change.
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new HeaderHolder(frame);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewWithHeaderFooter.BaseViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            View header = headerViews.get(position);
            FrameLayout frame = (FrameLayout) holder.itemView;
            // A view has only one parent, so it leaves any older frame first, and the frame is
            // emptied so it never holds two headers.
            if (header.getParent() != frame) {
                if (header.getParent() != null) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                frame.removeAllViews();
                frame.addView(header);
            }
            return;
        }
        // The click listener recomputes the index from getAdapterPosition so that a row shifted
        // since binding reports its current index.
        final int dataIndex = position - getHeaderCount();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition() - getHeaderCount();
                // A removed row gives NO_POSITION, -1, and thus a negative index, which is
                // ignored.
                if (onItemClickListener != null && index >= 0) {
                    onItemClickListener.itemClick(index, v);
                }
            }
        });
        onBindItemViewHolder(holder, dataIndex);
    }

    private static class HeaderHolder extends RecyclerViewWithHeaderFooter.BaseViewHolder {
        HeaderHolder(View itemView) {
            super(itemView);
        }
    }
}
