/*
 * A slide header fed with SpecialSlideEntity items, which setSlides turns into the thumb and title
 * lists of the shared pager before starting autoplay; startScroll and stopScroll only start and
 * stop it.
 */
package com.drabetro.cloud.views;

import android.content.Context;

import com.drabetro.cloud.entities.SpecialSlideEntity;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.H554B8D4B.R;

/**
 * The slides at the top of a special topic page. Setting the slides starts them scrolling.
 */
public class SpecialTopView extends SlideBaseView {

    private ChildViewPager.SlideClickListener singleTouchListener;

    public SpecialTopView(Context context) {
        super(context, R.dimen.views_slide_height);
    }

    public void setSingleTouchListener(ChildViewPager.SlideClickListener listener) {
        this.singleTouchListener = listener;
    }

    /** intervalMs is the time each slide shows. */
    public void setSlides(List<SpecialSlideEntity> slides, long intervalMs) {
        List<String> thumbs = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        if (slides != null) {
            for (SpecialSlideEntity slide : slides) {
                thumbs.add(slide.getThumb());
                titles.add(slide.getTitle());
            }
        }
        // The interval goes first, so the timer that setSlides or startScroll restarts already
        // uses it; 0 or less means 5000 ms.
        setInterval(intervalMs);
        // Resolves to the base setSlides(List<String>, List<String>); null slides give empty lists
        // and hide the view.
        setSlides(thumbs, titles);
        startScroll();
    }

    public void startScroll() {
        startAutoPlay();
    }

    public void stopScroll() {
        stopAutoPlay();
    }

    @Override
    public void onSlideClick(int position) {
        if (singleTouchListener != null) {
            singleTouchListener.onSlideClick(position);
        }
    }
}
