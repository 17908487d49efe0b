/*
 * Binds the seven views of PaoQuanHomeFragment from an inflated root and clears them again on
 * unbind. The constructor looks up each view by id with a required-type lookup, so a missing view
 * or a view of the wrong type stops the binding. unbind nulls every field and the held target, and
 * a second call throws.
 */
package com.drabetro.cloud.changjiangribao.paoquan.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabetro.cloud.changjiangribao.paoquan.view.PaoQuanTopicHeader;
import com.drabetro.cloud.views.LoadingView;

import io.dcloud.H554B8D4B.R;

public class PaoQuanHomeFragment_ViewBinding<T extends PaoQuanHomeFragment> implements Unbinder {
    /**
     * Holds the fragment until unbind, and null marks that the bindings are already cleared.
     */
    protected T target;

    public PaoQuanHomeFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.topicHeader = Utils.findRequiredViewAsType(source, R.id.topic_header, "field 'topicHeader'", PaoQuanTopicHeader.class);
        target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
        // The title is looked up with an id from com.zt.player.R, not from the app's own R class.
        target.title = Utils.findRequiredViewAsType(source, com.zt.player.R.id.text, "field 'title'", TextView.class);
        target.search = Utils.findRequiredViewAsType(source, R.id.search, "field 'search'", ImageView.class);
        target.areaHeader = Utils.findRequiredViewAsType(source, R.id.area_header, "field 'areaHeader'", PaoQuanTopicHeader.class);
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", LoadingView.class);
        target.sendPostLayout = Utils.findRequiredViewAsType(source, R.id.send_post_layout, "field 'sendPostLayout'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.topicHeader = null;
        target.back = null;
        target.title = null;
        target.search = null;
        target.areaHeader = null;
        target.loadingView = null;
        target.sendPostLayout = null;

        this.target = null;
    }
}
