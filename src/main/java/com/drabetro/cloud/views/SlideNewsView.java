/*
 * A slide header that adds only tap forwarding to the shared pager: bindData shows an entity's
 * slides and onSlideClick passes the position on. Nothing here starts the autoplay; it pages only
 * after startAutoPlay is called.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.widget.ListView;

import com.drabetro.cloud.entities.SlideNewsEntity;

import io.dcloud.H554B8D4B.R;

/**
 * The slide header of the news lists: full-width slides with their titles.
 */
public class SlideNewsView extends SlideBaseView {

    private ChildViewPager.SlideClickListener singleTouchListener;

    public SlideNewsView(Context context) {
        super(context, R.dimen.views_slide_height);
    }

    public void setSingleTouchListener(ChildViewPager.SlideClickListener listener) {
        this.singleTouchListener = listener;
    }

    /**
     * Shows the entity's slides; null or no slides hides the header. listView is the list this
     * header sits in: the pager keeps horizontal swipes from it (ChildViewPager).
     */
    public void bindData(ListView listView, SlideNewsEntity entity) {
        showSlideEntity(entity);
    }

    @Override
    public void onSlideClick(int position) {
        // Taps that arrive before a listener is set are dropped.
        if (singleTouchListener != null) {
            singleTouchListener.onSlideClick(position);
        }
    }
}
