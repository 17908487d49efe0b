/*
 * A playback bar for read-aloud news, with a play/pause button, a clear button and a marquee
 * title. Button taps post action events (2 for play, 4 for clear) on the EventBus. While the view
 * is attached, VoiceReadEvent state changes come back through onVoiceReadStateChanged and switch
 * the play button's icon. updateTitle sets the title and syncs the icon from the service's paused
 * flag. Tapping anywhere else on the bar opens the detail screen for the service's current item.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.entities.EBVoiceReadActionEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.service.VoiceReadService;
import com.drabetro.common.VoiceReadEvent;
import com.cytero.librarys.utils.BgTool;
import com.cytero.librarys.utils.ViewUtil;

import de.greenrobot.event.EventBus;
import io.dcloud.H554B8D4B.R;

import java.util.ArrayList;
import java.util.List;

public class VoiceReadControlView extends RelativeLayout implements View.OnClickListener {

    private AppCompatTextView playButton;
    private AppCompatTextView clearButton;
    private AppCompatTextView titleView;

    public VoiceReadControlView(Context context) {
        super(context);
        initView();
    }

    public VoiceReadControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VoiceReadControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.voice_read_control_view, this);
        playButton = (AppCompatTextView) findViewById(R.id.voice_read_play);
        playButton.setOnClickListener(this);
        // The button starts with the play icon until a state event or updateTitle changes it.
        BgTool.setTextColorAndIcon(getContext(), playButton, R.string.text_icon_play2, R.color.color_ee3436, true);
        clearButton = (AppCompatTextView) findViewById(R.id.voice_read_clear);
        clearButton.setOnClickListener(this);
        BgTool.setTextColorAndIcon(getContext(), clearButton, R.string.text_icon_clear, R.color.color_19000000, true);
        titleView = (AppCompatTextView) findViewById(R.id.voice_read_title);
        // The current item is wrapped in a one-item list at position 0 so the detail screen opens
        // on it. currentItem must be non-null because getAppid is called on it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NewItem newItem = VoiceReadService.currentItem;
                NewsItemEntity baseEntity = new NewsItemEntity();
                List<NewItem> lists = new ArrayList<>();
                lists.add(newItem);
                baseEntity.setLists(lists);
                baseEntity.setPosition(0);
                Bundle bundle = new Bundle();
                bundle.putSerializable("entity", baseEntity);
                ActivityUtils.startNewsDetailActivity(getContext(), newItem.getAppid(), new Intent(), bundle, newItem, true);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached and unregistered on detach, so state events stop once the
        // view leaves the window.
        EventBus.getDefault().register(this, "onVoiceReadStateChanged", VoiceReadEvent.class);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    public void onVoiceReadStateChanged(VoiceReadEvent entity) {
        // State 1 shows the play icon, while 2 and 3 show the pause icon; any other value leaves
        // the icon unchanged.
        switch (entity.state) {
            case 1:
                BgTool.setTextColorAndIcon(getContext(), playButton, R.string.text_icon_play2, R.color.color_ee3436, true);
                break;
            case 2:
            case 3:
                BgTool.setTextColorAndIcon(getContext(), playButton, R.string.text_icon_pause2, R.color.color_ee3436, true);
                break;
        }
    }

    public void updateTitle(String title) {
        titleView.setText(title);
        ViewUtil.setMarqueeText(titleView);
        // Syncs the icon without waiting for an event: paused maps to state 1 (play icon),
        // otherwise state 2 (pause icon).
        onVoiceReadStateChanged(new VoiceReadEvent(VoiceReadService.isPaused ? 1 : 2));
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons are dispatched here; taps elsewhere on the bar go to the listener
        // set in initView.
        switch (v.getId()) {
            case R.id.voice_read_play:
                EventBus.getDefault().post(new EBVoiceReadActionEntity(2));
                break;
            case R.id.voice_read_clear:
                EventBus.getDefault().post(new EBVoiceReadActionEntity(4));
                break;
        }
    }
}
