package com.drabetro.ctmediacloud;

import static com.drabetro.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drabetro.ctmediacloud.base.CmsSubscriber;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cmsserver.CmsServer;

@RunWith(RobolectricTestRunner.class)
public class CTMediaCloudRequestTest {

    public static class Page {
        public Rows list;
        public Object slide;
    }

    public static class Rows {
        public List<Row> lists;
        public boolean nextpage;
        public int total;
    }

    public static class Row {
        public String contentid;
        public String title;
    }

    /** Records what reached the callbacks. */
    static class Recorder<T> extends CmsSubscriber<T> {
        T data;
        String failure;
        int calls;

        Recorder() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onSuccess(T data) {
            this.data = data;
            calls++;
        }

        @Override
        public void onFailure(String msg) {
            failure = msg;
            calls++;
        }
    }

    private CmsServer cms;

    @Before
    public void setUp() throws Exception {
        cms = CmsServer.start(0);
        System.setProperty("cms.base.url", cms.url());
    }

    @After
    public void tearDown() {
        cms.stop();
        System.clearProperty("cms.base.url");
    }

    @Test
    public void pageIsParsedIntoTheCallersClass() {
        // menu 1 holds 25 rows: page 2 of 20 has the last 5, no next page and no slides
        Recorder<Page> second = new Recorder<>();
        CTMediaCloudRequest.getInstance().requestNewsListData("1", "1", 2, 20, Page.class, second);
        waitFor(() -> second.calls > 0);
        assertNull(second.failure);
        assertEquals(5, second.data.list.lists.size());
        assertEquals("1021", second.data.list.lists.get(0).contentid);
        assertFalse(second.data.list.nextpage);
        assertEquals(25, second.data.list.total);
        assertNull(second.data.slide);
    }

    @Test
    public void failuresReachOnFailure() {
        Recorder<Page> refused = new Recorder<>();
        CTMediaCloudRequest.getInstance().requestConsultDetailData("404", "", Page.class, refused);
        waitFor(() -> refused.calls > 0);
        assertEquals("No such consult", refused.failure);

        System.setProperty("cms.base.url", cms.url() + "nowhere/");
        Recorder<Page> missing = new Recorder<>();
        CTMediaCloudRequest.getInstance().requestNewsListData("1", "1", 1, 20, Page.class, missing);
        waitFor(() -> missing.calls > 0);
        assertTrue(missing.failure, missing.failure.startsWith("Not found"));
    }

    @Test
    public void cancelledRequestDeliversNothing() throws Exception {
        Recorder<String> cancelled = new Recorder<>();
        OpenCmsClient client = CTMediaCloudRequest.getInstance().consultDigg("600", cancelled);
        // the server has answered and the answer waits on the main looper when the request is cancelled
        long end = System.currentTimeMillis() + 10_000;
        while (cms.recorded("consult/digg").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        Thread.sleep(300);
        client.cancel();
        Recorder<String> next = new Recorder<>();
        CTMediaCloudRequest.getInstance().consultDigg("600", next);
        waitFor(() -> next.calls > 0);
        assertEquals("{\"digg\":7}", next.data);
        assertEquals(0, cancelled.calls);
    }
}
