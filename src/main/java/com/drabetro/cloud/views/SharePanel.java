/*
 * A row of six equal share buttons built in code from two index-aligned tables: TYPES gives each
 * button's tag, LABELS its text. A tap passes the tapped button's tag, with this panel, to the
 * BottomViewListener's shareBtnClick, and share then opens the share sheet for one type through
 * ShareSDKUtils.
 */
package com.drabetro.cloud.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.cloud.entities.NewsDetailEntity;
import com.drabetro.share.onekey.ShareSDKUtils;

import io.dcloud.H554B8D4B.R;

/**
 * The share targets of a detail screen's share popup. A tap hands the chosen target to the bottom
 * bar's listener (shareBtnClick), which shares through share(...).
 */
public class SharePanel extends LinearLayout implements View.OnClickListener {

    // platform names as OnekeyShare knows them; null: the system's chooser
    private static final String[] TYPES = {"Wechat", "WechatMoments", "QQ", "QZone", "SinaWeibo", null};
    /**
     * Must keep the same length and order as TYPES: entry i labels the button tagged TYPES[i].
     */
    private static final int[] LABELS = {R.string.share_panel_wechat, R.string.share_panel_moments, R.string.share_panel_qq,
            R.string.share_panel_qzone, R.string.share_panel_weibo, R.string.share_panel_more};

    private NewsDetailBottomViewNew.BottomViewListener listener;

    public SharePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(getResources().getColor(R.color.share_panel_bg));
        int padding = (int) getResources().getDimension(R.dimen.DIMEN_20PX);
        setPadding(padding, padding, padding, padding);
        for (int i = 0; i < TYPES.length; i++) {
            TextView target = new TextView(context);
            target.setText(LABELS[i]);
            // The tag is how onClick knows the target; the last button's tag is null.
            target.setTag(TYPES[i]);
            target.setGravity(Gravity.CENTER);
            target.setPadding(0, padding, 0, padding);
            target.setTextColor(getResources().getColor(R.color.color_333333));
            target.setBackgroundColor(getResources().getColor(R.color.share_panel_item_bg));
            target.setOnClickListener(this);
            // Width 0 with weight 1 gives each of the six buttons an equal share of the width left
            // after padding and margins.
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(2, 0, 2, 0);
            addView(target, params);
        }
    }

    public void setShareListener(NewsDetailBottomViewNew.BottomViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // With no listener set, taps are ignored.
            listener.shareBtnClick(this, (String) v.getTag());
        }
    }

    /** Shares the detail's title, summary, link and image to the platform type; appId: the sharing module (-4 consult). */
    public void share(NewsDetailEntity entity, String type, String appId) {
        // The shared content is the entity's summary, share URL, share image and title, while type
        // picks the platform.
        ShareSDKUtils.showShare(activity(), false, type, entity.getSummary(), entity.getShare_url(), entity.getShare_image(), entity.getTitle());
    }

    private Activity activity() {
        Context context = getContext();
        // Unwraps ContextWrapper layers, e.g. a ContextThemeWrapper around an Activity, until it
        // reaches an Activity or a context that wraps nothing.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
