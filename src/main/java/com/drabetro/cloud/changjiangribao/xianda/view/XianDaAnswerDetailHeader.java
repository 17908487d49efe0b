/*
 * Header view that inflates its own layout, binds the child views, and fills them from a detail
 * entity. The question title and the reply count are always set. The featured answer, its like
 * count and its comment count are set only when the entity carries an answer. A null entity hides
 * the whole header. setCommentCount and setDiggCount can also be called on their own to refresh
 * one count without rebinding.
 */
package com.drabetro.cloud.changjiangribao.xianda.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drabetro.cloud.changjiangribao.xianda.entity.XianDaDetailEntity;

import io.dcloud.H554B8D4B.R;

public class XianDaAnswerDetailHeader extends RelativeLayout {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.answer_num)
    TextView answerNum;
    @BindView(R.id.answer_view)
    XianDaReplyView answerView;
    @BindView(R.id.comment_count_view)
    TextView commentCount;
    @BindView(R.id.digg_count)
    TextView diggCount;
    @BindView(R.id.comment_top_view)
    View commentTopView;

    public XianDaAnswerDetailHeader(Context context) {
        super(context);
        initView(context);
    }

    public XianDaAnswerDetailHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public XianDaAnswerDetailHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflating with this as root attaches the layout's children directly under this
     * RelativeLayout. ButterKnife.bind must run after inflation, because it looks up the children
     * by id.
     */
    private void initView(Context context) {
        inflate(context, R.layout.xianda_answer_detail_header_view, this);
        ButterKnife.bind(this);
    }

    public void bindEntity(XianDaDetailEntity entity) {
        // A null entity collapses the header to GONE, so it takes no space in the layout.
        if (entity == null) {
            setVisibility(GONE);
            return;
        }
        // The header is made visible again here because an earlier null bind may have hidden it.
        setVisibility(VISIBLE);

        title.setText(entity.getTitle());
        answerNum.setText(String.format(getContext().getString(R.string.xianda_reply_num),
                entity.getAnswer_count()));
        // Without an answer, the answer view and both counts keep whatever an earlier bind put
        // there.
        if (entity.getAnswer() == null) {
            return;
        }
        answerView.bindItemFull(entity.getAnswer(), true, false);
        setDiggCount(entity.getAnswer().getZan_count());
        setCommentCount(entity.getAnswer().getComment_count());
    }

    /**
     * A count of 5 shows the comment label, a space and 5. A count of zero or below shows only the
     * bare label.
     */
    public void setCommentCount(int count) {
        if(count>0){
            commentCount.setText(getResources().getString(R.string.comment)+" "+count);
        }else {
            commentCount.setText(R.string.comment);
        }
    }

    /**
     * A count of zero or below hides the like count entirely instead of showing 0. A positive
     * count shows the label followed by the number.
     */
    public void setDiggCount(int count) {
        if(count>0){
            diggCount.setVisibility(VISIBLE);
            diggCount.setText(getResources().getString(R.string.zan)+" "+count);
        }else {
            diggCount.setVisibility(GONE);
        }
    }
}
