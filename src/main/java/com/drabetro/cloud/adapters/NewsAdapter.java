/*
 * Shows news items as views_news_item rows. getView reuses or inflates a row and passes it to
 * bindNewsRow, which NewsListAdapter also calls. The data list is never null, so appendData,
 * addData and clearData change it in place and refresh the list.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.utils.ImageLoadUtils;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.H554B8D4B.R;

/**
 * News rows: title, time and thumbnail; the title of a read item (isReaded 1) is grey.
 */
public class NewsAdapter extends ListBaseAdapter<NewItem> {

    protected ListView listView;

    public NewsAdapter(Context context, List<NewItem> dataList, ListView listView) {
        this(context, dataList, 0, listView);
    }

    /** listId is the menu's list style; every style shows the same row here. */
    public NewsAdapter(Context context, List<NewItem> dataList, int listId, ListView listView) {
        // A null list becomes a new empty one, so later appends have a list to add to.
        super(context, dataList != null ? dataList : new ArrayList<NewItem>());
        this.listView = listView;
    }

    public List<NewItem> getDataList() {
        return dataList;
    }

    public void appendData(List<NewItem> list) {
        if (list != null) {
            dataList.addAll(list);
        }
        // Notifies even when list is null, which only redraws the rows.
        notifyDataSetChanged();
    }

    public void addData(List<NewItem> list) {
        appendData(list);
    }

    public void clearData() {
        dataList.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = rowView(convertView, R.layout.views_news_item, parent);
        bindNewsRow(context, row, getItem(position));
        return row;
    }

    /** Fills a views_news_item row; NewsListAdapter shows its news the same way. */
    static void bindNewsRow(Context context, View row, NewItem item) {
        TextView title = (TextView) row.findViewById(R.id.news_item_title);
        TextView time = (TextView) row.findViewById(R.id.news_item_time);
        ImageView thumb = (ImageView) row.findViewById(R.id.news_item_thumb);

        title.setText(item.getTitle());
        // The colour is set every time, because a recycled row may still carry the grey of a read
        // item.
        title.setTextColor(context.getResources().getColor(
                item.getIsReaded() == 1 ? R.color.views_news_title_read : R.color.views_news_title));
        time.setText(item.getCreated() == null ? "" : item.getCreated());

        String url = item.getThumb();
        // Falls back to the first of thumbs: with thumb empty and thumbs ["a.jpg","b.jpg"], a.jpg
        // is shown. With both empty the image is hidden.
        if (TextUtils.isEmpty(url) && item.getThumbs() != null && !item.getThumbs().isEmpty()) {
            url = item.getThumbs().get(0);
        }
        if (TextUtils.isEmpty(url)) {
            thumb.setVisibility(View.GONE);
        } else {
            // Made visible again, because a reused row may have been hidden for an item without a
            // picture.
            thumb.setVisibility(View.VISIBLE);
            ImageLoadUtils.displayImage(context, url, thumb, R.drawable.loading_default_bg_1v1, null);
        }
    }
}
