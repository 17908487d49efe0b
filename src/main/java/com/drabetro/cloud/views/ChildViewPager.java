/*
 * Runs its own tap and direction checks in dispatchTouchEvent before the ViewPager sees each
 * event: on down it claims the gesture from the parent, on move it gives it back if the finger
 * goes mostly vertical, and on up it reports a tap to the listener.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A ViewPager inside a scrolling list: it keeps horizontal swipes from the list and reports a
 * tap (a touch that barely moves) as a click on the current page.
 */
public class ChildViewPager extends ViewPager {

    public interface SlideClickListener {
        void onSlideClick(int position);
    }

    private SlideClickListener slideClickListener;
    private float downX;
    private float downY;
    /**
     * The system's scaled touch slop, read once; movement under it counts as no movement.
     */
    private final int touchSlop;

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSlideClickListener(SlideClickListener listener) {
        this.slideClickListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Claims the gesture at once, or the list could take a sideways swipe before the
                // pager starts to page.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // A mostly vertical move is left to the list
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                if (dy > touchSlop && dy > dx) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Both axes must stay under the slop: with a slop of 24px, a lift 10px right and
                // 30px down is no tap. An empty or missing adapter gives no click.
                if (Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop
                        && slideClickListener != null && getAdapter() != null && getAdapter().getCount() > 0) {
                    slideClickListener.onSlideClick(getCurrentItem());
                }
                break;
            default:
                break;
        }
        // Always passes the event on, so paging still works and a tap does not stop the
        // ViewPager's own handling.
        return super.dispatchTouchEvent(ev);
    }
}
