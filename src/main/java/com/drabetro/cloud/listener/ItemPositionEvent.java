/*
 * Carries only a public position field, set once by the constructor and read directly.
 */
package com.drabetro.cloud.listener;

/**
 * Posted when the row at position (an index into the list's data) has been opened.
 */
public class ItemPositionEvent {

    public int position;

    public ItemPositionEvent(int position) {
        this.position = position;
    }
}
