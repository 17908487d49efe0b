/*
 * Bottom action bar for a post detail screen: it inflates its layout, binds six child views
 * through ButterKnife, and routes taps on the comment, collect, share and like controls. bindData
 * must run first, because collect, like and share each return early while item is null. Collect
 * and like send a request and, only on success, change the flags on the shared NewItem and redraw
 * the icon, so the host holding the same item sees the new state. Comment taps and the new like
 * total go out through CommentCallback, which may be left unset.
 */
package com.drabetro.cloud.changjiangribao.paoquan.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drabetro.cloud.helper.CollectApi;
import com.drabetro.cloud.helper.NewsShareHelper;
import com.drabetro.cloud.statistics.ActionRecorder;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.ShapeUtils;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsDetailEntity;
import com.drabetro.cloud.views.FiveNewsDetailBottomView;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.cytero.librarys.utils.ToastUtils;

import io.dcloud.H554B8D4B.R;

public class PaoQuanDetailBottomView extends RelativeLayout implements View.OnClickListener {
    @BindView(R.id.comment_write) TextView              commentWrite;
    @BindView(R.id.comment_layout) RelativeLayout       commentLayout;
    @BindView(R.id.comment_count) TextView              commentCount;
    @BindView(R.id.collect)       ImageView             collect;
    /**
     * share is bound from a different R class than the other fields, and the binding class and the
     * share case in onClick use that same id, so all three must change together.
     */
    @BindView(com.zt.player.R.id.share) ImageView       share;
    @BindView(R.id.zan)           ImageView             zan;

    /**
     * Set only by bindData; while it is null, collect, like and share do nothing.
     */
    private NewItem         item;
    /**
     * Sent with cancel-collect and like requests and copied into the share entity as appId; the
     * value 800 also turns on like recording.
     */
    private int             moduleId;
    private CommentCallback commentCallback;

    /**
     * Every constructor chains into the three-argument one, so initView runs exactly once per
     * instance.
     */
    public PaoQuanDetailBottomView(Context context) {
        this(context, null);
    }

    public PaoQuanDetailBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaoQuanDetailBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        // Inflates the layout into this view itself, so the bound ids are descendants of this;
        // ButterKnife.bind must come after the inflate or the required lookups fail.
        LayoutInflater.from(context).inflate(R.layout.view_paoquan_detail_bottom, this);
        ButterKnife.bind(this);

        // Builds a bordered background for the write-comment box from four resource values,
        // passing them in the order border color, fill color, border width after the 16dp size.
        int padding = getResources().getDimensionPixelSize(R.dimen.DIMEN_16DP);
        int bgColor = getResources().getColor(R.color.color_f4f6f9);
        int borderColor = getResources().getColor(R.color.color_eff2f5);
        int borderWidth = getResources().getDimensionPixelSize(R.dimen.DIMEN_1DP);
        Drawable drawable = ShapeUtils.createRectangleGradientDrawableWithBorder(padding, borderColor, bgColor, borderWidth);
        commentWrite.setBackground(drawable);
        commentWrite.setOnClickListener(this);

        int radius = getResources().getDimensionPixelSize(R.dimen.DIMEN_5DP);
        int commentCountBg = getResources().getColor(R.color.color_fd5757);
        commentCount.setBackground(ShapeUtils.createRectangleGradientDrawable(radius, commentCountBg));
        commentLayout.setOnClickListener(this);
        // Hides the count badge until the host supplies a real count.
        setCommentCount(0);

