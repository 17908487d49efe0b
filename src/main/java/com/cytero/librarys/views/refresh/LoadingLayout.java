/*
 * Wraps the subclass's content view in a FrameLayout and turns state changes into hook calls.
 * setState drops a repeat of the current state and otherwise stores the new state before
 * onStateChanged calls one hook, so a hook reading getState sees the new value. The pull logic
 * reads getContentSize as its threshold and feeds onPull the pulled fraction.
 */
package com.cytero.librarys.views.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base of the header and footer layouts. The subclass builds its content in createLoadingView and
 * gets one hook per state. The constructor fires no hook: subclass fields are not set yet then.
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {

    private View container;
    /**
     * NONE until the first setState, so a first RESET still runs onReset.
     */
    private State curState = State.NONE;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs inside this constructor, before subclass fields are set, so createLoadingView may
        // use only its parameters.
        container = createLoadingView(context, attrs);
        addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    protected abstract View createLoadingView(Context context, AttributeSet attrs);

    /** Shows or hides the content while the layout keeps its place. */
    public void show(boolean show) {
        container.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Does nothing here; a subclass may override it to show the label.
     */
    public void setLastUpdatedLabel(CharSequence label) {
    }

    /** Height a pull must pass before a release starts the refresh. */
    public abstract int getContentSize();

    public void setState(State state) {
        // Setting the same state twice runs its hook once.
        if (curState != state) {
            State oldState = curState;
            curState = state;
            onStateChanged(state, oldState);
        }
    }

    public State getState() {
        return curState;
    }

    /** scaleOfLayout is the pulled distance over getContentSize(). */
    public void onPull(float scaleOfLayout) {
    }

    protected void onStateChanged(State curState, State oldState) {
        switch (curState) {
            case RESET:
                onReset();
                break;
            case PULL_TO_REFRESH:
                onPullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                onReleaseToRefresh();
                break;
            case REFRESHING:
                onRefreshing();
                break;
            case NO_MORE_DATA:
                onNoMoreData();
                break;
            // NONE runs no hook.
            default:
                break;
        }
    }

    protected void onReset() {
    }

    protected void onPullToRefresh() {
    }

    protected void onReleaseToRefresh() {
    }

    protected void onRefreshing() {
    }

    protected void onNoMoreData() {
    }
}
