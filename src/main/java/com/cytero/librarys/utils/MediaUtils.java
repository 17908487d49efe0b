/*
 * Camera and upload helpers around the folder at AppConfig.IMAGE_FLODER_PATH. startCamera sends
 * the capture intent with a FileProvider address for the target file; after the camera returns,
 * afterCamera should get that file's path so the media scanner indexes it. startTransformImageTask
 * and deleteBakFile bracket an upload: the first signals the handler, the second clears the bak
 * subfolder.
 */
package com.cytero.librarys.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.drabetro.cloud.base.AppConfig;
import com.drabetro.cloud.entities.UploadFileEntity;

import java.io.File;
import java.util.List;

public class MediaUtils {

    /** The upload working folder under the image folder (startTransformImageTask copies nothing into it). */
    private static final String BAK_FOLDER = "bak";

    /** Opens the camera; the photo is written to AppConfig.IMAGE_FLODER_PATH + fileName. */
    public static void startCamera(Activity activity, int requestCode, String fileName) {
        File dir = new File(AppConfig.IMAGE_FLODER_PATH);
        dir.mkdirs();
        // getUriForFile throws unless a FileProvider with this package name plus .fileprovider is
        // declared and its paths cover the image folder.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // a content address: a file:// one is refused from Android 7 on
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity,
                activity.getPackageName() + ".fileprovider", new File(dir, fileName)));
        // Lets the camera app write through the address it receives.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Lets the gallery know about the photo just taken. */
    public static void afterCamera(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    /** The pre-upload step: the files go up as they are, so it only sends the handler the message `what`. */
    public static void startTransformImageTask(List<UploadFileEntity> files, int what, Handler handler) {
        handler.sendEmptyMessage(what);
    }

    /** Empties the upload working folder after an upload. */
    public static void deleteBakFile() {
        File dir = new File(AppConfig.IMAGE_FLODER_PATH, BAK_FOLDER);
        // listFiles gives null when the folder is missing, so a run with no bak folder does
        // nothing; a subfolder is deleted only if empty.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
