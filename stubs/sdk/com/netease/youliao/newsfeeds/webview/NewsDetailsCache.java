// Stand-in for the Netease news-feeds SDK, which is not served: keeps articles' details and images in the app's cache dir.
package com.netease.youliao.newsfeeds.webview;

import android.content.Context;

import com.netease.youliao.newsfeeds.model.NNFNewsDetails;
import com.netease.youliao.newsfeeds.remote.NNFHttp;
import com.netease.youliao.newsfeeds.remote.reflect.NNFJsonUtils;
import com.netease.youliao.newsfeeds.remote.response.NNFDownloadRequestListener;
import com.netease.youliao.newsfeeds.utils.NNFLogUtil;
import com.netease.youliao.newsfeeds.utils.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** cache/nnf/<md5 of infoId>/details.json, and each image as <md5 of its url> beside it */
public class NewsDetailsCache {

    private static final String TAG = "NewsDetailsCache";

    private static File articleDir(Context context, String infoId) {
        return new File(new File(context.getCacheDir(), "nnf"), md5(infoId));
    }

    private static File imageFile(Context context, String infoId, String url) {
        return new File(articleDir(context, infoId), md5(url));
    }

    /** The cached image's absolute path, or null when it is not cached. */
    public static String getImagePath(Context context, String infoId, String url) {
        File file = imageFile(context, infoId, url);
        return file.isFile() ? file.getAbsolutePath() : null;
    }

    /** null when not cached */
    public static NNFNewsDetails getDetails(Context context, String infoId) {
        File file = new File(articleDir(context, infoId), "details.json");
        if (!file.isFile()) {
            return null;
        }
        try {
            return NNFJsonUtils.fromJson(StreamUtils.readString(new FileInputStream(file)), NNFNewsDetails.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static void saveDetails(Context context, NNFNewsDetails details) {
        File dir = articleDir(context, details.infoId);
        try {
            write(dir, "details.json", NNFJsonUtils.toJson(details).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            NNFLogUtil.e(TAG, "details not cached: " + e.getMessage());
        }
    }

    /**
     * Fetches url into the cache in the background, unless it is cached already and forceDownload is false. The
     * listener hears on the main thread.
     */
    public static void downloadImage(Context context, String infoId, final String url,
                                     final NNFDownloadRequestListener listener, boolean forceDownload) {
        final File file = imageFile(context, infoId, url);
        if (!forceDownload && file.isFile()) {
            NNFHttp.onMain(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadSuccess(file);
                }
            });
            return;
        }
        NNFHttp.background(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(url, file, listener);
                    NNFHttp.onMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadSuccess(file);
                        }
                    });
                } catch (final Exception e) {
                    NNFHttp.onMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadFailure(e);
                        }
                    });
                }
            }
        });
    }

    private static void fetch(String url, File file, final NNFDownloadRequestListener listener) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        if (connection instanceof HttpURLConnection) {
            int code = ((HttpURLConnection) connection).getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
        }
        final long total = connection.getContentLengthLong();
        file.getParentFile().mkdirs();
        // written aside first, so that a broken download never counts as cached
        File part = new File(file.getPath() + ".part");
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(part);
        try {
            byte[] buffer = new byte[8192];
            long completed = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                completed += read;
                final long done = completed;
                NNFHttp.onMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadProgressUpdate(done, total);
                    }
                });
            }
        } finally {
            in.close();
            out.close();
        }
        if (!part.renameTo(file)) {
            part.delete();
            throw new IOException("cannot store " + file);
        }
    }

    private static void write(File dir, String name, byte[] data) throws IOException {
        dir.mkdirs();
        OutputStream out = new FileOutputStream(new File(dir, name));
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    private static String md5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
