/*
 * Fills each view field of an XianDaAnswerDetailHeader by finding the child with the matching id
 * under source and casting it to the field's type. ButterKnife's required lookups throw when a
 * view is missing, and the description string names the field in that error. None of these views
 * gets a click listener.
 */
package com.drabetro.cloud.changjiangribao.xianda.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zt.player.R;

public class XianDaAnswerDetailHeader_ViewBinding<T extends XianDaAnswerDetailHeader> implements Unbinder {
    protected T target;

    /**
     * Runs once per bound header. source is the root under which every id is searched.
     */
    public XianDaAnswerDetailHeader_ViewBinding(T target, View source) {
        this.target = target;

        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.answerNum = Utils.findRequiredViewAsType(source, io.dcloud.H554B8D4B.R.id.answer_num, "field 'answerNum'", TextView.class);
        target.answerView = Utils.findRequiredViewAsType(source, io.dcloud.H554B8D4B.R.id.answer_view, "field 'answerView'",
                XianDaReplyView.class);
        target.commentCount = Utils.findRequiredViewAsType(source, io.dcloud.H554B8D4B.R.id.comment_count_view, "field 'commentCount'",
                TextView.class);
        target.diggCount = Utils.findRequiredViewAsType(source, io.dcloud.H554B8D4B.R.id.digg_count, "field 'diggCount'", TextView.class);
        target.commentTopView = Utils.findRequiredView(source, io.dcloud.H554B8D4B.R.id.comment_top_view, "field 'commentTopView'");
    }

    /**
     * Leaves the target reference and all of its fields as they are.
     */
    @Override
    public void unbind() {
    }
}
