/*
 * Pages through photoList, one ImageView per page. The adapter builds pages on demand from the
 * list and reports every page as changed, so a delete rebuilds them. The index label follows the
 * current page. In edit mode the delete button removes the current path and its matching type 2
 * mediaList entry, and the result intent is rewritten after each change. The screen closes once
 * the list runs empty.
 */
package com.drabetro.cloud.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.BrokeMediaIndex;
import com.drabetro.cloud.utils.ImageLoadUtils;

import java.util.ArrayList;

import io.dcloud.H554B8D4B.R;

/**
 * Shows the images of "photoList" (paths or urls) from "index" on, one a page. Opened from the
 * report editor ("isFromNewsBrokeEdit") it can delete images, and returns what is left as
 * "selectPhotos" with the updated "mediaList".
 */
public class PicPreviewActivity extends BaseActivity {
    private ArrayList<String> photoList;
    private ArrayList<BrokeMediaIndex> mediaList;
    private boolean isEdit;
    private ViewPager pager;
    private TextView indexText;

    @Override
    protected int getLayoutId() {
        return R.layout.pic_preview_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Copies: the caller clears its own list before it reads the result.
        photoList = new ArrayList<>(getIntent().getStringArrayListExtra("photoList"));
        // This is always a list, possibly empty, so deleting and building the result never meet
        // null.
        mediaList = new ArrayList<>();
        // only the report editor gives a media list
        if (getIntent().getParcelableArrayListExtra("mediaList") != null) {
            mediaList.addAll(getIntent().<BrokeMediaIndex>getParcelableArrayListExtra("mediaList"));
        }
        // Only edit mode shows the delete button and sets a result, so in view mode the caller
        // gets no data back.
        isEdit = getIntent().getBooleanExtra("isFromNewsBrokeEdit", false);
    }

    @Override
    protected void initView() {
        indexText = (TextView) findView(R.id.pic_preview_index);
        pager = (ViewPager) findView(R.id.pic_preview_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photoList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(PicPreviewActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                String path = photoList.get(position);
                ImageLoadUtils.displayImage(PicPreviewActivity.this, path.contains("://") ? path : "file://" + path,
                        imageView, R.drawable.loading_default_bg_1v1, ImageOptionsUtils.getListOptions(9));
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // Pages are rebuilt after a delete.
                return POSITION_NONE;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndex();
            }
        });
        View deleteButton = findView(R.id.pic_preview_delete);
        deleteButton.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        deleteButton.setOnClickListener(this);
    }

    @Override
    protected void afterViewInit() {
        // The pager keeps the requested index within its pages, and the label then reads the
        // pager's actual current item.
        pager.setCurrentItem(getIntent().getIntExtra("index", 0));
        updateIndex();
        if (isEdit) {
            // The result is set once at the start, so leaving without deleting still returns the
            // unchanged lists.
            updateResult();
        }
    }

    private void updateIndex() {
        // The position is shown counting from 1, so page 0 of 3 reads "1/3". An empty list shows
        // nothing.
        indexText.setText(photoList.isEmpty() ? "" : (pager.getCurrentItem() + 1) + "/" + photoList.size());
    }

    // The result is set whenever the list changes, so that any way of leaving returns it.
    private void updateResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra("selectPhotos", photoList);
        data.putParcelableArrayListExtra("mediaList", mediaList);
        setResult(Activity.RESULT_OK, data);
    }

    @Override
    public void onClick(View v) {
        // The listener is set only on the delete button, which only edit mode shows, so every
        // click deletes the page now shown.
        String path = photoList.remove(pager.getCurrentItem());
        // Removes one image entry for the deleted path, the last match, and leaves every other
        // media entry in place.
        for (int i = mediaList.size() - 1; i >= 0; i--) {
            if (mediaList.get(i).getType() == 2 && path.equals(mediaList.get(i).getPath())) {
                mediaList.remove(i);
                break;
            }
        }
        // Because getItemPosition returns POSITION_NONE, this drops and rebuilds every page, so
        // the pager shows the images that moved down.
        pager.getAdapter().notifyDataSetChanged();
        updateIndex();
        updateResult();
        // After the last image is deleted the screen closes, with the result already set to the
        // empty lists.
        if (photoList.isEmpty()) {
            finishActi(this, 1);
        }
    }
}
