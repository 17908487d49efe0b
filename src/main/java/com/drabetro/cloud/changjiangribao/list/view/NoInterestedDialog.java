/*
 * A small "not interested" popup anchored next to a tapped view in a list item. showNearView acts
 * only for items whose isIsxianjian flag is set. It stacks the pointer triangle and the content
 * box according to which half of the screen the anchor is in, shows the dialog, then moves its
 * window to the anchor's screen coordinates. Tapping the option sends a noInterested request,
 * shows a toast, removes the item's row from the RecyclerView given to the constructor and
 * dismisses. The toast and the removal happen at once, without waiting for the request.
 */
package com.drabetro.cloud.changjiangribao.list.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drabetro.cloud.entities.NewItem;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.base.CmsBackgroundSubscriber;
import com.drabetro.ctmediacloud.util.DeviceUtils;
import com.cytero.librarys.utils.ToastUtils;
import com.cytero.librarys.views.refresh.BaseRecyclerAdapter;
import com.zt.player.CTUtils;

import io.dcloud.H554B8D4B.R;

public class NoInterestedDialog extends Dialog {

    @BindView(R.id.filter_triangle_image)
    ImageView filterImage;

    @BindView(R.id.no_interested_dialog_layout)
    RelativeLayout noInterestedDialogLayout;

    @BindView(R.id.no_interested_view)
    LinearLayout noInterestedView;

    /**
     * The outer list whose adapter loses the item's row on submit; if it is null, no row is
     * removed.
     */
    private RecyclerView recyclerView;

    public NoInterestedDialog(Context context, RecyclerView recyclerView) {
        this(context, R.style.custom_dialog, recyclerView);
    }

    public NoInterestedDialog(Context context, int themeResId, RecyclerView recyclerView) {
        super(context, themeResId);
        this.recyclerView = recyclerView;
        initView();
    }

    //初始化控件
    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.no_interested_dialog_view, null);
        // Binding runs against the inflated view before setContentView, so the three annotated
        // fields are set once the constructor returns.
        ButterKnife.bind(this, view);
        setContentView(view);
    }

    //展示
    public void showNearView(NewItem item, RecyclerView.ViewHolder holder, View imageView) {
        if (item == null || !item.isIsxianjian()) {
            return;
        }
        int[] p = new int[2];
        imageView.getLocationOnScreen(p);
        // Compares the anchor's top edge on screen with half the screen height. For example, on a
        // 1920 px screen an anchor at y=600 is in the upper half, so the popup opens downward.
        boolean showDown = p[1] < (DeviceUtils.getScreenHeight(getContext()) / 2);
        if (showDown) {//位于上半屏，弹窗显示在下方
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) noInterestedDialogLayout.getLayoutParams();
            // Puts the box below the triangle, so the triangle sits at the top.
            layoutParams.addRule(RelativeLayout.BELOW, R.id.filter_triangle_image);
            noInterestedDialogLayout.setLayoutParams(layoutParams);
            noInterestedDialogLayout.setBackgroundResource(R.drawable.shape_rectangle_ffffff_180_top);
            filterImage.setImageResource(R.drawable.no_interested_filter_triangle_down);
        } else {//位于下半屏，弹窗显示在上方
            noInterestedDialogLayout.setBackgroundResource(R.drawable.shape_rectangle_ffffff_180_bottom);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) filterImage.getLayoutParams();
            // Puts the triangle below the box, so it sits at the bottom next to the anchor
            // underneath.
            layoutParams.addRule(RelativeLayout.BELOW, R.id.no_interested_dialog_layout);
            filterImage.setLayoutParams(layoutParams);
            filterImage.setImageResource(R.drawable.no_interested_filter_triangle_up);
        }
        noInterestedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitNoInterested(item, holder);
            }
        });
        // show comes first so the window and its decor view exist. measure(0, 0) uses UNSPECIFIED
        // specs and gives the content's natural size.
        show();
        View contentView = getWindow().getDecorView();
        contentView.measure(0, 0);
        int height = contentView.getMeasuredHeight();
        int width = contentView.getMeasuredWidth();

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = getContext().getResources().getDimensionPixelOffset(R.dimen.DIMEN_115DP);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Subtracts the status bar height from the anchor's screen y. Downward, the popup starts
        // at the anchor top plus the anchor's measured width; upward, its bottom edge meets the
        // anchor top. For example, with anchor y=600, a 60 px status bar and a 48 px anchor width,
        // the downward y is 588.
        layoutParams.y = showDown ? p[1] - CTUtils.getStatusBarHeight(getContext()) + imageView.getMeasuredWidth() :
                p[1] - height - CTUtils.getStatusBarHeight(getContext());
        // Puts the measured popup's right edge at the anchor's horizontal centre. For example,
        // anchor x=900, popup width 300 and anchor width 48 give x=624.
        layoutParams.x = p[0] - width + imageView.getMeasuredWidth() / 2;

        getWindow().setAttributes(layoutParams);
    }

    //提交不感兴趣
    private void submitNoInterested(final NewItem item, RecyclerView.ViewHolder holder) {
        // onSuccess and onFailure do nothing, so the request's outcome has no effect on the UI.
        CTMediaCloudRequest.getInstance().noInterested(item.getContentid(), item.getAppid(), item.getSiteid(), new CmsBackgroundSubscriber<String>(getContext()) {
            @Override
            public void onSuccess(String data) {
                handleSuccess(data);
            }

            @Override
            public void onFailure(String resultCode) {

            }

            public void handleSuccess(String data) {

            }
        });

        ToastUtils.show(getContext(), getContext().getString(R.string.filter_success));
        // The row is removed at the holder's adapter position at tap time.
        if (recyclerView != null &&
                recyclerView.getAdapter() != null &&
                recyclerView.getAdapter() instanceof BaseRecyclerAdapter){
            ((BaseRecyclerAdapter)recyclerView.getAdapter()).removeItem(holder.getAdapterPosition());
        }
        dismiss();
    }
}
