/*
 * Gives SlideBaseView a card look and a click listener: the constructor pads the pager and spaces
 * its pages, and onSlideClick passes a tapped position on to the listener if one is set.
 */
package com.drabetro.cloud.views;

import android.content.Context;

import com.drabetro.cloud.entities.SlideNewsEntity;

import io.dcloud.H554B8D4B.R;

/**
 * A slide header shown as cards: the current slide in the middle with the edges of its
 * neighbours beside it.
 */
public class CardSlideNewsView extends SlideBaseView {

    public interface CardSlideItemClickListener {
        void onCardSlideItemClick(int position);
    }

    private CardSlideItemClickListener itemClickListener;

    public CardSlideNewsView(Context context) {
        super(context, R.dimen.views_card_slide_height);
        float density = getResources().getDisplayMetrics().density;
        // Side padding shrinks each page, e.g. at density 3.0 it is 90px per side, and turning off
        // clipToPadding lets the neighbouring cards show inside that padding.
        int side = (int) (30 * density);
        viewPager.setPadding(side, (int) (8 * density), side, (int) (8 * density));
        viewPager.setClipToPadding(false);
        viewPager.setPageMargin((int) (10 * density));
    }

    public void setOnCardSlideNewsViewItemClickListener(CardSlideItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /** Shows the entity's slides; null or no slides hides the header. */
    public void bindData(SlideNewsEntity entity) {
        showSlideEntity(entity);
    }

    @Override
    public void onSlideClick(int position) {
        if (itemClickListener != null) {
            itemClickListener.onCardSlideItemClick(position);
        }
    }
}
