/*
 * A TextView styled once in its constructor as a rounded, centred tag with white text;
 * setAudioTime only fills in its text.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import io.dcloud.H554B8D4B.R;

/**
 * One recorded clip in the report editor: a rounded tag with its length in seconds.
 */
public class AudioItemView extends TextView {

    public AudioItemView(Context context) {
        super(context);
        int padding = (int) getResources().getDimension(R.dimen.DIMEN_20PX);
        // Horizontal padding is twice the vertical, so the tag is wider than tall around short
        // text.
        setPadding(padding * 2, padding, padding * 2, padding);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundResource(R.drawable.broke_audio_item_bg);
    }

    public void setAudioTime(String time) {
        // The string resource decides the wording; time is only its format argument.
        setText(getContext().getString(R.string.broke_audio_time, time));
    }
}
