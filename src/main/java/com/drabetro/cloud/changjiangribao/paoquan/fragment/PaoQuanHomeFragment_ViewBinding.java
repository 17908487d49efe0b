package com.drabetro.cloud.changjiangribao.paoquan.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.b;

import com.drabetro.cloud.changjiangribao.paoquan.view.PaoQuanTopicHeader;
import com.drabetro.cloud.views.LoadingView;

import io.dcloud.H554B8D4B.R;

public class PaoQuanHomeFragment_ViewBinding<T extends PaoQuanHomeFragment> implements Unbinder {
    protected T target;

    public PaoQuanHomeFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.topicHeader = b.a(source, R.id.topic_header, "field 'topicHeader'", PaoQuanTopicHeader.class);
        target.back = b.a(source, R.id.back, "field 'back'", ImageView.class);
        target.title = b.a(source, com.zt.player.R.id.text, "field 'title'", TextView.class);
        target.search = b.a(source, R.id.search, "field 'search'", ImageView.class);
        target.areaHeader = b.a(source, R.id.area_header, "field 'areaHeader'", PaoQuanTopicHeader.class);
        target.loadingView = b.a(source, R.id.loading_view, "field 'loadingView'", LoadingView.class);
        target.sendPostLayout = b.a(source, R.id.send_post_layout, "field 'sendPostLayout'", ImageView.class);
    }
}
