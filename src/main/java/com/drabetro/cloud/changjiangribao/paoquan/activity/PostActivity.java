/*
 * Sends a new community post for the signed-in member. A tap on the send view reads both fields
 * and stops with a toast if either is empty after trimming; otherwise it publishes them. Success
 * shows a toast and closes the screen, and failure shows the server's message.
 */
package com.drabetro.cloud.changjiangribao.paoquan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cytero.librarys.utils.StringUtils;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.base.CmsSubscriber;

import io.dcloud.H554B8D4B.R;

/**
 * Writing a community post: a title and a text, sent for the signed-in member; the community feed
 * shows it on its next refresh.
 */
public class PostActivity extends BaseActivity {
    private EditText titleEdit;
    private EditText contentEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.paoquan_post_activity;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView() {
        titleEdit = findView(R.id.post_title_edit);
        contentEdit = findView(R.id.post_content_edit);
        // The activity itself is the click listener, and the send view is the only view it is set
        // on.
        findView(R.id.post_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        // The title is checked first, so with both fields empty only the title toast shows; a
        // field of only spaces counts as empty because of the trim.
        if (StringUtils.isEmpty(title)) {
            showToast(R.string.paoquan_post_title_empty);
            return;
        }
        if (StringUtils.isEmpty(content)) {
            showToast(R.string.paoquan_post_empty);
            return;
        }
        CTMediaCloudRequest.getInstance().publishPaoQuanPost(AccountUtils.getMemberId(this),
                title, content, String.class, new CmsSubscriber<String>(this) {
                    @Override
                    public void onSuccess(String data) {
                        showToast(R.string.paoquan_post_sent);
                        // The screen closes only after the server has accepted the post; on
                        // failure the fields keep their text for another try.
                        finishActi(PostActivity.this, 1);
                    }

                    @Override
                    public void onFailure(String msg) {
                        showToast(msg);
                    }
                });
    }
}
