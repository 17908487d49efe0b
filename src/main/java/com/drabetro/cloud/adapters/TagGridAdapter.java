package com.drabetro.cloud.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import io.dcloud.H554B8D4B.R;

/**
 * One cell per tag name in the tag grid of a special topic.
 */
public class TagGridAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;

    public TagGridAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    public void setList(List<String> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.views_tag_grid_item, parent, false);
        }
        ((TextView) convertView).setText(getItem(position));
        return convertView;
    }
}
