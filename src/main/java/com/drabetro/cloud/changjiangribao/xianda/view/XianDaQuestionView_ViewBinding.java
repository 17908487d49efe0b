/*
 * Assigns each view field of an XianDaQuestionView from the child with the matching id under
 * source, throwing when a required view is missing or has the wrong type. read_all and invite_view
 * also get debouncing click listeners that forward to target.onViewClicked, where the id decides
 * the action. The binding keeps those two clicked views in its own fields, and unbind releases
 * nothing.
 */
package com.drabetro.cloud.changjiangribao.xianda.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabetro.cloud.changjiangribao.paoquan.view.PosterThumbView;
import com.drabetro.cloud.views.RoundImageView;
import com.zt.player.R;

public class XianDaQuestionView_ViewBinding<T extends XianDaQuestionView> implements Unbinder {
    protected T target;

    public XianDaQuestionView_ViewBinding(final T target, View source) {
        this.target = target;

        target.title = Utils.findRequiredViewAsType(source, R.id.text, "field 'title'", TextView.class);
        target.avatar = Utils.findRequiredViewAsType(source, io.dcloud.H554B8D4B.R.id.avatar, "field 'avatar'", RoundImageView.class);
        target.name = Utils.findRequiredViewAsType(source, io.dcloud.H554B8D4B.R.id.name, "field 'name'", TextView.class);
        target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
        // read_all is looked up once as a plain View, so the same instance serves both the typed
        // field (through castView) and the click listener.
        View view = Utils.findRequiredView(source, io.dcloud.H554B8D4B.R.id.read_all, "field 'readAll' and method 'onViewClicked'");
        target.readAll = Utils.castView(view, io.dcloud.H554B8D4B.R.id.read_all, "field 'readAll'", TextView.class);
        readAllView = view;
        // ButterKnife's debouncing listener ignores further clicks until its re-enable step,
        // posted to the main thread, has run. This keeps rapid taps from reaching onViewClicked
        // twice.
        readAllView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        target.thumbView = Utils.findRequiredViewAsType(source, io.dcloud.H554B8D4B.R.id.thumb_view, "field 'thumbView'",
                PosterThumbView.class);
        target.bottomInfo = Utils.findRequiredViewAsType(source, io.dcloud.H554B8D4B.R.id.bottom_info, "field 'bottomInfo'",
                TextView.class);

        // The lookup variable is reused. inviteView is declared as a plain View, so no cast is
        // needed.
        view = Utils.findRequiredView(source, io.dcloud.H554B8D4B.R.id.invite_view, "field 'inviteView' and method 'onViewClicked'");
        target.inviteView = view;
        inviteClickTarget = view;
        inviteClickTarget.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
    }

    @Override
    public void unbind() {
    }

    /**
     * These hold the views that carry the listeners. unbind does not clear them or detach the
     * listeners.
     */
    private View readAllView;
    private View inviteClickTarget;
}
