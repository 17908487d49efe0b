package com.drabetro.cloud.changjiangribao.xianda.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.a;
import butterknife.internal.b;

import com.drabetro.cloud.changjiangribao.paoquan.view.PosterThumbView;
import com.drabetro.cloud.views.RoundImageView;
import com.zt.player.R;

public class XianDaQuestionView_ViewBinding<T extends XianDaQuestionView> implements Unbinder {
    protected T target;

    public XianDaQuestionView_ViewBinding(final T target, View source) {
        this.target = target;

        target.title = b.a(source, R.id.text, "field 'title'", TextView.class);
        target.avatar = b.a(source, io.dcloud.H554B8D4B.R.id.avatar, "field 'avatar'", RoundImageView.class);
        target.name = b.a(source, io.dcloud.H554B8D4B.R.id.name, "field 'name'", TextView.class);
        target.content = b.a(source, R.id.content, "field 'content'", TextView.class);
        View view = b.a(source, io.dcloud.H554B8D4B.R.id.read_all, "field 'readAll' and method 'onViewClicked'");
        target.readAll = b.b(view, io.dcloud.H554B8D4B.R.id.read_all, "field 'readAll'", TextView.class);
        readAllView = view;
        readAllView.setOnClickListener(new a() {
            @Override
            public void a(View view) {
                target.onViewClicked(view);
            }
        });
        target.thumbView = b.a(source, io.dcloud.H554B8D4B.R.id.thumb_view, "field 'thumbView'",
                PosterThumbView.class);
        target.bottomInfo = b.a(source, io.dcloud.H554B8D4B.R.id.bottom_info, "field 'bottomInfo'",
                TextView.class);

        view = b.a(source, io.dcloud.H554B8D4B.R.id.invite_view, "field 'inviteView' and method 'onViewClicked'");
        target.inviteView = view;
        inviteClickTarget = view;
        inviteClickTarget.setOnClickListener(new a() {
            @Override
            public void a(View view) {
                target.onViewClicked(view);
            }
        });
    }

    @Override
    public void unbind() {
    }

    private View readAllView;
    private View inviteClickTarget;
}
