package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.drabetro.cloud.base.BaseActivity;

import io.dcloud.H554B8D4B.R;

/** The questions to the platform (the message board's third entry): a screen with its title. */
public class MessageBoardActivity extends BaseActivity {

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
    }
}
