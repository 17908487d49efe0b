/*
 * Scroll listener that drives an ImageLoader's pause and resume from the list's scroll state. The
 * two flags choose whether dragging, flinging or both hold loading back.
 */
package com.zt.player;

import android.support.v7.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Holds image loading back while the list is dragged or flung, and lets it go on when the list
 * stops.
 */
public class PauseOnRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    private final ImageLoader imageLoader;
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;

    public PauseOnRecyclerViewScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
        this.imageLoader = imageLoader;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Before the loader is initialised, state changes are skipped rather than passed to pause
        // or resume.
        if (!imageLoader.isInited()) {
            return;
        }
        switch (newState) {
            // Idle always resumes whatever the flags are, so a pause from either moving state
            // never outlasts the scroll.
            case RecyclerView.SCROLL_STATE_IDLE:
                imageLoader.resume();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (pauseOnScroll) {
                    imageLoader.pause();
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (pauseOnFling) {
                    imageLoader.pause();
                }
                break;
        }
    }
}
