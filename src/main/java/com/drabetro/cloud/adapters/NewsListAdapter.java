/*
 * Mixes two row types over one flat list. getItemViewType uses isTagRow to tell a tag row from a
 * news row. getView draws a tag either as a heading or as a zero-height view, and draws a news row
 * through NewsAdapter.bindNewsRow. setData swaps in a new list, tags and special type, then
 * redraws.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.cloud.entities.NewItem;

import java.util.List;

import io.dcloud.H554B8D4B.R;

/**
 * The rows of a special topic: news grouped under their tags. A group's first item is its tag
 * row (an item with the tag as title and no content id); with special type 1 it shows the tag
 * as a heading, otherwise it stays empty. Tag rows cannot be clicked.
 */
public class NewsListAdapter extends ListBaseAdapter<NewItem> {

    private static final int TYPE_NEWS = 0;
    private static final int TYPE_TAG = 1;

    private List<String> tags;
    /**
     * Stays 0 until setData is called, so tag rows are empty until then.
     */
    private int specialType;

    public NewsListAdapter(Context context, List<NewItem> dataList, List<String> tags, ListView listView) {
        super(context, dataList);
        this.tags = tags;
    }

    public void setData(Context context, List<NewItem> dataList, List<String> tags, int specialType) {
        this.context = context;
        this.dataList = dataList;
        this.tags = tags;
        this.specialType = specialType;
        notifyDataSetChanged();
    }

    private boolean isTagRow(NewItem item) {
        // A row is a tag only if it has no content id and its title is one of tags. A news item
        // whose title equals a tag still counts as news while it has a content id.
        return item.getContentid() == null && tags.contains(item.getTitle());
    }

    @Override
    public int getViewTypeCount() {
        // Two types give news rows and tag rows separate pools of reused views, so a news row
        // never receives a tag view.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isTagRow(getItem(position)) ? TYPE_TAG : TYPE_NEWS;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Tag rows are disabled, so taps and selection pass over them.
        return getItemViewType(position) == TYPE_NEWS;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewItem item = getItem(position);
        if (getItemViewType(position) == TYPE_TAG) {
            if (specialType != 1) {
                // A list keeps room for a gone row, so the row is an empty view of no height
                View empty = new View(context);
                empty.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                return empty;
            }
            // All tag rows share one pool, so the reused view may be the empty one built above,
            // which has no title view.
            if (convertView != null && convertView.findViewById(R.id.news_tag_title) == null) {
                // a reused tag row may be an empty one
                convertView = null;
            }
            View row = rowView(convertView, R.layout.views_news_tag_item, parent);
            ((TextView) row.findViewById(R.id.news_tag_title)).setText(item.getTitle());
            return row;
        }
        View row = rowView(convertView, R.layout.views_news_item, parent);
        NewsAdapter.bindNewsRow(context, row, item);
        return row;
    }
}
