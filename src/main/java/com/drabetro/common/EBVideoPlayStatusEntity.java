/*
 * A plain event object with two public fields, set in the constructor and open to change
 * afterwards.
 */
package com.drabetro.common;

/**
 * Posted when a player starts or stops; owner names the player's host so it can ignore its own
 * events.
 */
public class EBVideoPlayStatusEntity {

    public String owner;
    public boolean isPlaying;

    public EBVideoPlayStatusEntity(String owner, boolean isPlaying) {
        this.owner = owner;
        this.isPlaying = isPlaying;
    }
}
