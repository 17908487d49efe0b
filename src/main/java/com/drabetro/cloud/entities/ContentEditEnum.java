/*
 * A one-value enum; subscribers compare the posted value with BROKE_ADD.
 */
package com.drabetro.cloud.entities;

/**
 * Posted on the EventBus when the member has added content.
 */
public enum ContentEditEnum {
    BROKE_ADD
}
