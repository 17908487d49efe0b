/*
 * Binds PaoQuanDetailHeader in the ButterKnife style: the constructor assigns all fifteen bound
 * views by id, and unbind nulls them again. Here the imported R is the one the header writes in
 * full for title and content, and every other id is written with the fully qualified R. The ids in
 * this class, not the annotations, decide which views are found at runtime.
 */
package com.drabetro.cloud.changjiangribao.paoquan.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabetro.cloud.views.RoundImageView;
import com.zt.player.R;

public class PaoQuanDetailHeader_ViewBinding<T extends PaoQuanDetailHeader> implements Unbinder {
    protected T target;

    /**
     * Each lookup throws when the inflated layout lacks the id or the view has another type, and
     * the message names the quoted field, so the header layout must contain all fifteen ids.
     */
    public PaoQuanDetailHeader_ViewBinding(T target, View source) {
        this.target = target;

        // title and content come from the imported R; the remaining ids use the fully qualified R.
        target.title = Utils.findRequiredViewAsType(source, R.id.text, "field 'title'", TextView.class);
        target.avatar = Utils.findRequiredViewAsType(source, io.dcloud.H554B8D4B.R.id.avatar, "field 'avatar'", RoundImageView.class);
        target.name = Utils.findRequiredViewAsType(source, io.dcloud.H554B8D4B.R.id.name, "field 'name'", TextView.class);
        target.publishDate = Utils.findRequiredViewAsType(source, io.dcloud.H554B8D4B.R.id.publish_date, "field 'publishDate'", TextView.class);
        target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
        target.thumbView = Utils.findRequiredViewAsType(source, io.dcloud.H554B8D4B.R.id.thumb_view, "field 'thumbView'", PosterThumbView.class);
        target.source = Utils.findRequiredViewAsType(source, io.dcloud.H554B8D4B.R.id.source, "field 'source'", TextView.class);
        target.subscribe = Utils.findRequiredViewAsType(source, io.dcloud.H554B8D4B.R.id.subscribe, "field 'subscribe'", TextView.class);
        target.commentCount = Utils.findRequiredViewAsType(source, io.dcloud.H554B8D4B.R.id.comment_count, "field 'commentCount'", TextView.class);
        target.diggCount = Utils.findRequiredViewAsType(source, io.dcloud.H554B8D4B.R.id.digg_count, "field 'diggCount'", TextView.class);
        target.subscribeLayout = Utils.findRequiredViewAsType(source, io.dcloud.H554B8D4B.R.id.subscribe_layout, "field 'subscribeLayout'", LinearLayout.class);
        target.answerName = Utils.findRequiredViewAsType(source, io.dcloud.H554B8D4B.R.id.answer_name, "field 'answerName'", TextView.class);
        target.answerContent = Utils.findRequiredViewAsType(source, io.dcloud.H554B8D4B.R.id.answer_content, "field 'answerContent'", TextView.class);
        target.answerLayout = Utils.findRequiredViewAsType(source, io.dcloud.H554B8D4B.R.id.answer_layout, "field 'answerLayout'", RelativeLayout.class);
        target.answerLabel = Utils.findRequiredViewAsType(source, io.dcloud.H554B8D4B.R.id.answer_label, "field 'answerLabel'", TextView.class);
    }

    /**
     * Clears every field and then the target, so a repeated call returns at once. After this the
     * header's fields are null, and a later bindData would throw on its first view access.
     */
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            return;
        }
        target.title = null;
        target.avatar = null;
        target.name = null;
        target.publishDate = null;
        target.content = null;
        target.thumbView = null;
        target.source = null;
        target.subscribe = null;
        target.commentCount = null;
        target.diggCount = null;
        target.subscribeLayout = null;
        target.answerName = null;
        target.answerContent = null;
        target.answerLayout = null;
        target.answerLabel = null;
        this.target = null;
    }
}
