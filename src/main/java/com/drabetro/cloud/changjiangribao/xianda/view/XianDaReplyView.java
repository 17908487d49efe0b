/*
 * Shows one reply: the author, the content text, thumbnails, like and comment counts, and an
 * optional bottom action bar. bindItem always binds in collapsed form, while bindItemFull lets the
 * caller choose expanded. In collapsed form the content's line count is measured against the
 * screen width minus two 15dp margins and capped at three lines, and a full-text marker appears
 * when the text is longer. The bound item is kept in replyItem. The share and like clicks read it,
 * and a successful like updates it in place.
 */
package com.drabetro.cloud.changjiangribao.xianda.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drabetro.cloud.helper.NewsShareHelper;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.changjiangribao.paoquan.entity.PosterReplyItem;
import com.drabetro.cloud.changjiangribao.paoquan.view.PosterThumbView;
import com.drabetro.cloud.changjiangribao.xianda.helper.XianDaRequestHelper;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.NewsDetailEntity;
import com.drabetro.cloud.utils.ScreenUtils;
import com.drabetro.cloud.utils.TextLayoutUtils;
import com.drabetro.cloud.views.RoundImageView;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.dcloud.H554B8D4B.R;

public class XianDaReplyView extends RelativeLayout {
    @BindView(R.id.avatar)
    RoundImageView avatar;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.content)
    TextView content;
    @BindView(R.id.forward_layout)
    LinearLayout forwardLayout;
    @BindView(R.id.comment_layout)
    LinearLayout commentLayout;
    @BindView(R.id.zan_layout)
    LinearLayout diggLayout;
    @BindView(R.id.bottom_view)
    LinearLayout bottomView;
    @BindView(R.id.full_text)
    TextView fullText;
    @BindView(R.id.thumb_view)
    PosterThumbView thumbView;
    @BindView(R.id.zan_image)
    ImageView zanImage;
    @BindView(R.id.zan_count)
    TextView zanCount;
    @BindView(R.id.comment_count)
    TextView commentCount;

    /**
     * Replaced on every bind. The click handlers read it, so a click before any bind would find it
     * null.
     */
    private PosterReplyItem replyItem;

    public XianDaReplyView(Context context) {
        super(context);
        initView(context);
    }

    public XianDaReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public XianDaReplyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.xianda_reply_view, this);
        ButterKnife.bind(this);
    }

    public void bindItem(PosterReplyItem item, boolean detail) {
        bindItemFull(item, false, detail);
    }

    /**
     * item must be non-null, since getUser is called on it directly. A null user leaves the avatar
     * and name from an earlier bind.
     */
    public void bindItemFull(PosterReplyItem item, boolean expanded, boolean detail) {
        replyItem = item;
        AccountEntity accountEntity = item.getUser();
        if (accountEntity != null) {
            ImageLoader.getInstance().displayImage(accountEntity.getThumb(),
                    avatar, ImageOptionsUtils.getHeadOptions());
            name.setText(accountEntity.getNickname());
        }
        content.setText(item.getContent());
        thumbView.setThumbs(item.getThumbs(), false);
        // A liked reply shows its count in red. An unliked reply shows only the label in grey, so
        // its count is not visible.
        if (item.isIs_zan()) {
            zanCount.setText(item.getZan_count() + "");
            zanCount.setTextColor(getResources().getColor(R.color.color_ee1a1a));
        } else {
            zanCount.setText(R.string.zan);
            zanCount.setTextColor(getResources().getColor(R.color.color_333333));
        }
        // The label is set first and replaced by the number only when the count is positive. For
        // example, 4 shows "4" and 0 shows the label.
        commentCount.setText(R.string.comment);
        if (item.getComment_count() > 0) {
            commentCount.setText(item.getComment_count() + "");
        }
        zanImage.setImageResource(item.isIs_zan() ? R.drawable.btn_icon_wb_dz_1 : R.drawable.btn_icon_wb_dz);
        bottomView.setVisibility(detail ? VISIBLE : GONE);
        content.setLineSpacing(0, expanded ? 1.5f : 1.1f);
        if (expanded) {
            fullText.setVisibility(GONE);
            content.setMaxLines(Integer.MAX_VALUE);
        } else {
            // The cap is cleared first, so any three-line limit left by an earlier bind is removed
            // before the line count is taken.
            content.setMaxLines(Integer.MAX_VALUE);
            // On a 1080 px screen where 15dp is 45 px, the width is 1080 - 90 = 990 px.
            int w = ScreenUtils.getScreenWidth(getContext()) - getResources().getDimensionPixelOffset(R.dimen.DIMEN_15DP) * 2;
            int line = TextLayoutUtils.countLines(content, w);
            // Content is always capped at three lines here. The full-text marker appears only when
            // the measured count exceeds three.
            content.setMaxLines(3);
            if (line > 3) {
                content.setMaxLines(3);
                fullText.setVisibility(VISIBLE);
            } else {
                fullText.setVisibility(GONE);
            }
        }
    }

    /**
     * Only the forward and like layouts reach this method. comment_layout has no click handling
     * here.
     */
    @OnClick({R.id.forward_layout, R.id.zan_layout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.forward_layout:
                shareReply();
                break;
            case R.id.zan_layout:
                likeReply();
                break;
        }
    }

    /**
     * 赞
     */
    private void likeReply() {
        // The like layout is disabled while the request is pending, so repeated taps cannot send
        // more requests. It is re-enabled on both success and failure.
        diggLayout.setEnabled(false);
        // replyItem and the value 802 are passed to XianDaRequestHelper.digg as they are.
        XianDaRequestHelper.digg(getContext(), replyItem, 802,
                new CmsSubscriber(getContext()) {
                    @Override
                    public void onSuccess(Object o) {
                        zanImage.setImageResource(R.drawable.btn_icon_wb_dz_1);
                        zanCount.setTextColor(getResources().getColor(R.color.color_ee1a1a));
                        replyItem.setIs_zan(true);
                        replyItem.setZan_count(replyItem.getZan_count() + 1);
                        zanCount.setText(replyItem.getZan_count() + "");
                        diggLayout.setEnabled(true);
                    }

                    @Override
                    public void onFailure(String e) {
                        diggLayout.setEnabled(true);
                    }
                });
    }

    /**
     * 分享
     */
    private void shareReply() {
        // Builds a NewsDetailEntity holding the reply's share URL, its share image, and its
        // content as the title, then passes it to NewsShareHelper.share.
        NewsDetailEntity entity = new NewsDetailEntity();
        entity.setShare_url(replyItem.getShare_url());
        entity.setShare_image(replyItem.getShare_image());
        entity.setTitle(replyItem.getContent());
        NewsShareHelper.share(getContext(), entity);
    }
}
