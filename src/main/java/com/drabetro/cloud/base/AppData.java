/*
 * One lazily made instance holds two string-keyed maps that callers fill, read and clear directly.
 * The getters hand out the live maps themselves, so whatever a reader changes is what every other
 * caller sees.
 */
package com.drabetro.cloud.base;

import android.media.MediaPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * The players and audio views of the detail screen on show, so that leaving it can stop them.
 */
public class AppData {

    private static AppData instance;

    /**
     * A second put under the same key replaces the earlier player; clearPlayerMap only drops the
     * references, and stopping or releasing players is left to the caller.
     */
    private final Map<String, MediaPlayer> playerMap = new HashMap<>();
    /**
     * Views are stored as Object, so readers cast them back to their own view type.
     */
    private final Map<String, Object> consultTwoDetailAudioViewMap = new HashMap<>();

    private AppData() {
    }

    public static synchronized AppData getInstance() {
        if (instance == null) {
            instance = new AppData();
        }
        return instance;
    }

    public Map<String, MediaPlayer> getPlayerMap() {
        return playerMap;
    }

    public void addPlayerMap(String key, MediaPlayer player) {
        playerMap.put(key, player);
    }

    public void clearPlayerMap() {
        playerMap.clear();
    }

    public void addConsultTwoDetailAudioViewMap(String key, Object view) {
        consultTwoDetailAudioViewMap.put(key, view);
    }

    public Map<String, Object> getConsultTwoDetailAudioViewMap() {
        return consultTwoDetailAudioViewMap;
    }

    public void clearConsultTwoDetailAudioViewMap() {
        consultTwoDetailAudioViewMap.clear();
    }
}
