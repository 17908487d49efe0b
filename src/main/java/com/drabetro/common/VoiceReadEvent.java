/*
 * A plain event object carrying one int state, set at construction.
 */
package com.drabetro.common;

/**
 * Posted when reading aloud changes state: 1 paused, 2 or 3 playing.
 */
public class VoiceReadEvent {

    public int state;

    public VoiceReadEvent(int state) {
        this.state = state;
    }
}
