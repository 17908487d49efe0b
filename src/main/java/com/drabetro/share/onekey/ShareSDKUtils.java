/*
 * Opens a share sheet built with OnekeyShare from the given text, link, image and title. When no
 * image URL is given, it supplies a local image path instead. That path comes from TEST_IMAGE if
 * it names an existing file; otherwise copyImage2Data copies the launcher icon drawable to a PNG
 * in external storage and returns its path. Both methods are static, and their only shared state
 * is the public TEST_IMAGE field.
 */
package com.drabetro.share.onekey;

import android.app.Activity;
import android.os.Environment;

import com.drabetro.share.callback.ShareContentCustomizer;
import com.cytero.librarys.utils.StringUtils;

import io.dcloud.H554B8D4B.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ShareSDKUtils {
    /**
     * Optional local image path, read only when showShare gets an empty image URL. A null or empty
     * value, or a path to a missing file, all lead to the icon copy.
     */
    public static String TEST_IMAGE;

    public static void showShare(Activity activity, boolean silent, String platform,
                                 String content, String weixinUrl,
                                 String imageUrl, String title) {
        final OnekeyShare oks = new OnekeyShare();
        // An empty title falls back to the share string resource.
        if (StringUtils.isEmpty(title)) {
            oks.setTitle(activity.getString(R.string.share));
        } else {
            oks.setTitle(title);
        }
        // The same link serves as the title URL, the URL and the site URL.
        oks.setTitleUrl(weixinUrl);
        oks.setText(content);
        oks.setImageUrl(imageUrl);
        // The image URL is set even when empty. A local path is added only in that case, so a
        // non-empty URL never triggers the file copy.
        if (StringUtils.isEmpty(imageUrl)) {
            if (StringUtils.isEmpty(TEST_IMAGE)) {
                oks.setImagePath(copyImage2Data(R.drawable.ic_launcher, activity));
            } else {
                File file = new File(TEST_IMAGE);
                if (!file.exists()) {
                   oks.setImagePath(copyImage2Data(R.drawable.ic_launcher, activity));
                } else {
                    oks.setImagePath(TEST_IMAGE);
                }
            }
        }
        oks.setUrl(weixinUrl);
        oks.setComment(activity.getString(R.string.share));
        oks.setSite(activity.getString(com.drabetro.common.R.string.app_name));
        oks.setSiteUrl(weixinUrl);
        oks.setVenueName("EXAMPLE");
        oks.setVenueDescription("example client is nice");
        oks.setSilent(silent);
        // A null platform leaves the platform unset instead of passing null on.
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.setShareContentCustomizeCallback(new ShareContentCustomizer());
        oks.show(activity);
    }

    /**
     * Copies resource PicID into a new PNG named icon plus the current milliseconds under a fixed
     * external folder and returns that path. It returns "" if anything throws or if the file is
     * not there afterwards; showShare hands that "" straight to setImagePath.
     */
    public static String copyImage2Data(Integer PicID, Activity activity) {
        String LogoFilePath = "";
        try {
            File sDir0 = Environment.getExternalStorageDirectory();
            String urlpath = sDir0.getPath() + "/iodcloudH554B8D4B/home/icon";
            File savedir = new File(urlpath);

            if (!savedir.exists()) {
                savedir.mkdirs();
            }
            String LogoFileName = savedir + "/" + "icon" + System.currentTimeMillis() + ".png";
            System.out.println(LogoFileName);
            File dir = new File(urlpath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Every file in the folder whose path contains .png is deleted first, so only the
            // newest copy remains. Because of the timestamped name, the file1 check below normally
            // finds nothing.
            File file[] = dir.listFiles();
            for (File pngfile : file) {
                if (pngfile.getAbsolutePath().contains(".png")) {
                    pngfile.delete();
                }
            }
            File file1 = new File(LogoFileName);
            if (file1 != null && file1.exists()) {
                file1.delete();
            }
            // try-with-resources closes both streams even if a read or write throws; the exception
            // then reaches the outer catch.
            try (InputStream is = activity.getResources().openRawResource(PicID);
                 FileOutputStream fos = new FileOutputStream(LogoFileName)) {
                byte[] buffer = new byte[8192];
                int count = 0;
                System.out.println("3");
                // Copies in 8192-byte chunks until read signals end of stream with -1.
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                    System.out.println("4");
                }
            }
            LogoFilePath = LogoFileName;
            File file2 = new File(LogoFilePath);
            // The existence check also turns a silent write failure into "".
            if (!file2.exists()) {
                LogoFilePath = "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogoFilePath = "";
        }
        return LogoFilePath;
    }
}
