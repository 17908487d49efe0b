/*
 * Carries one LoginType in a public field set by the constructor, so subscribers read loginType
 * directly without a getter.
 */
package com.drabetro.cloud.entities;

import com.drabetro.cloud.listener.LoginType;

/**
 * Posted on the EventBus after a sign-in; loginType says where the sign-in was started from.
 */
public class LoginAccountEntity {

    public LoginType loginType;

    public LoginAccountEntity(LoginType loginType) {
        this.loginType = loginType;
    }
}
