/*
 * Lists the platform questions and lets the member post a new one. loadQuestions fetches the first
 * page of up to PAGE_SIZE, replaces the shared questions list and notifies the adapter built over
 * it. The loading view shows progress, the loaded state, or a failure that calls loadQuestions
 * again when clicked. Sending posts the trimmed text under the member id; on success it clears the
 * field and reloads so the new question appears. One request field holds whichever call was made
 * last, and onDestroy cancels it.
 */
package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cytero.librarys.utils.StringUtils;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.views.LoadingView;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.OpenCmsClient;
import com.drabetro.ctmediacloud.base.CmsSubscriber;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.H554B8D4B.R;

/** The questions to the platform (the message board's third entry), newest first, and a field to ask one. */
public class MessageBoardActivity extends BaseActivity {

    /**
     * Only page 1 is ever requested, so at most 50 questions are shown.
     */
    private static final int PAGE_SIZE = 50;

    /**
     * The adapter reads this same list, so it is changed in place and then notified, never
     * replaced.
     */
    private final List<JSONObject> questions = new ArrayList<>();
    private SimpleAdapter adapter;
    private EditText questionEdit;
    private LoadingView loadingView;
    private OpenCmsClient request;

    @Override
    protected int getLayoutId() {
        return R.layout.message_board_activity;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView() {
        TextView titleView = findView(R.id.message_board_title);
        titleView.setText(R.string.paltform_ask_question);
        questionEdit = findView(R.id.message_board_edit);
        loadingView = findView(R.id.message_board_loading_view);
        loadingView.setFailedClickListener(this::loadQuestions);
        // a question shows as a comment row
        adapter = CommentFloorListFourActivity.commentAdapter(this, questions);
        ((ListView) findView(R.id.message_board_list)).setAdapter(adapter);
        findView(R.id.message_board_send).setOnClickListener(this);
    }

    @Override
    protected void afterViewInit() {
        loadQuestions();
    }

    private void loadQuestions() {
        loadingView.startLoading();
        request = CTMediaCloudRequest.getInstance().requestMessageBoardList(1, PAGE_SIZE, JSONObject.class,
                new CmsSubscriber<JSONObject>(this) {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // Clearing first makes each load replace the rows rather than append them,
                        // so the reload after sending adds no duplicates.
                        questions.clear();
                        questions.addAll(data.getJSONArray("lists").toJavaList(JSONObject.class));
                        adapter.notifyDataSetChanged();
                        // Tells the loading view whether the list has any rows.
                        loadingView.showLoaded(!questions.isEmpty());
                    }

                    @Override
                    public void onFailure(String msg) {
                        loadingView.loadFailed();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The only click listener registered is the send button's, so every click is treated as a
        // send.
        String question = questionEdit.getText().toString().trim();
        if (StringUtils.isEmpty(question)) {
            showToast(R.string.message_board_empty);
            return;
        }
        // The reply body is not used: success alone clears the field and triggers the reload.
        request = CTMediaCloudRequest.getInstance().askQuestion(AccountUtils.getMemberId(this), question, String.class,
                new CmsSubscriber<String>(this) {
                    @Override
                    public void onSuccess(String data) {
                        questionEdit.setText("");
                        loadQuestions();
                    }

                    @Override
                    public void onFailure(String msg) {
                        // The message is shown as it arrives, and the typed question stays in the
                        // field for another try.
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
