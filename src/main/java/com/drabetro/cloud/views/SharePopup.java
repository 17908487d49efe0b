/*
 * A full-width popup whose rows are wired in init and whose clicks all end in a dismiss followed
 * by one ShareActionListener call. The favourite and like rows reflect the collected and liked
 * flags; setCollected and setLiked store the flag and, once init has found the views, restyle
 * them. Share targets are not handled here: init hands panelListener to the embedded SharePanel.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drabetro.cloud.entities.NewsDetailEntity;
import com.drabetro.cloud.listener.ShareActionListener;

import io.dcloud.H554B8D4B.R;

/**
 * The "share / more" panel of a detail screen's bottom bar: the share targets (SharePanel), then
 * favourite, like, comments, text size, brightness and copy link, each handed to the ShareActionListener.
 */
public class SharePopup extends PopupWindow implements View.OnClickListener {

    private final Context context;
    /**
     * Both flags can be set before init; init then applies them to the rows.
     */
    private boolean collected;
    private boolean liked;
    private ShareActionListener shareListener;
    private NewsDetailBottomViewNew.BottomViewListener panelListener;
    private TextView collectView;
    private TextView likeView;
    /**
     * Fixed at construction and read only by init, to decide which rows to hide.
     */
    private final int shareAppId;

    // appId and the detail are not kept: the bar's listener shares its own detail (shareBtnClick)
    public SharePopup(Context context, int shareAppId) {
        super(context);
        this.context = context;
        this.shareAppId = shareAppId;
    }

    public void setAppId(int appId) {
    }

    public void setNewsDetail(NewsDetailEntity detail, boolean collected) {
        this.collected = collected;
    }

    public void setShareListener(ShareActionListener shareListener) {
        this.shareListener = shareListener;
    }

    /** The bar's listener, which gets the chosen share target (shareBtnClick). */
    public void setPanelListener(NewsDetailBottomViewNew.BottomViewListener panelListener) {
        this.panelListener = panelListener;
    }

    /** Builds the panel; call after the setters. */
    public void init() {
        // Inflated with no parent, so the layout root's own sizes are ignored and the width and
        // height set next apply instead.
        View view = LayoutInflater.from(context).inflate(R.layout.view_share_popup, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // PopupWindow needs a background drawable to close on outside touches and back; a
        // transparent one keeps the layout's own look.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((SharePanel) view.findViewById(R.id.share_popup_panel)).setShareListener(panelListener);
        // The panel listener is read once, on the line above, so it must be set before init;
        // setting it later does not reach the panel.
        collectView = (TextView) view.findViewById(R.id.share_popup_collect);
        likeView = (TextView) view.findViewById(R.id.share_popup_like);
        int[] ids = {R.id.share_popup_collect, R.id.share_popup_like, R.id.share_popup_comment, R.id.share_popup_textsize,
                R.id.share_popup_light, R.id.share_popup_copylink, R.id.share_popup_cancel};
        // Cancel is wired too; it falls to the default branch, so its click only dismisses.
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }
        // a negative module (-4 consult, -7/-8 navType 2) has no article tools: favourite, like, comments, text size
        if (shareAppId < 0) {
            ((View) collectView.getParent()).setVisibility(View.GONE);
            view.findViewById(R.id.share_popup_textsize).setVisibility(View.GONE);
        }
        // Applies flags set before init, now that collectView and likeView exist.
        setCollected(collected);
        setLiked(liked);
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        // Before init there is no view yet, and only the flag is kept.
        if (likeView != null) {
            likeView.setSelected(liked);
            likeView.setText(liked ? R.string.bar_popup_liked : R.string.bar_popup_like);
            // Selected state, text and colour change together, e.g. true gives bar_popup_liked in
            // bar_popup_item_on.
            likeView.setTextColor(ContextCompat.getColor(context, liked ? R.color.bar_popup_item_on : R.color.bar_popup_item_text));
        }
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
        if (collectView != null) {
            collectView.setSelected(collected);
            collectView.setText(collected ? R.string.bar_popup_collected : R.string.bar_popup_collect);
            collectView.setTextColor(ContextCompat.getColor(context, collected ? R.color.bar_popup_item_on : R.color.bar_popup_item_text));
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the listener call, for every row.
        dismiss();
        switch (v.getId()) {
            case R.id.share_popup_collect:
                // Favourite makes two calls in this order: onCollectClick, then onCollect.
                shareListener.onCollectClick();
                shareListener.onCollect();
                break;
            case R.id.share_popup_like:
                shareListener.onLikeClick();
                break;
            case R.id.share_popup_comment:
                shareListener.onCommentClick();
                break;
            case R.id.share_popup_textsize:
                shareListener.onTextSizeClick();
                break;
            case R.id.share_popup_light:
                shareListener.onLightClick();
                break;
            case R.id.share_popup_copylink:
                shareListener.onCopyLinkClick();
                break;
            default:
                break;
        }
    }
}
