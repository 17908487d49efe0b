/*
 * Posts a comment on one article and closes the screen once the post succeeds. initData reads the
 * content id and initView wires the send button. send checks the text, disables the button and
 * starts the publish request, keeping it in request so onDestroy can hand it to cancelApiRequest.
 */
package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.cytero.librarys.utils.StringUtils;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.OpenCmsClient;
import com.drabetro.ctmediacloud.base.CmsSubscriber;

import io.dcloud.H554B8D4B.R;

/**
 * Writes a comment to an article: the text is posted to the CMS for the signed-in member, then the screen
 * closes with RESULT_OK. In: "content_id"; "topic_id" (the Changyan topic, which the CMS keeps by content id),
 * "app_id" and "share_site_id" are not needed.
 */
public class ReplyCommentActivity extends BaseActivity {

    private String contentId;
    private EditText editText;
    private View sendButton;
    private OpenCmsClient request;

    @Override
    protected int getLayoutId() {
        return R.layout.reply_comment_activity;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        contentId = getIntent().getStringExtra("content_id");
    }

    @Override
    protected void initView() {
        editText = findView(R.id.reply_comment_edit);
        sendButton = findView(R.id.reply_comment_send);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.reply_comment_send) {
            send();
        }
    }

    private void send() {
        // Trimming makes text of only spaces count as empty, so it is rejected before any request
        // is made: "   " becomes "" and shows the empty-reply toast.
        String content = editText.getText().toString().trim();
        if (StringUtils.isEmpty(content)) {
            showToast(R.string.bar_reply_empty);
            return;
        }
        // The button stays disabled while the request runs, so repeated taps cannot post the same
        // comment twice. Only the failure path turns it back on.
        sendButton.setEnabled(false);
        // the sign-in keeps the member's name as the member id: it is the comment's nickname too
        request = CTMediaCloudRequest.getInstance().publishComment(contentId, AccountUtils.getMemberId(this), AccountUtils.getMemberId(this), content,
                JSONObject.class, new CmsSubscriber<JSONObject>(this) {
                    @Override
                    public void onSuccess(JSONObject data) {
                        showToast(R.string.bar_reply_sent);
                        // RESULT_OK tells the screen that opened this one that a comment was
                        // added.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(String msg) {
                        // Turned back on so the user can try again with the text still in the box.
                        sendButton.setEnabled(true);
                        showToast(msg);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Hands the last publish request to cancelApiRequest. request is still null if send never
        // got past the empty check.
        cancelApiRequest(request);
        super.onDestroy();
    }
}
