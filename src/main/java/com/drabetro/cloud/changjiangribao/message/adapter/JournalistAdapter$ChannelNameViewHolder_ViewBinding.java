/*
 * Connects the channelName field of a JournalistAdapter.ChannelNameViewHolder to the row's
 * channel_name TextView. unbind() clears that field and the target, and a second call throws.
 */
package com.drabetro.cloud.changjiangribao.message.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.dcloud.H554B8D4B.R;

public class JournalistAdapter$ChannelNameViewHolder_ViewBinding<T extends JournalistAdapter.ChannelNameViewHolder> implements Unbinder {
    protected T target;

    public JournalistAdapter$ChannelNameViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        // Throws if the layout lacks channel_name or it is not a TextView.
        target.channelName = Utils.findRequiredViewAsType(source, R.id.channel_name, "field 'channelName'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.channelName = null;

        this.target = null;
    }
}
