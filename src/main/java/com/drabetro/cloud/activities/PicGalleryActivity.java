/*
 * Builds a picture picker. initData gathers candidate paths without duplicates: the already ticked
 * ones, then MediaStore images newest first, then image files in the app folder. The grid adapter
 * draws each path as a square thumbnail whose look depends on whether selectPhotos holds it. A tap
 * toggles the path in selectPhotos, adds or removes its matching type 2 entry in mediaList so the
 * two stay in step, and refreshes the count label. The OK button returns both lists with
 * RESULT_OK.
 */
package com.drabetro.cloud.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppConfig;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.BrokeMediaIndex;
import com.drabetro.cloud.utils.ImageLoadUtils;
import com.drabetro.cloud.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.dcloud.H554B8D4B.R;

/**
 * Lists the images of the device (MediaStore) and of the app's photo folder; the user ticks up to
 * "max" of them. In and out: "selectPhotos" (paths in the order ticked) and "mediaList" (the
 * report's attachments, whose image entries follow the ticks).
 */
public class PicGalleryActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Limit on ticked images, 9 when the caller gives none. It only blocks new ticks, so a caller
     * that passes more already ticked paths can still untick them.
     */
    private int max;
    /**
     * Ticked paths in the order they were ticked. getView also reads this list to decide which
     * cells look ticked.
     */
    private ArrayList<String> selectPhotos;
    private ArrayList<BrokeMediaIndex> mediaList;
    /**
     * Every path the grid shows, in display order; grid positions index this list.
     */
    private List<String> photos = new ArrayList<>();
    private TextView countText;
    private BaseAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.pic_gallery_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        max = getIntent().getIntExtra("max", 9);
        // Copies: the caller clears its own list before it reads the result.
        selectPhotos = new ArrayList<>(getIntent().getStringArrayListExtra("selectPhotos"));
        mediaList = new ArrayList<>(getIntent().<BrokeMediaIndex>getParcelableArrayListExtra("mediaList"));
        // Ticked images come first, so that they can be unticked even when they are no longer found.
        photos.addAll(selectPhotos);
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                addPhoto(cursor.getString(0));
            }
            cursor.close();
        }
        // A missing or unreadable folder gives null and is skipped.
        File[] files = new File(AppConfig.IMAGE_FLODER_PATH).listFiles();
        if (files != null) {
            for (File file : files) {
                // The lower-cased name is matched, so "IMG.JPG" and "a.Webp" count. "a.jpg.tmp"
                // does not, since matches needs the whole name to fit the pattern.
                if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|webp)")) {
                    addPhoto(file.getAbsolutePath());
                }
            }
        }
    }

    private void addPhoto(String path) {
        // Keeps out null paths and any path already present, whether ticked or found in both
        // sources.
        if (path != null && !photos.contains(path)) {
            photos.add(path);
        }
    }

    @Override
    protected void initView() {
        countText = (TextView) findView(R.id.pic_gallery_count);
        findView(R.id.pic_gallery_ok).setOnClickListener(this);
        findView(R.id.pic_gallery_empty).setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
        GridView grid = (GridView) findView(R.id.pic_gallery_grid);
        // Three cells per row: each square side is a third of the screen width, so a 1080 px wide
        // screen gives 360 px cells.
        final int size = ScreenUtils.getScreenWidth(this) / 3;
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public Object getItem(int position) {
                return photos.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = (ImageView) convertView;
                // A recycled cell keeps its size, scale and padding; only its frame, alpha and
                // image are reset below.
                if (imageView == null) {
                    imageView = new ImageView(PicGalleryActivity.this);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setPadding(8, 8, 8, 8);
                }
                String path = photos.get(position);
                // A ticked image is framed in the theme colour and shown fully opaque.
                boolean ticked = selectPhotos.contains(path);
                imageView.setBackgroundColor(ticked ? ActivityUtils.getThemeColor(PicGalleryActivity.this) : Color.TRANSPARENT);
                imageView.setAlpha(ticked ? 1f : 0.6f);
                ImageLoadUtils.displayImage(PicGalleryActivity.this, "file://" + path, imageView,
                        R.drawable.loading_more_default_bg, ImageOptionsUtils.getListOptions(1));
                return imageView;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
    }

    @Override
    protected void afterViewInit() {
        updateCount();
    }

    private void updateCount() {
        countText.setText(getString(R.string.pic_gallery_count, selectPhotos.size(), max));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = photos.get(position);
        // Unticking removes the path and one type 2 media entry with the same path. The backward
        // scan stops at the first match, which is the last such entry.
        if (selectPhotos.contains(path)) {
            selectPhotos.remove(path);
            for (int i = mediaList.size() - 1; i >= 0; i--) {
                if (mediaList.get(i).getType() == 2 && path.equals(mediaList.get(i).getPath())) {
                    mediaList.remove(i);
                    break;
                }
            }
        } else if (selectPhotos.size() >= max) {
            showToast(getString(R.string.pic_gallery_max, max));
            return;
        } else {
            selectPhotos.add(path);
            // Type 2 marks an image entry, the same type the untick search looks for.
            mediaList.add(new BrokeMediaIndex(2, path));
        }
        adapter.notifyDataSetChanged();
        updateCount();
    }

    @Override
    public void onClick(View v) {
        // OK always returns RESULT_OK with the current lists, even when nothing changed.
        Intent data = new Intent();
        data.putStringArrayListExtra("selectPhotos", selectPhotos);
        data.putParcelableArrayListExtra("mediaList", mediaList);
        setResult(Activity.RESULT_OK, data);
        finishActi(this, 1);
    }
}
