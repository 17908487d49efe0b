/*
 * Collects a share's fields through setters, then show() lets the customize callback adjust them,
 * finds an image file and builds an ACTION_SEND intent. A local image path is used as given. An
 * image URL is looked up in the image loader's disk cache and, when absent, downloaded on a
 * background thread whose result is posted back to the main thread before sending. Setters for
 * fields the intent cannot carry accept their values and drop them.
 */
package com.drabetro.share.onekey;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.cytero.librarys.utils.StringUtils;
import com.drabetro.cloud.utils.ImageLoadUtils;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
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

    /**
     * Maps a platform name to the package that receives the share directly; names missing from the
     * map always go through the chooser.
     */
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
    private String imageUrl;
    private String imagePath;
    private String platform;
    private ShareContentCustomizeCallback customizeCallback;

    public void setTitle(String title) {
        this.title = title;
    }

    // ACTION_SEND carries a subject, a text and an image: links, site and venue are not sent apart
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
        this.imageUrl = imageUrl;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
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

    /**
     * A customize callback must be set before this call, because it is invoked without a null
     * check; it runs first so that its text changes end up in the intent.
     */
    public void show(final Context context) {
        customizeCallback.onShare(platform, this);
        // A local path wins over a URL, and with neither the share goes without an image because
        // send gets null.
        if (!StringUtils.isEmpty(imagePath) || StringUtils.isEmpty(imageUrl)) {
            send(context, StringUtils.isEmpty(imagePath) ? null : new File(imagePath));
            return;
        }
        // an image address: the image loader's copy of it, fetched into its disk cache when there is none
        ImageLoadUtils.init(context);
        final DiskCache cache = ImageLoader.getInstance().getDiskCache();
        // findInCache returns the cached file or null, so a cache hit sends at once on the calling
        // thread.
        File cached = DiskCacheUtils.findInCache(imageUrl, cache);
        if (cached != null) {
            send(context, cached);
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        // The download runs off the main thread because Android forbids network I/O there, and
        // send is posted back to the main thread because it starts an activity.
        new Thread(() -> {
            try (InputStream in = new BaseImageDownloader(context).getStream(imageUrl, null)) {
                // Stores the stream under the URL as its key, which is the same key findInCache
                // looks up afterwards.
                cache.save(imageUrl, in, null);
            } catch (IOException e) {
                // shared without its image
            }
            // Runs whether or not the download worked; after a failure findInCache gives null or a
            // file that does not exist, and send then drops the image.
            main.post(() -> send(context, DiskCacheUtils.findInCache(imageUrl, cache)));
        }).start();
    }

    // The image, when there is one, goes as a stream through the app's FileProvider.
    private void send(Context context, File image) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text);
        if (image != null && image.exists()) {
            send.setType("image/*");
            // The authority is the package name plus ".fileprovider", which must match the
            // provider declared for the app; the read flag lets the receiving app open the content
            // URI.
            send.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", image));
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        Intent intent;
        String pkg = platform == null ? null : PACKAGES.get(platform);
        // Resolving a copy leaves the original intent without a package when no activity matches.
        // For example, a "QQ" share whose app is absent falls through to a chooser titled with the
        // share's title.
        if (pkg != null && new Intent(send).setPackage(pkg).resolveActivity(context.getPackageManager()) != null) {
            intent = send.setPackage(pkg);
        } else {
            intent = Intent.createChooser(send, title);
        }
        context.startActivity(intent);
    }
}
