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
 * closes with RESULT_OK. In: "topic_id" (long, the Changyan topic, 0 otherwise), "content_id", "app_id",
 * "share_site_id".
 */
public class ReplyCommentActivity extends BaseActivity {

    private long topicId;
    private String contentId;
    private int appId;
    private String siteId;
    private EditText editText;
    private View sendButton;
    private OpenCmsClient request;

    @Override
    protected int getLayoutId() {
        return R.layout.reply_comment_activity;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        topicId = getIntent().getLongExtra("topic_id", 0);
        contentId = getIntent().getStringExtra("content_id");
        appId = getIntent().getIntExtra("app_id", 0);
        siteId = getIntent().getStringExtra("share_site_id");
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
        String content = editText.getText().toString().trim();
        if (StringUtils.isEmpty(content)) {
            showToast(R.string.bar_reply_empty);
            return;
        }
        sendButton.setEnabled(false);
        request = CTMediaCloudRequest.getInstance().publishComment(contentId, AccountUtils.getMemberId(this), "", content,
                JSONObject.class, new CmsSubscriber<JSONObject>(this) {
                    @Override
                    public void onSuccess(JSONObject data) {
                        showToast(R.string.bar_reply_sent);
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(String msg) {
                        sendButton.setEnabled(true);
                        showToast(msg);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        cancelApiRequest(request);
        super.onDestroy();
    }
}
