/*
 * Assigns all twelve view fields of an XianDaReplyView from the children with matching ids under
 * source, throwing when a required view is missing or has the wrong type. forward_layout and
 * zan_layout also get debouncing click listeners that forward to target.onViewClicked, which
 * chooses between share and like by id. comment_layout is bound as a field only. unbind releases
 * nothing, so the target's fields and the listeners stay in place.
 */
package com.drabetro.cloud.changjiangribao.xianda.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabetro.cloud.changjiangribao.paoquan.view.PosterThumbView;
import com.drabetro.cloud.views.RoundImageView;

import io.dcloud.H554B8D4B.R;

public class XianDaReplyView_ViewBinding<T extends XianDaReplyView> implements Unbinder {
    protected T target;

    public XianDaReplyView_ViewBinding(final T target, View source) {
        this.target = target;

        target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", RoundImageView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.content = Utils.findRequiredViewAsType(source, com.zt.player.R.id.content, "field 'content'", TextView.class);
        // The lookup returns a plain View that is reused both for the typed field (through
        // castView) and for the listener. Its description names both the field and the method, for
        // use in the error message when the view is missing.
        View view = Utils.findRequiredView(source, R.id.forward_layout, "field 'forwardLayout' and method 'onViewClicked'");
        target.forwardLayout = Utils.castView(view, R.id.forward_layout, "field 'forwardLayout'", LinearLayout.class);
        forwardClickTarget = view;
        // The debouncing listener drops a second tap that arrives before its main-thread re-enable
        // has run, so one gesture triggers only one share.
        forwardClickTarget.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        // This layout gets no listener, so tapping it triggers nothing through this binding.
        target.commentLayout = Utils.findRequiredViewAsType(source, R.id.comment_layout, "field 'commentLayout'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.zan_layout, "field 'diggLayout' and method 'onViewClicked'");
        target.diggLayout = Utils.castView(view, R.id.zan_layout, "field 'diggLayout'", LinearLayout.class);
        zanClickTarget = view;
        // This listener routes the like tap to onViewClicked. There, likeReply also disables the
        // layout until the request finishes.
        zanClickTarget.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        target.bottomView = Utils.findRequiredViewAsType(source, R.id.bottom_view, "field 'bottomView'", LinearLayout.class);
        target.fullText = Utils.findRequiredViewAsType(source, R.id.full_text, "field 'fullText'", TextView.class);
        target.thumbView = Utils.findRequiredViewAsType(source, R.id.thumb_view, "field 'thumbView'", PosterThumbView.class);
        target.zanImage = Utils.findRequiredViewAsType(source, R.id.zan_image, "field 'zanImage'", ImageView.class);
        target.zanCount = Utils.findRequiredViewAsType(source, R.id.zan_count, "field 'zanCount'", TextView.class);
        target.commentCount = Utils.findRequiredViewAsType(source, R.id.comment_count, "field 'commentCount'", TextView.class);
    }

    @Override
    public void unbind() {
    }

    /**
     * These keep the two views that carry listeners. unbind does not clear them.
     */
    private View forwardClickTarget;
    private View zanClickTarget;
}
