/*
 * Connects the six view fields of a CommentAdapter.ItemViewHolder to child views of a row,
 * following ButterKnife's Unbinder contract. The constructor finds each view by id under source
 * and assigns it to the target. unbind() nulls the fields and the target so the holder no longer
 * references them. title uses the com.zt.player R class id.
 */
package com.drabetro.cloud.changjiangribao.message.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabetro.cloud.views.RoundImageView;

import io.dcloud.H554B8D4B.R;

public class CommentAdapter$ItemViewHolder_ViewBinding<T extends CommentAdapter.ItemViewHolder> implements Unbinder {
    protected T target;

    public CommentAdapter$ItemViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        // A missing view or a view of the wrong type makes this lookup throw, with the quoted
        // field name in the message.
        target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", RoundImageView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.commentContent = Utils.findRequiredViewAsType(source, R.id.comment_content, "field 'commentContent'", TextView.class);
        target.newsView = Utils.findRequiredView(source, R.id.news_view, "field 'newsView'");
        target.thumb = Utils.findRequiredViewAsType(source, R.id.thumb, "field 'thumb'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, com.zt.player.R.id.title, "field 'title'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // The first unbind leaves target null, so repeat calls throw instead of silently passing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.avatar = null;
        target.name = null;
        target.commentContent = null;
        target.newsView = null;
        target.thumb = null;
        target.title = null;

        this.target = null;
    }
}
