/*
 * Reads the account from the intent in initData and sets up a phone-input form in initView. The OK
 * tap checks the text, stores it on the account and saves the account through AccountUtils. It
 * then finishes with RESULT_OK and the number. On a bad number the screen stays open with a toast.
 */
package com.drabetro.cloud.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.AccountEntity;

import io.dcloud.H554B8D4B.R;

/**
 * Binds a mobile number to the account given as "accountEntity": stores it on the account and
 * returns it as "mobile".
 */
public class BoundMobileActivity extends BaseActivity {
    private AccountEntity account;
    private EditText mobileEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.broke_form_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // onClick writes to this object, so callers must send the extra.
        account = (AccountEntity) getIntent().getSerializableExtra("accountEntity");
    }

    @Override
    protected void initView() {
        ((TextView) findView(R.id.broke_form_text)).setText(R.string.bound_mobile_note);
        mobileEdit = (EditText) findView(R.id.broke_form_edit);
        mobileEdit.setHint(R.string.bound_mobile_hint);
        mobileEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        findView(R.id.broke_form_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trimmed so leading or trailing spaces do not fail the pattern; inner spaces or dashes
        // are kept in the stored number.
        String mobile = mobileEdit.getText().toString().trim();
        // Patterns.PHONE must match the whole string; it accepts short inputs such as "123" and
        // separators like dashes and dots.
        if (!Patterns.PHONE.matcher(mobile).matches()) {
            showToast(R.string.bound_mobile_wrong);
            return;
        }
        account.setMobile(mobile);
        // The account is saved before the result is set, so the caller's copy and the stored one
        // agree.
        AccountUtils.setAccountEntity(this, account);
        setResult(Activity.RESULT_OK, new Intent().putExtra("mobile", mobile));
        finishActi(this, 1);
    }
}
