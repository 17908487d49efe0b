package com.drabetro.cloud.activities;

/** An audio item (app id 5): its page, as an article. */
public class DetailNewsAudioActivity extends DetailNewsItemActivity {
}
