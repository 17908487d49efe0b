/*
 * Keeps the signed-in member's AccountEntity as one JSON string in the XmlUtils settings store.
 * getAccountEntity parses it afresh on every call, and the member-id, login and mobile helpers all
 * go through that read.
 */
package com.drabetro.cloud.base;

import android.content.Context;

import com.cytero.librarys.utils.FastJsonTools;
import com.cytero.librarys.utils.StringUtils;
import com.cytero.librarys.utils.XmlUtils;
import com.drabetro.cloud.entities.AccountEntity;

/**
 * The signed-in member, kept as JSON in the settings store. No entry means nobody is signed in.
 */
public class AccountUtils {

    /**
     * The single settings key that holds the whole account JSON.
     */
    private static final String KEY_ACCOUNT = "account";

    public static AccountEntity getAccountEntity(Context context) {
        String json = XmlUtils.getInstance(context).getKeyStringValue(KEY_ACCOUNT, null);
        // A missing or empty entry reads as signed out, so callers get null instead of a parse of
        // nothing.
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        return FastJsonTools.createJsonBean(json, AccountEntity.class);
    }

    /** Stores the account; null signs out. */
    public static void setAccountEntity(Context context, AccountEntity account) {
        if (account == null) {
            XmlUtils.getInstance(context).removeKey(KEY_ACCOUNT);
        } else {
            XmlUtils.getInstance(context).saveKey(KEY_ACCOUNT, FastJsonTools.createJsonString(account));
        }
    }

    /** The member id, or "" when nobody is signed in. */
    public static String getMemberId(Context context) {
        AccountEntity account = getAccountEntity(context);
        // A null account and a null memberid both give "", so isLogin only has to test for
        // emptiness.
        return account == null || account.getMemberid() == null ? "" : account.getMemberid();
    }

    public static boolean isLogin(Context context) {
        // Signed in means a non-empty member id; an account stored without a member id counts as
        // signed out.
        return !StringUtils.isEmpty(getMemberId(context));
    }

    /** The bound mobile number, or "". */
    public static String getMobile(Context context) {
        AccountEntity account = getAccountEntity(context);
        return account == null || account.getMobile() == null ? "" : account.getMobile();
    }
}
