/*
 * A slide header whose autoplay follows its window attachment: it starts when attached and stops
 * when removed. Slides come from a SlideNewsEntity through bindData, and a tap on a slide goes to
 * openSlideNews with that slide's position.
 */
package com.drabetro.cloud.views;

import android.content.Context;

import com.drabetro.cloud.entities.SlideNewsEntity;
import com.drabetro.cloud.listener.ItemClickListener;

import io.dcloud.H554B8D4B.R;

/**
 * The slide header of the PaoQuan feed. It plays while it is on screen.
 */
public class FiveSlideNewsView extends SlideBaseView {

    private ItemClickListener singleTouchListener;

    public FiveSlideNewsView(Context context) {
        super(context, R.dimen.views_slide_height);
    }

    public void setSingleTouchListener(ItemClickListener listener) {
        this.singleTouchListener = listener;
    }

    public void bindData(SlideNewsEntity entity) {
        showSlideEntity(entity);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping here removes the self-reposting slide step, so a detached header stops paging.
        stopAutoPlay();
        super.onDetachedFromWindow();
    }

    @Override
    public void onSlideClick(int position) {
        singleTouchListener.openSlideNews(position);
    }
}
