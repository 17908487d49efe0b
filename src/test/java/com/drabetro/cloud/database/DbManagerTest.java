package com.drabetro.cloud.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drabetro.cloud.entities.NewItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    private static NewItem item(String contentId, int menuId) {
        NewItem item = new NewItem();
        item.setContentid(contentId);
        item.setTitle("title " + contentId);
        item.setAppid(1);
        item.setMenuID(menuId);
        return item;
    }

    @Test
    public void savedRowsComeBackByMenuAndDeleteClearsOnlyThatMenu() {
        Context context = RuntimeEnvironment.getApplication();
        DbManager db = DbManager.getInstance(context);
        DbDao<NewItem> dao = new DbDao<>(context);
        db.insert(dao, item("a1", 7));
        db.insert(dao, item("a2", 7));
        db.insert(dao, item("b1", 8));

        List<NewItem> menu7 = db.query(dao, NewItem.class, "news", " where menuID=?", new String[]{"7"});
        assertEquals(2, menu7.size());
        assertEquals("a1", menu7.get(0).getContentid());
        assertEquals("title a1", menu7.get(0).getTitle());
        assertEquals(7, menu7.get(0).getMenuID());

        db.delete(dao, item("whatever", 7));
        assertTrue(db.query(dao, NewItem.class, "news", " where menuID=?", new String[]{"7"}).isEmpty());
        assertEquals(1, db.query(dao, NewItem.class, "news", " where menuID=?", new String[]{"8"}).size());
    }
}
