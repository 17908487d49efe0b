/*
 * Shows tag names in a grid: getView reuses or inflates one cell and writes the name into it.
 * setList replaces the list the grid reads and redraws.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import io.dcloud.H554B8D4B.R;

/**
 * One cell per tag name in the tag grid of a special topic.
 */
public class TagGridAdapter extends ListBaseAdapter<String> {

    public TagGridAdapter(Context context, List<String> list) {
        super(context, list);
    }

    public void setList(List<String> list) {
        this.dataList = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the layout's root to be a TextView.
        TextView cell = (TextView) rowView(convertView, R.layout.views_tag_grid_item, parent);
        cell.setText(getItem(position));
        return cell;
    }
}
