/*
 * Coordinates nested vertical scrolling between this outer layout and the list on the view pager's
 * current page. The outer layout holds a header above a menu and the pager, and scrolls itself
 * between 0 and maxScrollY. While it is below maxScrollY, or the inner list sits at its top and
 * the finger moves down, onInterceptTouchEvent takes the moves so onTouchEvent can drag or fling
 * the outer layout. When an upward drag reaches maxScrollY, the event is re-sent as DOWN so the
 * list starts its own gesture. dispatchTouchEvent does the reverse hand-off with CANCEL then DOWN.
 * Every scroll position is passed to the detail fragment.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.OverScroller;

import com.drabetro.cloud.fragments.PlatformDetailFragment;
import com.cytero.librarys.views.refresh.PullToRefreshListView;

import io.dcloud.H554B8D4B.R;

public class ScrollLayout extends LinearLayout {
    private View topBgView, newsTotalView, dashLineView, recommendView;
    private ViewPager viewPager;
    private AutoHorizontalScrollView horizontalMenu;
    private VelocityTracker velocityTracker;
    private OverScroller scroller;

    /**
     * Fling limits in pixels per second, scaled to screen density.
     */
    private int maxFlingVelocity, minFlingVelocity;
    /**
     * Largest allowed scroll offset, recomputed in onSizeChanged; scrollTo and fling clamp to it.
     */
    private int maxScrollY;
    private int touchSlop;

    /**
     * Set once a move passes touchSlop; cleared on up or cancel.
     */
    private boolean isDragging;

    private PlatformDetailFragment detailFragment;

    /**
     * Makes the CANCEL-plus-DOWN hand-back in dispatchTouchEvent fire once per hand-off;
     * onTouchEvent clears it when control passes back to the list.
     */
    private boolean cancelSent = false;

    /**
     * 外层布局是否已滚动到最大位置
     */
    private boolean atBottom = false;

    /**
     * 内层ListView
     */
    private ListView listView;

    /**
     * 用来包裹内层ListView
     */
    private PullToRefreshListView refreshListView;

    /**
     * 上一个触摸位置
     */
    private float lastTouchY;

    // 滚动时通知平台详情页面
    public void setFragment(PlatformDetailFragment detailFragment) {
        // scrollTo calls onLayoutScrolled on this fragment without a null check, so it must be set
        // before the first scroll.
        this.detailFragment = detailFragment;
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        this.scroller = new OverScroller(context);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        this.minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onMeasure, onSizeChanged and the touch code dereference these views, so the inflated
        // children must contain every id.
        this.topBgView = findViewById(R.id.detail_top_bg);
        this.newsTotalView = findViewById(R.id.news_total);
        this.dashLineView = findViewById(R.id.dash_line);
        this.recommendView = findViewById(R.id.ll_recommend_application);
        this.viewPager = (ViewPager) findViewById(R.id.platform_viewpager);
        this.horizontalMenu = (AutoHorizontalScrollView) findViewById(R.id.horizontalmenu);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.LayoutParams layoutParams = this.viewPager.getLayoutParams();
        // The pager gets exactly the height left after the menu and the news bar, e.g. 1800 − 120
        // − 100 = 1580. Only the params are changed here, so the new height applies when children
        // are next measured.
        layoutParams.height = getMeasuredHeight() - this.horizontalMenu.getMeasuredHeight() - this.newsTotalView.getMeasuredHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The news bar height is added and then subtracted, so the limit is header + recommend +
        // dash line, e.g. 400 + 300 + 100 + 2 − 100 = 702.
        this.maxScrollY = this.topBgView.getMeasuredHeight() + this.recommendView.getMeasuredHeight() + this.newsTotalView.getMeasuredHeight() + this.dashLineView.getMeasuredHeight() - this.newsTotalView.getMeasuredHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Created lazily; onInterceptTouchEvent may already have fed the intercepted move into it.
        ensureVelocityTracker();
        velocityTracker.addMovement(event);

        int action = event.getAction();
        final float y = event.getY();

        switch (action) {
            default:
                return super.onTouchEvent(event);
            // Stops any running fling so the finger catches the content; returning true keeps the
            // rest of the gesture coming here.
            case MotionEvent.ACTION_DOWN:
                if (!this.scroller.isFinished()) {
                    this.scroller.abortAnimation();
                }
                this.lastTouchY = y;
                return true;

            case MotionEvent.ACTION_MOVE:
                // dy is positive when the finger moves down; scrolling by −dy moves the content
                // with the finger, e.g. dy = −30 scrolls 30 px toward maxScrollY.
                float dy = y - this.lastTouchY;
                if (!isDragging && Math.abs(dy) > touchSlop) {
                    isDragging = true;
                }

                if (isDragging) {
                    //判断是否需要把点击时间交给内部View来处理
                    scrollBy(0, (int) -dy);
                    // Once the layout is clamped at maxScrollY and the finger is still going up,
                    // the event is rewritten as DOWN and dispatched so the inner list begins a
                    // gesture from here. Because atBottom is now true, later moves are no longer
                    // intercepted.
                    if (getScrollY() == maxScrollY) {
                        //如果上滑并且滚动到了顶端
                        if (dy < 0) {
                            event.setAction(MotionEvent.ACTION_DOWN);
                            dispatchTouchEvent(event);
                            // Re-arms the hand-back so the next downward pull at the list top can
                            // send its CANCEL again.
                            cancelSent = false;
                        }
                    }
                }
                this.lastTouchY = y;
                break;

            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                recycleVelocityTracker();
                if (!this.scroller.isFinished()) {
                    this.scroller.abortAnimation();
                }
                break;

            case MotionEvent.ACTION_UP:
                isDragging = false;
                // Velocity is capped at maxFlingVelocity and negated for fling, because a finger
                // moving down must lower the scroll offset.
                this.velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
                int velocityY = (int) this.velocityTracker.getYVelocity();
                // Releases slower than the minimum fling speed simply stop where they are.
                if (Math.abs(velocityY) > this.minFlingVelocity) {
                    fling(-velocityY);
                }
                recycleVelocityTracker();
        }

        return super.onTouchEvent(event);

    }


    /**
     * 按给定的纵向速度惯性滑动
     *
     * @param velocityY
     */
    public void fling(int velocityY) {
        // The fling is bounded to 0..maxScrollY with x held at 0; invalidate starts the
        // computeScroll frames.
        this.scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, this.maxScrollY);
        invalidate();
    }

    @Override
    public void scrollTo(int x, int y) {
        // Clamps the target, e.g. 900 with a limit of 702 becomes 702. atBottom and the fragment
        // are updated with the clamped y even when the position did not change.
        if (y < 0) {
            y = 0;
        }
        if (y > this.maxScrollY) {
            y = this.maxScrollY;
        }
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
        this.atBottom = (getScrollY() == this.maxScrollY);
        this.detailFragment.onLayoutScrolled(y);
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the scroller's position and asks for another frame until the fling
        // ends.
        if (this.scroller.computeScrollOffset()) {
            scrollTo(0, this.scroller.getCurrY());
            invalidate();
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        final float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // lastTouchY is shared with onInterceptTouchEvent and onTouchEvent, so a DOWN seen
                // here resets the reference for all of them.
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = y - lastTouchY;

                // The list is looked up on every move because the current pager page may have
                // changed.
                getCurrentListView();

                // child 0 is the first visible row; the list is at its top only when that is row 0
                View firstChild = listView.getFirstVisiblePosition() == 0 ? listView.getChildAt(0) : null;

                // Hand-back case: the outer layout is at maxScrollY, row 0 of the list sits flush
                // with its top, and this gesture has not been handed back yet.
                if (!cancelSent && firstChild != null && firstChild.getTop() == 0 && atBottom) {
                    if (dy > 0) {
                        cancelSent = true;
                        // The move becomes CANCEL so children drop the gesture. A copy set to DOWN
                        // then starts a new gesture that onInterceptTouchEvent can take. The copy
                        // is recycled because it was obtained here.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        MotionEvent downEvent = MotionEvent.obtain(ev);
                        dispatchTouchEvent(ev);
                        downEvent.setAction(MotionEvent.ACTION_DOWN);
                        boolean handled = dispatchTouchEvent(downEvent);
                        downEvent.recycle();
                        return handled;
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void getCurrentListView() {
        int currentItem = viewPager.getCurrentItem();
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) viewPager.getAdapter();
        // Gets the fragment for the current page; its view must exist and contain the refresh list
        // id.
        Fragment fragment = (Fragment) adapter.instantiateItem(viewPager, currentItem);
        refreshListView = (PullToRefreshListView) fragment.getView().findViewById(R.id.platform_home_listView);
        listView = refreshListView.getRefreshableView();
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        final float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            // The gesture has ended, so the drag flag and the velocity tracker are dropped.
            case MotionEvent.ACTION_UP:
                isDragging = false;
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_DOWN:
                /**
                 * 记住当前的位置
                 */
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = y - lastTouchY;
                getCurrentListView();
                // lastTouchY is not moved before interception, so dy measures from the DOWN point,
                // e.g. a 10 px move against a 24 px slop decides nothing yet.
                if (Math.abs(dy) > touchSlop) {
                    isDragging = true;
                    View firstChild = listView.getFirstVisiblePosition() == 0 ? listView.getChildAt(0) : null;
                    // 外层还没滚到最大位置，或内层列表已在顶端且手指向下滑动时，这里拦截。
                    if (!atBottom || (firstChild != null && firstChild.getTop() == 0 && atBottom && dy > 0)) {
                        ensureVelocityTracker();
                        // Resetting lastTouchY makes onTouchEvent's first dy start here, and
                        // recording the move lets its velocity count toward a fling.
                        lastTouchY = y;
                        velocityTracker.addMovement(ev);
                        return true;
                    }
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * The tracker exists only between the first tracked event and up or cancel;
     * recycleVelocityTracker releases it and clears the field.
     */
    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
