/*
 * Called by OnekeyShare.show just before sending, and appends the share's link to its text.
 */
package com.drabetro.share.callback;

import com.cytero.librarys.utils.StringUtils;
import com.drabetro.share.onekey.OnekeyShare;

/**
 * ACTION_SEND carries text only: the link goes at the end of the shared text.
 */
public class ShareContentCustomizer implements OnekeyShare.ShareContentCustomizeCallback {

    @Override
    public void onShare(String platform, OnekeyShare share) {
        String text = share.getText() == null ? "" : share.getText();
        String url = share.getUrl();
        // Adds the link only when there is one and the text does not already hold it, so a second
        // call never duplicates it; a null or empty text becomes the link alone.
        if (!StringUtils.isEmpty(url) && !text.contains(url)) {
            share.setText(StringUtils.isEmpty(text) ? url : text + " " + url);
        }
    }
}
