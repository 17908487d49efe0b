/*
 * Base for the app's list adapters. It holds the context and the backing list and answers count,
 * item and id from that list. rowView lets subclasses reuse a row or inflate a new one.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * An adapter over a list of items, one row each; subclasses make the rows.
 */
public abstract class ListBaseAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> dataList;

    protected ListBaseAdapter(Context context, List<T> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // dataList must not be null here; subclasses that may get null supply their own list.
        return dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes when items are inserted before it.
        return position;
    }

    /** convertView, or a new row of the layout when there is none to reuse. */
    protected View rowView(View convertView, int layout, ViewGroup parent) {
        // Inflated against the parent but not attached to it, since ListView adds the row itself.
        return convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
    }
}
