/*
 * Keeps read marks for news items in the local database. saveReadedItem stores one mark per
 * content id by deleting any older mark with that id and then inserting the new one. recordClick
 * goes from a tapped row view up to its list and finds the NewItem behind the row. It stores that
 * item's mark, flags the item read in memory and asks the list's adapter to redraw.
 */
package com.drabetro.cloud.database;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;

import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewReadedItem;

/**
 * Records what the user opened: the read marks that lists show (ReadedItemUtils reads them back).
 */
public class ActionRecorder {

    /** Keeps one read mark per content id. */
    public static void saveReadedItem(Context context, NewReadedItem item) {
        if (item == null || item.getContentid() == null) {
            return;
        }
        DbManager manager = DbManager.getInstance(context);
        DbDao<NewReadedItem> dao = new DbDao<>(context);
        // Delete before insert keeps at most one row per content id: saving a mark for id "42"
        // twice leaves one row, not two.
        manager.delete(dao, item);
        manager.insert(dao, item);
    }

    /**
     * A tapped list row: the news item behind it is marked read, stored and redrawn as read at
     * once.
     */
    public static void recordClick(Activity activity, View rowView) {
        AdapterView<?> list = findAdapterView(rowView);
        if (list == null) {
            return;
        }
        int position = list.getPositionForView(rowView);
        if (position == AdapterView.INVALID_POSITION) {
            return;
        }
        Object data = list.getItemAtPosition(position);
        // Rows whose data is not a NewItem, such as header rows, stop here.
        if (!(data instanceof NewItem)) {
            return;
        }
        NewItem item = (NewItem) data;
        if (item.getContentid() == null) {
            return;
        }
        saveReadedItem(activity, new NewReadedItem(item.getContentid(), 1));
        // The item itself is flagged, so the redraw shows it as read without reading the database
        // again.
        item.setIsReaded(1);
        Adapter adapter = list.getAdapter();
        // A list with header or footer views wraps its adapter; the wrapped adapter is the one
        // that can be told to redraw.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    /**
     * Walks up the parents from the row until an AdapterView is found, and returns null for a null
     * view or a view not inside one.
     */
    private static AdapterView<?> findAdapterView(View view) {
        ViewParent parent = view == null ? null : view.getParent();
        while (parent != null && !(parent instanceof AdapterView)) {
            parent = parent.getParent();
        }
        return (AdapterView<?>) parent;
    }
}
