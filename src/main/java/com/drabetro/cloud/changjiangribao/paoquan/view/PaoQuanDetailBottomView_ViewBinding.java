/*
 * Binds PaoQuanDetailBottomView in the ButterKnife style: the constructor finds each of the six
 * views in source by id and assigns it to the target's package-visible field, and unbind clears
 * those fields again. findRequiredViewAsType throws, naming the quoted field, when a view is
 * missing or has the wrong type.
 */
package com.drabetro.cloud.changjiangribao.paoquan.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.dcloud.H554B8D4B.R;

public class PaoQuanDetailBottomView_ViewBinding<T extends PaoQuanDetailBottomView> implements Unbinder {
    protected T target;

    public PaoQuanDetailBottomView_ViewBinding(T target, View source) {
        this.target = target;

        target.commentWrite = Utils.findRequiredViewAsType(source, R.id.comment_write, "field 'commentWrite'", TextView.class);
        target.share = Utils.findRequiredViewAsType(source, com.zt.player.R.id.share, "field 'share'", ImageView.class);
        target.collect = Utils.findRequiredViewAsType(source, R.id.collect, "field 'collect'", ImageView.class);
        target.zan = Utils.findRequiredViewAsType(source, R.id.zan, "field 'zan'", ImageView.class);
        target.commentCount = Utils.findRequiredViewAsType(source, R.id.comment_count, "field 'commentCount'", TextView.class);
        target.commentLayout = Utils.findRequiredViewAsType(source, R.id.comment_layout, "field 'commentLayout'", RelativeLayout.class);
    }

    /**
     * Once target is null, a repeated call returns at once and has no further effect.
     */
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            return;
        }
        target.commentWrite = null;
        target.share = null;
        target.collect = null;
        target.zan = null;
        target.commentCount = null;
        target.commentLayout = null;
        this.target = null;
    }
}
