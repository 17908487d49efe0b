/*
 * Loads one report from the CMS by the reportid of the BrokeItem passed in, then shows it.
 * initView writes a note from the two flags and calls onRetry, which is also the LoadingView's
 * retry action. On success showReport fills the text views and adds one ImageView per image
 * attachment. A failure leaves the LoadingView in its failed state for another try.
 */
package com.drabetro.cloud.activities.broken;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.BrokeDataInfoEntity;
import com.drabetro.cloud.entities.BrokeItem;
import com.drabetro.cloud.utils.ImageLoadUtils;
import com.drabetro.cloud.views.LoadingView;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.base.CmsSubscriber;

import io.dcloud.H554B8D4B.R;

/**
 * A published report ("entity", by its reportid) as the CMS holds it: title, text, section, address,
 * time and images. "isMyBroke" marks the member's own report, "isFromEdit" one just sent from the editor.
 */
public class BrokeDetailActivity extends BaseActivity implements LoadingView.FailedClickListener {
    private BrokeItem entity;
    private LoadingView loadingView;

    @Override
    protected int getLayoutId() {
        return R.layout.broke_detail_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        entity = (BrokeItem) getIntent().getSerializableExtra("entity");
    }

    @Override
    protected void initView() {
        // The note is built from both flags and then trimmed. Both flags give the mine text, a
        // newline and the sent text. Only isFromEdit gives just the sent text, because trim drops
        // the leading newline. Neither flag leaves the note empty.
        String note = "";
        if (getIntent().getBooleanExtra("isMyBroke", false)) {
            note = getString(R.string.broke_detail_mine);
        }
        if (getIntent().getBooleanExtra("isFromEdit", false)) {
            note += "\n" + getString(R.string.broke_detail_sent);
        }
        ((TextView) findView(R.id.broke_detail_note)).setText(note.trim());
        loadingView = findView(R.id.broke_detail_loading);
        loadingView.setFailedClickListener(this);
        onRetry();
    }

    @Override
    public void onRetry() {
        loadingView.startLoading();
        // entity must have been passed in, because its reportid is read here on every try.
        CTMediaCloudRequest.getInstance().requestBrokeDetail(entity.getReportid(), BrokeItem.class,
                new CmsSubscriber<BrokeItem>(this) {
                    @Override
                    public void onSuccess(BrokeItem data) {
                        // The report is drawn only when showLoaded, given whether any data came
                        // back, returns true.
                        if (loadingView.showLoaded(data != null)) {
                            showReport(data);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        loadingView.loadFailed();
                    }
                });
    }

    private void showReport(BrokeItem report) {
        ((TextView) findView(R.id.broke_detail_title)).setText(report.getTitle());
        ((TextView) findView(R.id.broke_detail_content)).setText(report.getContent());
        ((TextView) findView(R.id.broke_detail_info)).setText(getString(R.string.broke_detail_info,
                report.getBrandname(), report.getAddress(), report.getCreated()));
        LinearLayout images = findView(R.id.broke_detail_images);
        // Cleared first, so a reload does not add the images a second time.
        images.removeAllViews();
        for (BrokeDataInfoEntity info : report.getDatainfo()) {
            // Attachments of other types are skipped; only images are shown here.
            if ("image".equals(info.getType())) {
                ImageView image = new ImageView(this);
                // Keeps the picture's proportions while the full-width view takes its height from
                // it.
                image.setAdjustViewBounds(true);
                images.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // an image's data is its uploaded {"id","url"}
                ImageLoadUtils.displayImage(this, ((JSONObject) info.getData()).getString("url"), image,
                        R.drawable.loading_default_bg_1v1, null);
            }
        }
    }
}
