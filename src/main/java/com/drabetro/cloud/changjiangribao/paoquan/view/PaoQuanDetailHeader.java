/*
 * Header for a post detail screen that fills its inflated layout from one NewItem: the title with
 * an optional trailing icon, author avatar and name, date, attachments, clickable source areas, a
 * reply block, like count and body text. bindData does all of this, and it is the only place the
 * follow button gets its click listener, so toggleSubscribe can run only after a non-null bind.
 * The follow request flips is_subscribed on the shared item only after success and disables the
 * button while it is pending. showCommentCount and showDiggCount let the host refresh the counts
 * later.
 */
package com.drabetro.cloud.changjiangribao.paoquan.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.base.ShapeUtils;
import com.drabetro.cloud.changjiangribao.paoquan.PaoQuanNavigator;
import com.drabetro.cloud.changjiangribao.paoquan.entity.AreaSourceItem;
import com.drabetro.cloud.changjiangribao.xianda.helper.TopicSpanHelper;
import com.drabetro.cloud.changjiangribao.xianda.entity.EditItemEntity;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.views.RoundImageView;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.base.CmsBackgroundSubscriber;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.dcloud.H554B8D4B.R;

public class PaoQuanDetailHeader extends LinearLayout implements View.OnClickListener {
    @BindView(com.zt.player.R.id.text)       TextView         title;
    @BindView(R.id.avatar)                   RoundImageView   avatar;
    @BindView(R.id.name)                     TextView         name;
    @BindView(R.id.publish_date)             TextView         publishDate;
    @BindView(com.zt.player.R.id.content)    TextView         content;
    @BindView(R.id.thumb_view)               PosterThumbView  thumbView;
    @BindView(R.id.source)                   TextView         source;
    @BindView(R.id.subscribe)                TextView         subscribe;
    @BindView(R.id.comment_count)            TextView         commentCount;
    @BindView(R.id.digg_count)               TextView         diggCount;
    @BindView(R.id.subscribe_layout)         LinearLayout     subscribeLayout;
    @BindView(R.id.answer_name)              TextView         answerName;
    @BindView(R.id.answer_content)           TextView         answerContent;
    @BindView(R.id.answer_layout)            RelativeLayout   answerLayout;
    @BindView(R.id.answer_label)             TextView         answerLabel;

    /**
     * Holds the last bound item; binding null also hides the whole header.
     */
    private NewItem          item;

    public PaoQuanDetailHeader(Context context) {
        super(context);
        initView(context);
    }

