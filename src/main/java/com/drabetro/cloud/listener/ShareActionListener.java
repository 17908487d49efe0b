/*
 * Receives one callback per popup action; none takes an argument, so the implementer must already
 * know the item.
 */
package com.drabetro.cloud.listener;

/**
 * Actions offered by the share popup of a detail screen.
 */
public interface ShareActionListener {

    void onCollectClick();

    void onCopyLinkClick();

    void onTextSizeClick();

    void onCommentsLoaded();

    void onLightClick();

    void onLikeClick();

    void onCommentClick();

    void onCollect();
}
