package com.drabetro.share.onekey;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * One share, handed to Android's ACTION_SEND: straight to the chosen platform's app when it is
 * installed, otherwise to the system's chooser.
 */
public class OnekeyShare {

    /** Changes the share for the platform just before it is sent. */
    public interface ShareContentCustomizeCallback {
        void onShare(String platform, OnekeyShare share);
    }

    private static final Map<String, String> PACKAGES = new HashMap<>();

    static {
        PACKAGES.put("Wechat", "com.tencent.mm");
        PACKAGES.put("WechatMoments", "com.tencent.mm");
        PACKAGES.put("QQ", "com.tencent.mobileqq");
        PACKAGES.put("QZone", "com.qzone");
        PACKAGES.put("SinaWeibo", "com.sina.weibo");
    }

    private String title;
    private String text;
    private String url;
    private String platform;
    private ShareContentCustomizeCallback customizeCallback;

    public void setTitle(String title) {
        this.title = title;
    }

    // ACTION_SEND carries a subject and a text only: links, images, site and venue are not sent apart
    // (the customizer puts the link into the text), and there is no edit screen for silent to skip
    public void setTitleUrl(String titleUrl) {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setImagePath(String imagePath) {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setVenueName(String venueName) {
    }

    public void setVenueDescription(String venueDescription) {
    }

    public void setSilent(boolean silent) {
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
        this.customizeCallback = customizeCallback;
    }

    public void show(Context context) {
        customizeCallback.onShare(platform, this);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent intent;
        String pkg = platform == null ? null : PACKAGES.get(platform);
        if (pkg != null && new Intent(send).setPackage(pkg).resolveActivity(context.getPackageManager()) != null) {
            intent = send.setPackage(pkg);
        } else {
            intent = Intent.createChooser(send, title);
        }
        context.startActivity(intent);
    }
}
