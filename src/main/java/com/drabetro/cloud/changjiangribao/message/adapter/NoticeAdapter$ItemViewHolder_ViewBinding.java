/*
 * Connects the icon, noticeNum, name and noticeView fields of a NoticeAdapter.ItemViewHolder to
 * views in its row, following ButterKnife's Unbinder contract. The file imports com.zt.player.R,
 * so the unqualified R applies only to icon. The other ids are qualified with the app's R class.
 * unbind() nulls all four fields and the target.
 */
package com.drabetro.cloud.changjiangribao.message.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabetro.cloud.views.RoundImageView;
import com.zt.player.R;

public class NoticeAdapter$ItemViewHolder_ViewBinding<T extends NoticeAdapter.ItemViewHolder> implements Unbinder {
    protected T target;

    public NoticeAdapter$ItemViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup throws, naming the field, if the row lacks the view or its type differs.
        target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", RoundImageView.class);
        target.noticeNum = Utils.findRequiredViewAsType(source, io.dcloud.H554B8D4B.R.id.notice_num, "field 'noticeNum'", TextView.class);
        target.name = Utils.findRequiredViewAsType(source, io.dcloud.H554B8D4B.R.id.name, "field 'name'", TextView.class);
        target.noticeView = Utils.findRequiredViewAsType(source, io.dcloud.H554B8D4B.R.id.notice, "field 'noticeView'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // After the first unbind target is null, so calling unbind again throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.icon = null;
        target.noticeNum = null;
        target.name = null;
        target.noticeView = null;

        this.target = null;
    }
}
