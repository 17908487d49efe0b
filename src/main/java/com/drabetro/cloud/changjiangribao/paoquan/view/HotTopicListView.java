/*
 * The hot searches block: a HotTopicView with its own default heading and the item titles laid out
 * side by side instead of one per line. All binding and hiding comes from HotTopicView.
 */
package com.drabetro.cloud.changjiangribao.paoquan.view;

import android.content.Context;

import io.dcloud.H554B8D4B.R;

/**
 * The hot searches block above a topic's posts: a heading and the searches in a row. Gone when
 * there is nothing to show.
 */
public class HotTopicListView extends HotTopicView {

    public HotTopicListView(Context context) {
        super(context);
    }

    @Override
    protected int getDefaultTitle() {
        return R.string.paoquan_hot_searchs;
    }

    @Override
    protected int getRowsOrientation() {
        // Read once by the parent constructor when it builds the rows container.
        return HORIZONTAL;
    }
}
