/*
 * A vertical column of four plain text rows built in code, filled by bindData from one
 * ConsultReply and a rating value.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.entities.ConsultDetailEntity;

import io.dcloud.H554B8D4B.R;

/**
 * A department's reply to a consult: the department, the reply, its time and the asker's rating.
 * The screen opens the department when the view is tapped.
 */
public class MyQuestionAnswerView extends LinearLayout {

    private final TextView groupText;
    private final TextView contentText;
    private final TextView timeText;
    private final TextView rateText;

    public MyQuestionAnswerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = (int) getResources().getDimension(R.dimen.DIMEN_20PX);
        setPadding(0, padding, 0, padding);
        // Rows stack in creation order: department, reply, time, rating; reordering these calls
        // reorders the view.
        groupText = text(R.color.color_000000);
        // The black from text() is replaced by the theme colour, so the department line shows in
        // the app's colour.
        groupText.setTextColor(ActivityUtils.getThemeColor(context));
        groupText.setTypeface(Typeface.DEFAULT_BOLD);
        contentText = text(R.color.color_333333);
        timeText = text(R.color.color_999999);
        rateText = text(R.color.color_999999);
    }

    private TextView text(int colorRes) {
        TextView view = new TextView(getContext());
        view.setTextColor(getResources().getColor(colorRes));
        addView(view);
        return view;
    }

    /** contentId and memberId: the consult and the member viewing it (null when signed out). */
    public void bindData(ConsultDetailEntity detail, ConsultDetailEntity.ConsultReply reply, int rate1, String contentId, String memberId) {
        // A reply with no group shows an empty department line.
        groupText.setText(reply.getGroup() == null ? "" : reply.getGroup().getGroupname());
        contentText.setText(reply.getContent());
        timeText.setText(reply.getCreated());
        // Any rate1 above 0 is formatted into consult_reply_rate, e.g. 4 fills that string with 4;
        // 0 or less shows the unrated text.
        rateText.setText(rate1 > 0 ? getContext().getString(R.string.consult_reply_rate, rate1) : getContext().getString(R.string.consult_reply_unrated));
    }
}
