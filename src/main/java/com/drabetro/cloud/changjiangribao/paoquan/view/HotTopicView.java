/*
 * Builds a block in code, with no layout file: a padded heading line and a container of rows,
 * hidden until bindData gets items. bindData clears the old rows and then either hides the block
 * or shows the given heading, or the default one, with one text line per item title. Subclasses
 * change only the default heading and the direction of the rows.
 */
package com.drabetro.cloud.changjiangribao.paoquan.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.cloud.changjiangribao.paoquan.entity.PaoQuanTopicEntity;
import com.drabetro.cloud.entities.NewItem;

import io.dcloud.H554B8D4B.R;

/**
 * The hot comments block above a topic's posts: a heading and one line per item. Gone when there
 * is nothing to show.
 */
public class HotTopicView extends LinearLayout {

    private TextView heading;
    private LinearLayout rows;

    public HotTopicView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.paoquan_block_bg));
        int padding = getResources().getDimensionPixelSize(R.dimen.DIMEN_20PX);
        setPadding(padding, padding, padding, padding);
        heading = createLine(16, R.color.color_333333);
        addView(heading);
        rows = new LinearLayout(context);
        // This is called from the constructor, so an override must not rely on fields set in its
        // own class's constructor; the overrides shown return constants.
        rows.setOrientation(getRowsOrientation());
        addView(rows);
        // The block starts hidden, so an unbound block takes no space.
        setVisibility(GONE);
    }

    protected int getDefaultTitle() {
        return R.string.paoquan_hot_comments;
    }

    protected int getRowsOrientation() {
        return VERTICAL;
    }

    public void bindData(PaoQuanTopicEntity.HotTopics topics) {
        // Rows are cleared first, so a second bind replaces them instead of adding to them, even
        // when the new data hides the block.
        rows.removeAllViews();
        if (topics == null || topics.getLists() == null || topics.getLists().isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        heading.setText(TextUtils.isEmpty(topics.getTitle()) ? getResources().getString(getDefaultTitle()) : topics.getTitle());
        for (NewItem item : topics.getLists()) {
            TextView row = createLine(14, R.color.color_666666);
            row.setText(item.getTitle());
            rows.addView(row);
        }
    }

    private TextView createLine(int sizeDp, int colorRes) {
        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        textView.setTextColor(getResources().getColor(colorRes));
        int right = getResources().getDimensionPixelSize(R.dimen.DIMEN_20PX);
        // The padding is half the 20px dimension above and below, the full value on the right and
        // none on the left: with 20px that is 10 top, 10 bottom and 20 right, which also spaces
        // out the side-by-side rows of the hot searches block.
        textView.setPadding(0, right / 2, right, right / 2);
        return textView;
    }
}
