/*
 * Keeps index-aligned thumbs and titles lists that drive both the pager's adapter and the title
 * line, plus a self-reposting nextSlide step for autoplay. Subclasses call setSlides or
 * showSlideEntity to replace the content, startAutoPlay and stopAutoPlay to run the timer, and
 * receive taps through onSlideClick. The playing flag lets setSlides restart the timer with the
 * current interval when content changes during play.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.cloud.entities.SlideNewItem;
import com.drabetro.cloud.entities.SlideNewsEntity;
import com.drabetro.cloud.utils.ImageLoadUtils;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.H554B8D4B.R;

/**
 * The pager the slide headers share: one image per slide, the current slide's title and "n/N"
 * under it, autoplay that moves to the next slide every interval, and taps passed to
 * onSlideClick with the slide's position. Hidden while it has no slides.
 */
abstract class SlideBaseView extends FrameLayout implements ChildViewPager.SlideClickListener {

    private static final long DEFAULT_INTERVAL = 5000;

    protected final ChildViewPager viewPager;
    private final TextView titleView;
    private final TextView indexView;
    private final int slideHeight;
    private final List<String> thumbs = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private SlideNewsEntity slideEntity;
    private long interval = DEFAULT_INTERVAL;
    /**
     * True between startAutoPlay and stopAutoPlay; setSlides reads it.
     */
    private boolean playing;

    private final Runnable nextSlide = new Runnable() {
        @Override
        public void run() {
            int count = getSlideCount();
            if (count > 1) {
                // Wraps to the first slide after the last: with 3 slides, position 2 goes to (2 +
                // 1) % 3 = 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
            }
            // Reposts itself even with 0 or 1 slide, so the timer keeps running and resumes paging
            // once more slides arrive.
            postDelayed(this, interval);
        }
    };

    SlideBaseView(Context context, int heightRes) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.views_slide, this, true);
        slideHeight = getResources().getDimensionPixelSize(heightRes);
        viewPager = (ChildViewPager) findViewById(R.id.slide_view_pager);
        titleView = (TextView) findViewById(R.id.slide_title);
        indexView = (TextView) findViewById(R.id.slide_index);
        viewPager.setSlideClickListener(this);
        // Starts with an empty adapter; setSlides replaces it.
        viewPager.setAdapter(new SlideAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Lists measure their headers with an open height; the slides keep their own height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(slideHeight, MeasureSpec.EXACTLY));
    }

    /** Shows these slides from the first one; titles may hold nulls. */
    void setSlides(List<String> slideThumbs, List<String> slideTitles) {
        thumbs.clear();
        titles.clear();
        // The lists are copied, so later changes to the caller's lists do not reach the pager;
        // both must be the same size, as showTitle reads titles at the thumbs' positions.
        thumbs.addAll(slideThumbs);
        titles.addAll(slideTitles);
        // A new adapter rather than notifyDataSetChanged: this adapter keeps PagerAdapter's
        // default getItemPosition, so pages already built would not be rebuilt.
        viewPager.setAdapter(new SlideAdapter());
        viewPager.setCurrentItem(0, false);
        // Called directly because moving to the page already shown fires no onPageSelected.
        showTitle(0);
        setVisibility(thumbs.isEmpty() ? GONE : VISIBLE);
        if (playing) {
            // Restarting drops the pending step and waits a full, possibly new, interval from now.
            startAutoPlay();
        }
    }

    /** Shows a slide header's slides; qtime is the seconds each one shows. */
    void showSlideEntity(SlideNewsEntity entity) {
        slideEntity = entity;
        List<String> slideThumbs = new ArrayList<>();
        List<String> slideTitles = new ArrayList<>();
        if (entity != null && entity.getLists() != null) {
            for (SlideNewItem item : entity.getLists()) {
                slideThumbs.add(item.getThumb());
                slideTitles.add(item.getTitle());
            }
            // qtime seconds to ms: 3 gives 3000, while 0 or less falls back to 5000 in
            // setInterval. With no lists the previous interval stays.
            setInterval((long) (entity.getQtime() * 1000));
        }
        // A null entity or null lists reach here with empty lists, which hides the header.
        setSlides(slideThumbs, slideTitles);
    }

    /** ms between two slides; 0 or less keeps the default. */
    void setInterval(long ms) {
        // Takes effect at the next post; a step already pending keeps its old delay.
        interval = ms > 0 ? ms : DEFAULT_INTERVAL;
    }

    /** The slide header last shown by showSlideEntity. */
    public SlideNewsEntity getSlideEntity() {
        return slideEntity;
    }

    public int getSlideCount() {
        return thumbs.size();
    }

    public void startAutoPlay() {
        playing = true;
        // Removing first keeps at most one pending step, so repeated starts never speed up the
        // paging.
        removeCallbacks(nextSlide);
        postDelayed(nextSlide, interval);
    }

    public void stopAutoPlay() {
        playing = false;
        removeCallbacks(nextSlide);
    }

    private void showTitle(int position) {
        // Covers the empty case, where showTitle(0) runs with no slides.
        if (position >= getSlideCount()) {
            titleView.setText("");
            indexView.setText("");
            return;
        }
        String title = titles.get(position);
        titleView.setText(title == null ? "" : title);
        // One-based index: position 0 of 4 slides shows 1/4.
        indexView.setText((position + 1) + "/" + getSlideCount());
    }

    private class SlideAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return thumbs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object is the ImageView itself, since instantiateItem returns the view it
            // adds.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoadUtils.displayImage(getContext(), thumbs.get(position), imageView,
                    R.drawable.loading_single_default_bg, null);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
