/*
 * Horizontally scrolling row of text menu entries. initView adds one horizontal LinearLayout as
 * the scroll view's only child, and setMenuItems appends a TextView for each item that opens that
 * item through PaoQuanNavigator when tapped. The container gets a DIMEN_20DP left padding and each
 * entry a DIMEN_20DP right margin, so entries are evenly spaced from the left edge.
 */
package com.drabetro.cloud.changjiangribao.paoquan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.cloud.changjiangribao.paoquan.PaoQuanNavigator;
import com.drabetro.cloud.changjiangribao.paoquan.entity.PaoQuanMenuItem;

import io.dcloud.H554B8D4B.R;

import java.util.ArrayList;

public class PaoQuanTopicHeader extends HorizontalScrollView {
    private LinearLayout container;

    public PaoQuanTopicHeader(Context context) {
        super(context);
        initView(context);
    }

    public PaoQuanTopicHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PaoQuanTopicHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        // HorizontalScrollView accepts only one direct child, so every entry goes into this
        // container rather than into the scroll view.
        container = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        int left = getResources().getDimensionPixelSize(R.dimen.DIMEN_20DP);
        container.setPadding(left, 0, 0, 0);
        addView(container, params);

        setHorizontalScrollBarEnabled(false);
    }

    /**
     * A null or empty list hides the row. Entries are only appended and never removed, so calling
     * this twice shows both lists one after the other.
     */
    public void setMenuItems(final ArrayList<PaoQuanMenuItem> items) {
        if (items == null || items.size() == 0) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }

        for (int i = 0; i < items.size(); i++) {
            TextView textView = createMenuItemView(items.get(i));
            // index is copied into a final local so that each listener opens its own item; items
            // is final for the same capture rule.
            final int index = i;
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PaoQuanNavigator.open(getContext(), null, items.get(index));
                }
            });
            container.addView(textView);
        }
    }

    private TextView createMenuItemView(PaoQuanMenuItem entity) {
        TextView textView = new TextView(getContext());
        // The size is given in dip, so unlike sp it does not follow the user's font scale setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setTextColor(getResources().getColor(R.color.color_666666));
        textView.setText(entity.getName());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.DIMEN_20DP);
        textView.setLayoutParams(params);
        return textView;
    }
}
