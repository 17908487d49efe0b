/*
 * initView binds a SimpleAdapter to the comments list, and afterViewInit requests page 1 from the
 * CMS. On success that list is refilled in place and the adapter is notified; the empty text shows
 * when nothing came back. A failure puts the message in the empty view and a toast. The request
 * handle is kept so onDestroy can cancel it.
 */
package com.drabetro.cloud.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.OpenCmsClient;
import com.drabetro.ctmediacloud.base.CmsSubscriber;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.H554B8D4B.R;

/**
 * An article's comments from the CMS, newest first. In: "topicSourceId" (the content id); "app_id" and
 * "share_site_id" are not needed.
 */
public class CommentFloorListFourActivity extends BaseActivity {

    /**
     * Only page 1 is ever requested with this size, so later comments are never fetched.
     */
    private static final int PAGE_SIZE = 50;

    private String contentId;
    private TextView emptyView;
    /**
     * Shared with the SimpleAdapter and mutated in place; assigning a new list would leave the
     * adapter on the old one.
     */
    private final List<JSONObject> comments = new ArrayList<>();
    private SimpleAdapter adapter;
    private OpenCmsClient request;

    @Override
    protected int getLayoutId() {
        return R.layout.comment_list_activity;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        contentId = getIntent().getStringExtra("topicSourceId");
    }

    @Override
    protected void initView() {
        emptyView = findView(R.id.comment_list_empty);
        ListView listView = findView(R.id.comment_list_view);
        adapter = commentAdapter(this, comments);
        listView.setAdapter(adapter);
    }

    /** Rows of comments (or questions) as the CMS answers them: name, text and time. */
    static SimpleAdapter commentAdapter(Context context, List<JSONObject> rows) {
        // Each row is read as a map by these keys; a missing key shows empty text, and "created"
        // appears as the CMS sent it, without formatting.
        return new SimpleAdapter(context, rows, R.layout.comment_list_item, new String[]{"nickname", "content", "created"},
                new int[]{R.id.comment_item_name, R.id.comment_item_content, R.id.comment_item_time});
    }

    @Override
    protected void afterViewInit() {
        // The handle is stored only so onDestroy can cancel it.
        request = CTMediaCloudRequest.getInstance().requestCommentList(contentId, 1, PAGE_SIZE, JSONObject.class,
                new CmsSubscriber<JSONObject>(this) {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // Cleared even when the body is null, so a null answer ends with an empty
                        // list and the empty text.
                        comments.clear();
                        JSONArray lists = data == null ? null : data.getJSONArray("lists");
                        if (lists != null) {
                            for (int i = 0; i < lists.size(); i++) {
                                comments.add(lists.getJSONObject(i));
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // Set on every success because the layout's text is not relied on.
                        emptyView.setText(R.string.bar_comment_empty);
                        emptyView.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFailure(String msg) {
                        // On failure the list is left as it was; the message goes to the empty
                        // view and to a toast.
                        emptyView.setText(msg);
                        showToast(msg);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancels the request whose callback writes to this screen's views and list.
        cancelApiRequest(request);
        super.onDestroy();
    }
}
