package com.cytero.librarys.views.refresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cytero.librarys.views.refresh.ILoadingLayout.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import io.dcloud.H554B8D4B.R;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

    private Activity activity;
    private PullToRefreshListView refreshView;
    private ListView listView;
    private int pullDowns;
    private int pullUps;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        refreshView = new PullToRefreshListView(activity);
        listView = refreshView.getRefreshableView();
        refreshView.setOnRefreshListener(new PullToRefreshBases.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBases<ListView> view) {
                pullDowns++;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBases<ListView> view) {
                pullUps++;
            }
        });
        activity.setContentView(refreshView);
        idle(100);
    }

    @Test
    public void pullDownShowsHeaderStatesAndRefreshes() {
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

    @Test
    public void scrollToEndLoadsAndShowsAllLoaded() {
        refreshView.setPullLoadEnabled(false);
        refreshView.setScrollLoadEnabled(true);
        listView.setAdapter(new ArrayAdapter<String>(activity, 0, new String[40]) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = new TextView(activity);
                row.setText("row " + position);
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return row;
            }
        });
        idle(100);
        TextView footerHint = (TextView) listView.findViewById(R.id.pull_to_load_footer_hint_textview);

        listView.smoothScrollToPosition(listView.getAdapter().getCount() - 1);
        idle(5000);
        assertEquals(1, pullUps);
        assertEquals(activity.getString(R.string.pull_to_load_footer_loading_label), footerHint.getText().toString());

        // The page came back and was the last one
        refreshView.onPullUpRefreshComplete();
        refreshView.setHasMoreData(false);
        assertEquals(activity.getString(R.string.pull_to_load_footer_no_more_data), footerHint.getText().toString());

        listView.smoothScrollToPosition(0);
        idle(5000);
        listView.smoothScrollToPosition(listView.getAdapter().getCount() - 1);
        idle(5000);
        assertEquals(1, pullUps);
        assertEquals(activity.getString(R.string.pull_to_load_footer_no_more_data), footerHint.getText().toString());
    }

    private void touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
        refreshView.dispatchTouchEvent(event);
        event.recycle();
        idle(16);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
