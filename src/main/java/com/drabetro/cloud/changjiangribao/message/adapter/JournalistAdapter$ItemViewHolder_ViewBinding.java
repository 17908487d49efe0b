/*
 * Connects the avatar, name, desc, chat and phone fields of a JournalistAdapter.ItemViewHolder to
 * views in its row, per ButterKnife's Unbinder contract. unbind() nulls each field and then the
 * target, which makes further unbind calls throw.
 */
package com.drabetro.cloud.changjiangribao.message.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabetro.cloud.views.RoundImageView;

import io.dcloud.H554B8D4B.R;

public class JournalistAdapter$ItemViewHolder_ViewBinding<T extends JournalistAdapter.ItemViewHolder> implements Unbinder {
    protected T target;

    public JournalistAdapter$ItemViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        // Each required lookup throws, naming the field, when the id is absent or the view has
        // another type.
        target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", RoundImageView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.desc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'desc'", TextView.class);
        target.chat = Utils.findRequiredViewAsType(source, R.id.chat, "field 'chat'", ImageView.class);
        target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.avatar = null;
        target.name = null;
        target.desc = null;
        target.chat = null;
        target.phone = null;

        this.target = null;
    }
}
