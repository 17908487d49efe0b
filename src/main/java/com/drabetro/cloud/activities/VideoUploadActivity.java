/*
 * As soon as it is created, it launches either the camera's video capture or the system video
 * picker. onActivityResult turns the returned uri into a file path and appends to both lists
 * passed in, then sends them back and finishes. Without a path it returns RESULT_CANCELED.
 * VideoEntity carries a video's path and thumbnail through intents as a Parcelable, written and
 * read in the same field order.
 */
package com.drabetro.cloud.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.drabetro.cloud.entities.BrokeMediaIndex;

import java.util.ArrayList;

/**
 * Adds one video to a report: records it with the camera ("isRecord") or picks it from the
 * device's videos, then returns "list" (the report's videos, this one last) and "mediaList" (the
 * report's attachments with the video as type 4). It has no screen of its own.
 */
public class VideoUploadActivity extends Activity {
    private ArrayList<VideoEntity> list;
    private ArrayList<BrokeMediaIndex> mediaList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both lists come from the caller and are extended, so the caller must pass them. The
        // lists returned hold the caller's items plus the new one.
        list = getIntent().getParcelableArrayListExtra("list");
        mediaList = getIntent().getParcelableArrayListExtra("mediaList");
        // Launches only on a fresh start. After recreation the camera or picker is already open
        // and its result still arrives here, so launching again would open a second one.
        if (savedInstanceState == null) {
            Intent intent = getIntent().getBooleanExtra("isRecord", false)
                    ? new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                    : new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            // The request code is not checked in onActivityResult, because this is the only
            // activity started from here.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, missing data and a uri that cannot be resolved all end as a null
        // path, and so as RESULT_CANCELED.
        String path = resultCode == RESULT_OK && data != null ? getPath(data.getData()) : null;
        if (path == null) {
            setResult(RESULT_CANCELED);
        } else {
            // createVideoThumbnail can return null for a file it cannot read, so a VideoEntity's
            // thumbnail may be null.
            list.add(new VideoEntity(path, ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND)));
            mediaList.add(new BrokeMediaIndex(4, path));
            Intent result = new Intent();
            result.putParcelableArrayListExtra("list", list);
            result.putParcelableArrayListExtra("mediaList", mediaList);
            setResult(RESULT_OK, result);
        }
        // Finishes in both branches, since the screen exists only for this one round trip.
        finish();
    }

    // The file path of a video the camera or the picker returned.
    private String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Only the DATA column is requested, so index 0 below is that column. An empty cursor
        // leaves path null.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        String path = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            // Closed whether or not a row was found.
            cursor.close();
        }
        return path;
    }

    public static class VideoEntity implements Parcelable {
        private String path;
        private Bitmap thumbnail;

        public VideoEntity(String path, Bitmap thumbnail) {
            this.path = path;
            this.thumbnail = thumbnail;
        }

        /**
         * Must read in the order writeToParcel writes: the path first, then the thumbnail.
         */
        protected VideoEntity(Parcel in) {
            path = in.readString();
            thumbnail = in.readParcelable(Bitmap.class.getClassLoader());
        }

        public String getPath() {
            return path;
        }

        public Bitmap getThumbnail() {
            return thumbnail;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(path);
            dest.writeParcelable(thumbnail, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<VideoEntity> CREATOR = new Creator<VideoEntity>() {
            @Override
            public VideoEntity createFromParcel(Parcel in) {
                return new VideoEntity(in);
            }

            @Override
            public VideoEntity[] newArray(int size) {
                return new VideoEntity[size];
            }
        };
    }
}
