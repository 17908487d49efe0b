/*
 * Turns vertical drags on a scrollable child into pull-to-refresh and pull-to-load by scrolling
 * this LinearLayout itself, with negative scrollY showing the header and positive the footer.
 * onInterceptTouchEvent decides from the drag and the subclass's isReadyForPullDown and
 * isReadyForPullUp when to take a gesture from the child; onTouchEvent then moves the layout
 * through pullHeaderLayout or pullFooterLayout and on release starts a refresh or load, or scrolls
 * back. pullDownState and pullUpState mirror the header and footer states and block repeat starts;
 * callers end each cycle with onPullDownRefreshComplete or onPullUpRefreshComplete.
 */
package com.cytero.librarys.views.refresh;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cytero.librarys.views.refresh.ILoadingLayout.State;

/**
 * A vertical layout of header, refreshable view and footer. The header and footer sit outside
 * the visible area (negative padding); a pull scrolls this layout to show them. Pulling the
 * header past its height and releasing calls onPullDownToRefresh, the footer likewise calls
 * onPullUpToRefresh.
 */
public abstract class PullToRefreshBases<T extends View> extends LinearLayout {

    /**
     * Called once per started refresh or load; until the matching complete method runs, the header
     * or footer stays held open and later releases return to it.
     */
    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBases<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBases<V> refreshView);
    }

    private static final int SCROLL_DURATION = 150;
    // The layout moves by the finger's distance divided by this
    private static final float OFFSET_RADIO = 2.5f;

    private LoadingLayout headerLayout;
    private LoadingLayout footerLayout;
    private FrameLayout refreshableViewWrapper;
    private T refreshableView;
    private OnRefreshListener<T> refreshListener;

    /**
     * Pull thresholds from getContentSize, refreshed after every layout pass.
     */
    private int headerHeight;
    private int footerHeight;
    /**
     * Pull-down is on by default; pull-up loading needs setPullLoadEnabled(true).
     */
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled = false;
    private boolean scrollLoadEnabled = false;
    /**
     * Set once onInterceptTouchEvent claims the gesture; cleared on down, up and cancel.
     */
    private boolean isHandledTouchEvent = false;
    private float lastMotionY = -1;
    private int touchSlop;
    private State pullDownState = State.NONE;
    private State pullUpState = State.NONE;
    /**
     * The running scroll animation, if any; smoothScrollTo stops it before starting another.
     */
    private SmoothScrollRunnable smoothScrollRunnable;

    public PullToRefreshBases(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // These factories run inside the constructor, so overrides must not rely on subclass
        // fields, which are not yet set.
        headerLayout = createHeaderLoadingLayout(context, attrs);
        footerLayout = createFooterLoadingLayout(context, attrs);
        refreshableView = createRefreshableView(context, attrs);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        addView(headerLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The real height is set in onSizeChanged: the wrapper fills this view, the header and
        // footer lie beyond it.
        addView(refreshableViewWrapper, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
        addView(footerLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Fires after each layout pass in the tree, so thresholds and padding follow any resize of
        // the loading layouts.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                refreshLoadingViewsSize();
            }
        });
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Asked on every move; true lets a downward drag pull the header instead of scrolling the
     * child.
     */
    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    protected LoadingLayout createHeaderLoadingLayout(Context context, AttributeSet attrs) {
        return new CustomHeaderLoadingLayout(context);
    }

    protected LoadingLayout createFooterLoadingLayout(Context context, AttributeSet attrs) {
        return new FooterLoadingLayout(context);
    }

    private void refreshLoadingViewsSize() {
        // The threshold is the content size, or the measured height when that is 0 or less, while
        // the padding always uses the measured height.
        headerHeight = contentHeight(headerLayout);
        footerHeight = contentHeight(footerLayout);
        // A 180 px header gives top padding -180, placing it just above the visible area; scrollY
        // -180 shows it fully.
        int top = -headerLayout.getMeasuredHeight();
        int bottom = -footerLayout.getMeasuredHeight();
        // Compared first so that an unchanged padding is not set again from every layout callback.
        if (getPaddingTop() != top || getPaddingBottom() != bottom) {
            setPadding(getPaddingLeft(), top, getPaddingRight(), bottom);
        }
    }

    private static int contentHeight(LoadingLayout layout) {
        int height = layout.getContentSize();
        return height > 0 ? height : layout.getMeasuredHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ViewGroup.LayoutParams lp = refreshableViewWrapper.getLayoutParams();
        // E.g. h = 1600 gives the wrapper 1600 px, leaving the header at negative y and the footer
        // past 1600.
        if (lp.height != h) {
            lp.height = h;
            refreshableViewWrapper.requestLayout();
        }
        // A layout request from inside a layout pass is dropped, so it is posted.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With both pulls off, every touch goes to the child.
        if (!pullRefreshEnabled && !pullLoadEnabled) {
            return false;
        }
        int action = event.getActionMasked();
        // Up and cancel end any claim here; once a gesture is claimed this method is not called
        // again for it, and its end goes to onTouchEvent.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isHandledTouchEvent = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && isHandledTouchEvent) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = event.getY();
                isHandledTouchEvent = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = event.getY() - lastMotionY;
                // While a refresh or load is held open, any move counts, so the visible header or
                // footer can be pushed without passing the slop.
                if (Math.abs(deltaY) > touchSlop || isPullRefreshing() || isPullLoading()) {
                    // lastMotionY moves only past the slop, so small moves add up: with a slop of
                    // 24, moves of 10 px can claim on the third.
                    lastMotionY = event.getY();
                    int scrollY = getScrollY();
                    // Pull-down is claimed while the header shows or for a downward move over half
                    // a pixel, and only when isReadyForPullDown agrees.
                    if (pullRefreshEnabled && isReadyForPullDown() && (scrollY < 0 || deltaY > 0.5f)) {
                        isHandledTouchEvent = true;
                    } else if (pullLoadEnabled && isReadyForPullUp() && (scrollY > 0 || deltaY < -0.5f)) {
                        isHandledTouchEvent = true;
                    }
                }
                break;
            default:
                break;
        }
        return isHandledTouchEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = event.getY();
                isHandledTouchEvent = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move is applied as a step from the previous one.
                float deltaY = event.getY() - lastMotionY;
                lastMotionY = event.getY();
                int scrollY = getScrollY();
                // At rest the drag direction picks the side; once scrolled, the sign of scrollY
                // keeps the same side whichever way the finger goes.
                if (pullRefreshEnabled && (scrollY < 0 || (scrollY == 0 && deltaY > 0)) && isReadyForPullDown()) {
                    // A 250 px drag moves the layout 100 px.
                    pullHeaderLayout(deltaY / OFFSET_RADIO);
                    handled = true;
                } else if (pullLoadEnabled && (scrollY > 0 || (scrollY == 0 && deltaY < 0)) && isReadyForPullUp()) {
                    pullFooterLayout(deltaY / OFFSET_RADIO);
                    handled = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a gesture claimed in onInterceptTouchEvent is settled here.
                if (isHandledTouchEvent) {
                    isHandledTouchEvent = false;
                    // Past the threshold a refresh starts; resetHeaderLayout then holds the header
                    // open during it or scrolls it away.
                    if (getScrollY() < 0) {
                        if (pullDownState == State.RELEASE_TO_REFRESH) {
                            startRefreshing();
                            handled = true;
                        }
                        resetHeaderLayout();
                    } else if (getScrollY() > 0) {
                        if (pullUpState == State.RELEASE_TO_REFRESH) {
                            startLoading();
                            handled = true;
                        }
                        resetFooterLayout();
                    }
                }
                break;
            default:
                break;
        }
        return handled;
    }

    private void pullHeaderLayout(float delta) {
        int oldScrollY = getScrollY();
        // Pushing back past the start ends at 0 rather than showing the footer
        if (delta < 0 && (oldScrollY - delta) >= 0) {
            // E.g. at scrollY -20 an upward delta of -30 would land on +10, so the scroll stops at
            // 0.
            scrollTo(0, 0);
            return;
        }
        State state = pull(delta, headerLayout, headerHeight);
        // While refreshing the header keeps REFRESHING however far it is moved.
        if (!isPullRefreshing()) {
            pullDownState = state;
            headerLayout.setState(state);
        }
    }

    private void pullFooterLayout(float delta) {
        int oldScrollY = getScrollY();
        // Mirror of the header: at scrollY 20 a downward delta of 30 would land on -10, so it
        // stops at 0.
        if (delta > 0 && (oldScrollY - delta) <= 0) {
            scrollTo(0, 0);
            return;
        }
        State state = pull(delta, footerLayout, footerHeight);
        // With no more data the footer keeps showing the all-loaded text and a release loads
        // nothing
        if (!isPullLoading() && footerLayout.getState() != State.NO_MORE_DATA) {
            pullUpState = state;
            footerLayout.setState(state);
        }
    }

    // Scrolls by the pull and shows it on layout; past its height a release refreshes
    private State pull(float delta, LoadingLayout layout, int height) {
        // The minus turns finger travel into scroll: a downward delta of 40 lowers scrollY by 40
        // and reveals more header.
        scrollBy(0, -(int) delta);
        int scrollY = Math.abs(getScrollY());
        if (height != 0) {
            // E.g. 90 px pulled on a 120 px header reports 0.75; a zero height is skipped rather
            // than divided by.
            layout.onPull(scrollY / (float) height);
        }
        // Strictly past the height: exactly 120 of 120 is still PULL_TO_REFRESH.
        return scrollY > height ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
    }

    private void resetHeaderLayout() {
        // During a refresh the header settles fully shown at -headerHeight instead of resetting.
        if (isPullRefreshing()) {
            smoothScrollTo(-headerHeight, SCROLL_DURATION);
        } else {
            smoothScrollTo(0, SCROLL_DURATION);
            pullDownState = State.RESET;
            headerLayout.setState(State.RESET);
        }
    }

    private void resetFooterLayout() {
        if (isPullLoading()) {
            smoothScrollTo(footerHeight, SCROLL_DURATION);
        } else {
            smoothScrollTo(0, SCROLL_DURATION);
            // NO_MORE_DATA survives a release; onPullUpRefreshComplete is what clears it.
            if (footerLayout.getState() != State.NO_MORE_DATA) {
                pullUpState = State.RESET;
                footerLayout.setState(State.RESET);
            }
        }
    }

    protected void startRefreshing() {
        // A start during a running refresh is dropped, so the listener hears once per cycle.
        if (isPullRefreshing()) {
            return;
        }
        // State is set before the listener runs, so a listener that completes at once sees
        // isPullRefreshing true and ends the cycle.
        pullDownState = State.REFRESHING;
        headerLayout.setState(State.REFRESHING);
        if (refreshListener != null) {
            refreshListener.onPullDownToRefresh(this);
        }
    }

    protected void startLoading() {
        if (isPullLoading()) {
            return;
        }
        pullUpState = State.REFRESHING;
        footerLayout.setState(State.REFRESHING);
        if (refreshListener != null) {
            refreshListener.onPullUpToRefresh(this);
        }
    }

    public boolean isPullRefreshing() {
        return pullDownState == State.REFRESHING;
    }

    public boolean isPullLoading() {
        return pullUpState == State.REFRESHING;
    }

    /** Ends a pull-down refresh: the header scrolls away and resets. */
    public void onPullDownRefreshComplete() {
        // Does nothing when no refresh is running.
        if (isPullRefreshing()) {
            pullDownState = State.RESET;
            headerLayout.setState(State.RESET);
            smoothScrollTo(0, SCROLL_DURATION);
        }
    }

    /** Ends a load of the next page; the footer resets, which also clears the no-more-data state. */
    public void onPullUpRefreshComplete() {
        // Resets without checking isPullLoading, and scrolls only if the footer is showing.
        pullUpState = State.RESET;
        footerLayout.setState(State.RESET);
        if (getScrollY() > 0) {
            smoothScrollTo(0, SCROLL_DURATION);
        }
    }

    /** Shows the header and starts a refresh as a pull would, after delayMillis. */
    public void doPullRefreshing(final boolean smoothScroll, long delayMillis) {
        // If a refresh is already running only the scroll happens; headerHeight is 0 if no layout
        // has run yet, and then nothing moves.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startRefreshing();
                smoothScrollTo(-headerHeight, smoothScroll ? SCROLL_DURATION : 0);
            }
        }, delayMillis);
    }

    public void setLastUpdatedLabel(CharSequence label) {
        // LoadingLayout's own version ignores the label, so the effect depends on the header
        // class.
        headerLayout.setLastUpdatedLabel(label);
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        this.refreshListener = refreshListener;
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        this.pullLoadEnabled = pullLoadEnabled;
    }

    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        this.scrollLoadEnabled = scrollLoadEnabled;
    }

    public boolean isScrollLoadEnabled() {
        return scrollLoadEnabled;
    }

    protected LoadingLayout getFooterLoadingLayout() {
        return footerLayout;
    }

    private void smoothScrollTo(int newScrollValue, long duration) {
        // Stopped first so that two runnables never drive scrollY at once.
        if (smoothScrollRunnable != null) {
            smoothScrollRunnable.stop();
            smoothScrollRunnable = null;
        }
        if (getScrollY() == newScrollValue) {
            return;
        }
        if (duration <= 0) {
            scrollTo(0, newScrollValue);
            return;
        }
        smoothScrollRunnable = new SmoothScrollRunnable(getScrollY(), newScrollValue, duration);
        post(smoothScrollRunnable);
    }

    private class SmoothScrollRunnable implements Runnable {
        private final Interpolator interpolator = new DecelerateInterpolator();
        private final int scrollFrom;
        private final int scrollTo;
        private final long duration;
        /**
         * -1 until the first run, which only records the time and moves nothing.
         */
        private long startTime = -1;
        private boolean running = true;

        SmoothScrollRunnable(int fromY, int toY, long duration) {
            this.scrollFrom = fromY;
            this.scrollTo = toY;
            this.duration = duration;
        }

        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (startTime == -1) {
                startTime = SystemClock.uptimeMillis();
            } else {
                // E.g. 75 ms into 150 ms gives 0.5, which the decelerate curve 1 - (1 - t)^2 turns
                // into 0.75, so a scroll from -180 to 0 is at -45.
                float fraction = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) duration);
                int y = scrollFrom + Math.round((scrollTo - scrollFrom) * interpolator.getInterpolation(fraction));
                scrollTo(0, y);
                // The fraction is capped at 1, so the last step lands exactly on the target.
                if (fraction >= 1f) {
                    return;
                }
            }
            postDelayed(this, 16);
        }

        void stop() {
            running = false;
            // removeCallbacks drops a pending post, and running false makes any later run return
            // at once.
            removeCallbacks(this);
        }
    }
}