    public PaoQuanDetailHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PaoQuanDetailHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.view_paoquan_detail_header, this);
        ButterKnife.bind(this);
    }

    public void bindData(NewItem item){
        this.item = item;
        // A null item hides the header and skips the rest, leaving the children showing whatever
        // they held before.
        if (item == null) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }

        // A hot post gets its title followed by six spaces, with a RecommendIconSpan over
        // positions 1 to 4. The icon therefore replaces three of the spaces and leaves one before
        // it and two after it.
        if (!item.isIshot()) {
            title.setText(item.getTitle());
        } else {
            RecommendIconSpan imgSpan = new RecommendIconSpan(getContext(), R.drawable.icon_rt, 1);
            SpannableStringBuilder builder = new SpannableStringBuilder("      ");
            builder.setSpan(imgSpan, 1, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            title.setText(item.getTitle());
            title.append(builder);
        }

        AccountEntity entity = item.getUser();
        // A post without a user keeps whatever avatar and name were shown before.
        if (entity != null) {
            DisplayImageOptions options = ImageOptionsUtils.getHeadOptions();
            ImageLoader.getInstance().displayImage(entity.getThumb(), avatar, options);
            name.setText(entity.getNickname());
        }
        publishDate.setText(item.getPublished());

        thumbView.setAttachments(item.getAttachments(), false);
        setSource(item);

        subscribeLayout.setOnClickListener(this);
        int radius = getResources().getDimensionPixelSize(R.dimen.DIMEN_4DP);
        int bgColor = getResources().getColor(R.color.color_eceff3);
        int borderWidth = getResources().getDimensionPixelSize(R.dimen.DIMEN_1DP);
        // The variable bgColor goes in the second argument, the slot the bottom bar uses for its
        // border color, and white goes in the fill slot.
        subscribeLayout.setBackground(ShapeUtils.createRectangleGradientDrawableWithBorder(radius, bgColor, Color.WHITE, borderWidth));

        // The reply block is only made visible here and never hidden, so a rebind without a reply
        // keeps its earlier visibility. The label is the reply author, two spaces, then the
        // live_reply string.
        if (!TextUtils.isEmpty(item.getReply_content())) {
            answerLayout.setVisibility(VISIBLE);
            String label = item.getReply_author() + "  " + getResources().getString(R.string.live_reply);
            answerName.setText(label);
            answerContent.setText(item.getReply_content());
        }
        setAttentationStatus(item);
        showDiggCount(item.getDigg());
        setContentView(item);
    }

    /**
     * Content is hidden only when the summary is empty and contentArray has no entries, so
     * getContentArray must not return null. With no entries the summary is shown. Otherwise each
     * entry appends its plain text, or hands content and its topic to TopicSpanHelper.apply, and
     * the summary is not shown.
     */
    private void setContentView(NewItem item) {
        if (TextUtils.isEmpty(item.getSummary()) && item.getContentArray().size() == 0) {
            content.setVisibility(GONE);
            return;
        } else {
            content.setVisibility(VISIBLE);
        }

        // Clears the text first, because the steps below only append and a rebind would otherwise
        // add to the old text.
        content.setText("");
        if (item.getContentArray().size() == 0) {
            content.append(item.getSummary());
        } else {
            for (EditItemEntity entity : item.getContentArray()) {
                if (entity.getTopic() == null) {
                    content.append(entity.getText());
                } else {
                    TopicSpanHelper.apply(getContext(), content, entity.getTopic());
                }
            }
        }
    }

    /**
     * Builds the label from the from_source string in dark grey, followed by each area's name with
     * a full-width comma after every name except the last; each name gets a fixed link color and a
     * click span. start and from track the offsets: with a 3-char label and areas A and B, "A，"
     * spans 3 to 5 and "B" spans 5 to 6.
     */
    private void setSource(NewItem item) {
        if (item.getArea_source() == null || item.getArea_source().size() == 0) {
            source.setVisibility(GONE);
            return;
        } else {
            source.setVisibility(VISIBLE);
        }

        String from = getResources().getString(R.string.from_source);
        SpannableStringBuilder builder = new SpannableStringBuilder(from);
        ForegroundColorSpan spannable  = new ForegroundColorSpan(getResources().getColor(R.color.color_333333));
        builder.setSpan(spannable, 0, from.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        int start = from.length();
        int count = item.getArea_source().size();
        for (int i = 0; i < count; i++) {
            AreaSourceItem area = item.getArea_source().get(i);
            String name = area.getName() + (i == count - 1 ? "" : "，");
            builder.append(name);
            from += name;
            spannable  = new ForegroundColorSpan(Color.parseColor("#FF5F85C4"));
            builder.setSpan(spannable, start, from.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ClickableSpan(){

                @Override
                public void onClick(View widget) {
                    // area is declared inside the loop, so each span captures and opens its own
                    // area.
                    PaoQuanNavigator.open(getContext(), null, area);
                }

                // keeps the color set by the ForegroundColorSpan, only hides the underline
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, start, from.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            start = from.length();
        }
        source.setText(builder);
        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        source.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setAttentationStatus(NewItem item) {
        // Subscribed shows attentioned_label in color_cccccc; otherwise the text is
        // subscribe_poster in color_ee1a1a.
        subscribe.setText(item.isIs_subscribed() ? R.string.attentioned_label : R.string.subscribe_poster);
        subscribe.setTextColor(item.isIs_subscribed() ? getResources().getColor(R.color.color_cccccc)
                : getResources().getColor(R.color.color_ee1a1a));
    }

    /**
     * Zero or a negative count hides the label; otherwise it shows the zan string, a space and the
     * number, for example "<zan> 7".
     */
    public void showDiggCount(int count) {
        if (count <= 0) {
            diggCount.setVisibility(GONE);
            return;
        }

        diggCount.setVisibility(VISIBLE);
        diggCount.setText(getResources().getString(R.string.zan) + " " + count);
    }

    /**
     * Unlike the like count, the comment label stays visible at zero and shows just the comment
     * string.
     */
    public void showCommentCount(int count) {
        if (count > 0) {
            commentCount.setText(getResources().getString(R.string.comment) + " " + count);
        } else {
            commentCount.setText(R.string.comment);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.subscribe_layout) {
            toggleSubscribe();
        }
    }

    /**
     * Disables the follow button until the request ends, so further taps cannot start a second
     * request; success and failure both re-enable it. The fourth argument is "1" when the item is
     * already subscribed and an empty string otherwise.
     */
    private void toggleSubscribe() {
        subscribeLayout.setEnabled(false);
        boolean isAttentioned = item.isIs_subscribed();
        CTMediaCloudRequest.getInstance()
                .concern(800, AccountUtils.getMemberId(getContext()), item.getContentid(), isAttentioned ? "1" : "",
                new CmsBackgroundSubscriber(getContext()) {
                    @Override
                    public void onSuccess(Object data) {
                        // The success payload is cast to String.
                        onSubscribeSuccess((String) data);
                    }

                    @Override
                    public void onFailure(String error) {
                        subscribeLayout.setEnabled(true);
                    }

                    public void onSubscribeSuccess(String data) {
                        // Flips the local flag instead of reading the response, then redraws the
                        // label.
                        item.setIs_subscribed(!item.isIs_subscribed());
                        setAttentationStatus(item);
                        subscribeLayout.setEnabled(true);
                    }

                });
    }
}