        zan.setOnClickListener(this);
        // Runs once during construction, not on each tap; FLAG_IGNORE_GLOBAL_SETTING asks for
        // feedback even when the system touch-feedback setting is off.
        zan.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP,
                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);

        collect.setOnClickListener(this);
        share.setOnClickListener(this);
    }

    /**
     * Stores the post and module id, then redraws both toggle icons from the post's flags; call it
     * again if the item's flags change elsewhere.
     */
    public void bindData(NewItem item, int moduleId){
        this.item = item;
        this.moduleId = moduleId;
        updateCollectIcon();
        updateZanIcon();
    }

    private void updateCollectIcon() {
        if (item == null) {
            return;
        }
        // The collected icon is tinted with the theme color through SRC_IN, which keeps the
        // drawable's shape and alpha but replaces its colors.
        if (item.isIsCollect()) {
            int color = ActivityUtils.getThemeColor(getContext());
            Drawable drawable = getResources().getDrawable(R.drawable.icon_paoquan_collected);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            collect.setImageDrawable(drawable);
        } else {
            collect.setImageResource(R.drawable.icon_paoquan_collect);
        }
    }

    private void updateZanIcon(){
        if (item == null) {
            return;
        }
        zan.setImageResource(item.isIs_praised()?R.drawable.icon_paoquan_zaned:R.drawable.icon_paoquan_zan);

        // The praised icon is tinted with the theme color in the same way as the collected icon.
        if (item.isIs_praised()) {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_paoquan_zaned);
            int themeColor = ActivityUtils.getThemeColor(getContext());
            drawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
            zan.setImageDrawable(drawable);
        } else {
            zan.setImageResource(R.drawable.icon_paoquan_zan);
        }
    }

    @Override
    public void onClick(View v) {
        // Both comment views share one case and are told apart by id: the comment area calls
        // onCommentClick and the write box calls onCommentWriteClick, and with no callback set the
        // tap is ignored.
        switch (v.getId()){
            case R.id.comment_layout:
            case R.id.comment_write:
                if(commentCallback != null){
                    if (v.getId() == R.id.comment_layout) {
                        commentCallback.onCommentClick();
                    } else {
                        commentCallback.onCommentWriteClick();
                    }
                }
                break;
            case R.id.collect:
                toggleCollect();
                break;
            case com.zt.player.R.id.share:
                shareItem();
                break;
            case R.id.zan:
                onZanClick();
                break;
        }
    }

    /**
     * The current isIsCollect flag picks cancel or collect. The flag and icon change only in
     * onSuccess, so a failed request leaves both as they were and shows the error text as a toast.
     */
    private void toggleCollect() {
        if (item == null) {
            return;
        }
        final Context context = getContext();
        if (item.isIsCollect()) {
            // Cancel takes member id, site id, module id, content id and url, while collect takes
            // the whole item.
            CollectApi.cancelCollect(AccountUtils.getMemberId(context), item.getSiteid(), moduleId,
                    item.getContentid(), item.getUrl(), new CmsSubscriber(context) {
                        @Override
                        public void onSuccess(Object o) {
                            item.setIsCollect(false);
                            updateCollectIcon();
                            ToastUtils.show(context, context.getString(R.string.uncollectsuccess));
                        }

                        @Override
                        public void onFailure(String e) {
                            ToastUtils.show(context, e);
                        }
                    });
        } else {
            CollectApi.collect(context, item, new CmsSubscriber(context) {
                @Override
                public void onSuccess(Object o) {
                    item.setIsCollect(true);
                    updateCollectIcon();
                    // Only a successful collect, not a cancel, also calls getIntegarl with the key
                    // SYS_COLLECT.
                    ActivityUtils.getIntegarl(context, "SYS_COLLECT");
                    ToastUtils.show(context, context.getString(R.string.collectsuccess));
                }

                @Override
                public void onFailure(String e) {
                    ToastUtils.show(context, e);
                }
            });
        }
    }

    /**
     * A like cannot be undone: once is_praised is true the tap does nothing. When the post has no
     * user, the poster id sent is an empty string.
     */
    private void onZanClick(){
        if (item == null || item.isIs_praised()) {
            return;
        }

        String postMemberId = "";
        if (item.getUser() != null) {
            postMemberId = item.getUser().getMemberid();
        }
        CTMediaCloudRequest.getInstance()
                .zan(AccountUtils.getMemberId(getContext()), postMemberId, moduleId, item.getContentid(), 1,
                        new CmsSubscriber(getContext()) {
                            @Override
                            public void onSuccess(Object data) {
                                // The success payload is cast to String, so any other type would
                                // throw ClassCastException.
                                onZanSuccess((String) data);
                            }

                            @Override
                            public void onFailure(String error) {
                            }

                            // Marks the post as praised and raises digg locally by one, for
                            // example from 12 to 13, then reports the new total through the
                            // callback; the count is not read back from the response.
                            public void onZanSuccess(String data) {
                                item.setIs_praised(true);
                                item.setDigg(item.getDigg() + 1);
                                updateZanIcon();
                                if (commentCallback != null) {
                                    commentCallback.onZanCountChanged(item.getDigg());
                                }

                                // Records the like through ActionRecorder only when moduleId
                                // equals 800.
                                if (moduleId == 800) {
                                    ActionRecorder.getInstance()
                                            .record("zan", item.getContentid(), item.getSiteid(), moduleId);
                                }
                            }
                        });
    }

    /**
     * A count of zero hides the badge, but its text is still set. Any other value, including a
     * negative one, shows the badge padded with two spaces on each side, so 5 becomes "  5  ".
     */
    public void setCommentCount(int count) {
        commentCount.setVisibility(VISIBLE);
        if (count == 0) {
            commentCount.setVisibility(GONE);
        }
        commentCount.setText("  " + count + "  ");
    }

    private void shareItem() {
        // Without a share URL nothing happens; a null or empty share_url returns early.
        if (item == null || TextUtils.isEmpty(item.getShare_url())) {
            return;
        }

        // Copies only the share fields into a fresh NewsDetailEntity, with moduleId as appId. The
        // null third argument is cast so the call resolves to the overload taking
        // FiveNewsDetailBottomView.
        NewsDetailEntity entity = new NewsDetailEntity();
        entity.appId = moduleId;
        entity.setTitle(item.getTitle());
        entity.setSummary(item.getSummary());
        entity.setShare_url(item.getShare_url());
        entity.setShare_image(item.getShare_image());

        NewsShareHelper.share(getContext(), entity, (FiveNewsDetailBottomView) null);
    }

    /**
     * The visibility setters pass the value straight to one view, so it must be VISIBLE, INVISIBLE
     * or GONE.
     */
    public void setCollectVisi(int visi){
        collect.setVisibility(visi);
    }

    public void setShareVisi(int visi){
        share.setVisibility(visi);
    }

    /**
     * May be null; every use in this class checks for null first.
     */
    public void setCommentCallback(CommentCallback commentCallback) {
        this.commentCallback = commentCallback;
    }

    /**
     * Hides the whole comment area, including the count badge inside it.
     */
    public void setCommentCountVisi(int visi){
        commentLayout.setVisibility(visi);
    }

    public void setZanVisi(int visi){
        zan.setVisibility(visi);
    }

    /**
     * Hooks for the host: the two comment taps, and the like total after a successful like.
     */
    public interface CommentCallback {
        void onCommentClick();
        void onCommentWriteClick();
        void onZanCountChanged(int zanCount);
    }
}
