/*
 * An event for one PK vote's outcome: the row index and the item, already holding its new PK info,
 * so the list showing it can redraw that row.
 */
package com.drabetro.cloud.changjiangribao.paoquan.entity;

import com.drabetro.cloud.entities.NewItem;

/**
 * Posted when a PK post's votes changed: the post's index in the list it was opened from and the
 * post as it is now.
 */
public class EBUpdatePkEntity {

    public int postion;
    public NewItem newItem;

    public EBUpdatePkEntity(int postion, NewItem newItem) {
        this.postion = postion;
        this.newItem = newItem;
    }
}
