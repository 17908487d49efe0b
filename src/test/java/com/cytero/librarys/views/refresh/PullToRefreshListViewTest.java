package com.cytero.librarys.views.refresh;

import static com.drabetro.TestUtil.idle;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.cytero.librarys.views.refresh.ILoadingLayout.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.dcloud.H554B8D4B.R;

/** The pull of the list with its header (the load at the end: NewsItemFragmentTest). */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

    private PullToRefreshListView refreshView;
    private int pullDowns;

    @Test
    public void pullDownShowsHeaderStatesAndRefreshes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        refreshView = new PullToRefreshListView(activity);
        refreshView.setOnRefreshListener(new PullToRefreshBases.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBases<ListView> view) {
                pullDowns++;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBases<ListView> view) {
            }
        });
        activity.setContentView(refreshView);
        idle(100);
        LoadingLayout header = (LoadingLayout) refreshView.getChildAt(0);
        TextView hint = (TextView) refreshView.findViewById(R.id.pull_to_refresh_header_hint_textview);

        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_MOVE, 130);   // past the touch slop: the pull takes the gesture
        touch(MotionEvent.ACTION_MOVE, 160);
        assertEquals(State.PULL_TO_REFRESH, header.getState());
        touch(MotionEvent.ACTION_MOVE, 500);
        assertEquals(State.RELEASE_TO_REFRESH, header.getState());
        assertEquals(0, pullDowns);

        touch(MotionEvent.ACTION_UP, 500);
        assertEquals(State.REFRESHING, header.getState());
        assertEquals("正在载入，请稍候...", hint.getText().toString());
        assertEquals(1, pullDowns);
        idle(500);
        assertEquals(-header.getContentSize(), refreshView.getScrollY());

        refreshView.onPullDownRefreshComplete();
        idle(500);
        assertEquals(State.RESET, header.getState());
        assertEquals(0, refreshView.getScrollY());
    }

    private void touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
        refreshView.dispatchTouchEvent(event);
        event.recycle();
        idle(16);
    }
}
