/*
 * Three values, one per place a sign-in can start from.
 */
package com.drabetro.cloud.listener;

/**
 * Where a sign-in was started from, so that the screen that asked can react after it.
 */
public enum LoginType {
    LOGIN,
    PK_LIST,
    CONSULTDETAIL
}
