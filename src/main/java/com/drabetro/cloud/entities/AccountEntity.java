/*
 * Holds a member's id and mobile number, both as text. It is Serializable, so a whole account can
 * be stored or passed along in one piece.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * The signed-in member.
 */
public class AccountEntity implements Serializable {

    private String memberid;
    private String mobile;

    public String getMemberid() {
        return memberid;
    }

    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
