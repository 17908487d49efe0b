/*
 * Builds a banner block from an inflated relative layout that holds a background image and three
 * text links. The links are tinted with the theme colour, and the block is sized to the full
 * screen width at a 16:9 height. Callers attach one click listener that is shared by all three
 * links. They can later replace the background with a slide item's thumbnail, or fall back to the
 * bundled banner drawable.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.SlideNewItem;
import com.drabetro.cloud.utils.ImageLoadUtils;
import com.drabetro.cloud.utils.ScreenUtils;

import io.dcloud.H554B8D4B.R;

public class MessageBoardView extends LinearLayout {

    private Context context;
    private TextView leaveMessageView, queryView, askQuestionView;
    private ImageView bannerImage;

    public MessageBoardView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public MessageBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener goes only to the three text links and super is never called, so the
        // container itself gets no listener this way; the handler must tell the links apart by
        // view id.
        leaveMessageView.setOnClickListener(l);
        queryView.setOnClickListener(l);
        askQuestionView.setOnClickListener(l);
    }

    private void initView() {
        /** 得到view */
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.view_message_board, null);
        /** 找到控件bannerImage，leaveMessageView */
        bannerImage = (ImageView) view.findViewById(R.id.message_board_bg);
        bannerImage.setOnClickListener(null);
        leaveMessageView = (TextView) view.findViewById(R.id.tv_leave_message);
        queryView = (TextView) view.findViewById(R.id.tv_query);
        askQuestionView = (TextView) view.findViewById(R.id.paltform_ask_question);
        // Each link reads the theme colour at inflation time, so a theme change made later is not
        // reflected until the view is rebuilt.
        leaveMessageView.setTextColor(ActivityUtils.getThemeColor(context));
        queryView.setTextColor(ActivityUtils.getThemeColor(context));
        askQuestionView.setTextColor(ActivityUtils.getThemeColor(context));

        // The WRAP_CONTENT values are overwritten right away, so the inflated block always gets
        // exact pixel sizes.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int width = ScreenUtils.getScreenWidth(context);
        layoutParams.width = width;
        // Integer math truncates the height, e.g. a 1080-pixel-wide screen gives 1080 * 9 / 16 =
        // 607.
        layoutParams.height = width * 9 / 16;
        view.setLayoutParams(layoutParams);

        /** addView */
        addView(view);
    }

    /** 设置背景图片 */
    public void setBackgroundImage(SlideNewItem slideNewItem) {
        // A null item shows the bundled banner; otherwise the thumb URL is loaded, with the same
        // drawable as the placeholder.
        if (slideNewItem == null) {
            bannerImage.setImageResource(R.drawable.message_board_banner);
        } else {
            String imgUrl = slideNewItem.getThumb();
            ImageLoadUtils.displayImage(context, imgUrl, bannerImage, R.drawable.message_board_banner, ImageOptionsUtils.getListOptions(13));
        }
    }

}
