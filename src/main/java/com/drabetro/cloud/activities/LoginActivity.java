// Stands in for the sign-in service, which is not rebuilt: the name typed here becomes the member id.
package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cytero.librarys.utils.StringUtils;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.LoginAccountEntity;
import com.drabetro.cloud.listener.LoginType;

import de.greenrobot.event.EventBus;
import io.dcloud.H554B8D4B.R;

/**
 * Sign-in: stores the account, tells the screen that asked (LoginAccountEntity with the login type
 * it was opened with) and closes.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Intent key for the LoginType. Callers set it to say why sign-in was asked for, and the same
     * type comes back in the posted event.
     */
    public static final String EXTRA_LOGIN_TYPE = "loginType";

    private LoginType loginType;
    private EditText nameEdit;
    private EditText mobileEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.base_activity_login;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loginType = (LoginType) getIntent().getSerializableExtra(EXTRA_LOGIN_TYPE);
        // A missing type falls back to LOGIN, so the posted event always carries a type.
        if (loginType == null) {
            loginType = LoginType.LOGIN;
        }
    }

    @Override
    protected void initView() {
        nameEdit = findView(R.id.base_login_name);
        mobileEdit = findView(R.id.base_login_mobile);
        findView(R.id.base_login_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.base_login_button) {
            login();
        }
    }

    private void login() {
        // Only the name is required. The mobile number may be empty and is stored trimmed, as
        // typed.
        String name = nameEdit.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            showToast(R.string.base_login_name_empty);
            return;
        }
        AccountEntity account = new AccountEntity();
        // The trimmed name is used directly as the member id; no other id is assigned.
        account.setMemberid(name);
        account.setMobile(mobileEdit.getText().toString().trim());
        // The account is stored first, then announced on the default EventBus, then the screen
        // closes. The event carries only the login type, not the account itself.
        AccountUtils.setAccountEntity(this, account);
        EventBus.getDefault().post(new LoginAccountEntity(loginType));
        finishActi(this, 1);
    }
}
