package com.drabetro.cloud.database;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cytero.librarys.utils.AppUtil;
import com.drabetro.cloud.base.ReadedItemUtils;
import com.drabetro.cloud.entities.NewItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReadedItemTest {

    private static NewItem item(String contentId) {
        NewItem item = new NewItem();
        item.setContentid(contentId);
        return item;
    }

    @Test
    public void aTappedItemIsReadFromThenOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewItem tapped = item("r2");
        ListView listView = new ListView(activity);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList(item("r1"), tapped)));
        activity.setContentView(listView);
        listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 480, 800);

        // tapped twice: one read mark
        ActionRecorder.recordClick(activity, listView.getChildAt(1));
        ActionRecorder.markReaded(activity, listView.getChildAt(1));

        assertEquals(1, tapped.getIsReaded());
        assertEquals(Arrays.asList("r2"), ReadedItemUtils.getInstance().getAllReadStrings(activity));
        // the same items loaded again show as read
        List<NewItem> reloaded = AppUtil.setReadedProperty(activity, Arrays.asList(item("r1"), item("r2")));
        assertEquals(0, reloaded.get(0).getIsReaded());
        assertEquals(1, reloaded.get(1).getIsReaded());
    }
}
