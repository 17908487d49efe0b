package com.drabetro.cloud.changjiangribao.xianda.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.b;

import com.zt.player.R;

public class XianDaAnswerDetailHeader_ViewBinding<T extends XianDaAnswerDetailHeader> implements Unbinder {
    protected T target;

    public XianDaAnswerDetailHeader_ViewBinding(T target, View source) {
        this.target = target;

        target.title = b.a(source, R.id.title, "field 'title'", TextView.class);
        target.answerNum = b.a(source, io.dcloud.H554B8D4B.R.id.answer_num, "field 'answerNum'", TextView.class);
        target.answerView = b.a(source, io.dcloud.H554B8D4B.R.id.answer_view, "field 'answerView'",
                XianDaReplyView.class);
        target.commentCount = b.a(source, io.dcloud.H554B8D4B.R.id.comment_count_view, "field 'commentCount'",
                TextView.class);
        target.diggCount = b.a(source, io.dcloud.H554B8D4B.R.id.digg_count, "field 'diggCount'", TextView.class);
        target.commentTopView = b.a(source, io.dcloud.H554B8D4B.R.id.comment_top_view, "field 'commentTopView'");
    }

    @Override
    public void unbind() {
    }
}
