package com.scwang.smartrefresh.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The branches the PaoQuan fragments rest on but a fragment test does not reach: the end of the list, loads not
// doubled while one runs, and "no more data".
@RunWith(RobolectricTestRunner.class)
public class SmartRefreshLayoutTest {

    private SmartRefreshLayout layout;
    private RecyclerView list;
    private int refreshes;
    private int loadmores;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new SmartRefreshLayout(activity);
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                return 50;
            }
        });
        layout.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadmores++;
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshes++;
            }
        });
        layout.setEnableLoadmore(true);
        activity.setContentView(layout);
        layOut();
    }

    private void layOut() {
        shadowOf(Looper.getMainLooper()).idle();
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
    }

    private void scrollToEnd() {
        list.scrollBy(0, 100000);
    }

    private void scrollToTop() {
        list.scrollBy(0, -100000);
    }

    @Test
    public void autoRefreshShowsProgressAndRefreshesOnce() {
        assertTrue(layout.autoRefresh());
        assertTrue(layout.isRefreshing());
        assertFalse(layout.autoRefresh());
        assertEquals(1, refreshes);
        layout.finishRefresh();
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void loadsMoreAtTheEndOnlyOnceAtATime() {
        scrollToTop();
        assertEquals(0, loadmores);
        scrollToEnd();
        assertEquals(1, loadmores);
        scrollToTop();
        scrollToEnd();
        assertEquals(1, loadmores);
        layout.finishLoadmore();
        scrollToTop();
        scrollToEnd();
        assertEquals(2, loadmores);
    }

    @Test
    public void noMoreDataAndRefreshingStopLoadMore() {
        layout.setLoadmoreFinished(true);
        scrollToEnd();
        assertEquals(0, loadmores);
        layout.setLoadmoreFinished(false);
        scrollToTop();
        layout.autoRefresh();
        scrollToEnd();
        assertEquals(0, loadmores);
        layout.finishRefresh();
        scrollToTop();
        scrollToEnd();
        assertEquals(1, loadmores);
    }

    @Test
    public void pullingUpAtTheEndLoadsMore() {
        scrollToEnd();
        layout.finishLoadmore();
        loadmores = 0;
        layout.onNestedScroll(list, 0, 0, 0, 30);
        assertEquals(1, loadmores);
    }
}
