/*
 * Starts an upload through CTMediaCloudRequest and relays its progress, result and failure to an
 * UploadCallback. The progress lambda adds the isUpload flag and the path to each report. On
 * success the caller's file identifier is stamped on the result before it is passed on, so a
 * caller running several uploads can match each answer to its file.
 */
package com.drabetro.cloud.api;

import com.drabetro.cloud.entities.FileEntity;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.base.CmsSubscriber;

/**
 * Uploads one file to the CMS, reporting its progress; all callbacks come on the main thread.
 */
public class FileUploader {

    public interface UploadCallback {
        void onUploaded(FileEntity result);

        void onProgress(long total, long current, boolean isUpload, String filePath);

        void onError();
    }

    // type is "image", "sound" or "video"; the answer carries the file's id, url and vid.
    public static void upload(String type, final String fileIdentifier, final String path, final boolean isUpload,
                              final UploadCallback callback, int apiVersion) {
        CTMediaCloudRequest.getInstance().uploadFile(type, path, apiVersion,
                (total, current) -> callback.onProgress(total, current, isUpload, path),
                FileEntity.class, new CmsSubscriber<FileEntity>(null) {
                    @Override
                    public void onSuccess(FileEntity result) {
                        // Stamps the caller's identifier so the result names the file it belongs
                        // to.
                        result.setFile_identifier(fileIdentifier);
                        callback.onUploaded(result);
                    }

                    @Override
                    public void onFailure(String msg) {
                        // The failure message is dropped; callers learn only that the upload
                        // failed.
                        callback.onError();
                    }
                });
    }
}
