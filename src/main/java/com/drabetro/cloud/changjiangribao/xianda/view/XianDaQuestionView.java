/*
 * Shows a question: its title, the author's avatar and name, thumbnails, rich content, and a
 * bottom line with creation time, follower count and reply count. bindEntity stores the content
 * id, and a click on the invite view later passes it to the invite screen after a login check. The
 * content arrives as a JSON list of edit items. Plain items are appended as text, items that carry
 * an account are appended as spans, and if parsing fails the raw string is shown. The invite view
 * is shown only when the entity's audit value is 1.
 */
package com.drabetro.cloud.changjiangribao.xianda.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.changjiangribao.paoquan.view.PosterThumbView;
import com.drabetro.cloud.changjiangribao.xianda.helper.TopicSpanHelper;
import com.drabetro.cloud.changjiangribao.xianda.activity.XianDaInviteActivity;
import com.drabetro.cloud.changjiangribao.xianda.entity.EditItemEntity;
import com.drabetro.cloud.changjiangribao.xianda.entity.XianDaDetailEntity;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.listener.LoginType;
import com.drabetro.cloud.views.RoundImageView;
import com.cytero.librarys.utils.FastJsonTools;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.dcloud.H554B8D4B.R;

public class XianDaQuestionView extends RelativeLayout {
    @BindView(R.id.text)
    TextView title;
    @BindView(R.id.avatar)
    RoundImageView avatar;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.content)
    TextView content;
    @BindView(R.id.read_all)
    TextView readAll;
    @BindView(R.id.thumb_view)
    PosterThumbView thumbView;
    @BindView(R.id.bottom_info)
    TextView bottomInfo;
    @BindView(R.id.invite_view)
    View inviteView;
    /**
     * Set by bindEntity and read when the invite view is clicked. It is null until the first bind.
     */
    private String contentId;

    public XianDaQuestionView(Context context) {
        super(context);
        initView(context);
    }

    public XianDaQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public XianDaQuestionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.xianda_detail_question_view, this);
        ButterKnife.bind(this);
    }

    /**
     * entity must be non-null, since its fields are read without a check. A null user leaves the
     * avatar and name from any earlier bind.
     */
    public void bindEntity(XianDaDetailEntity entity) {
        contentId = entity.getContentid();
        title.setText(entity.getTitle());
        AccountEntity user = entity.getUser();
        if (user != null) {
            ImageLoader.getInstance().displayImage(user.getThumb(),
                    avatar, ImageOptionsUtils.getHeadOptions());
            name.setText(user.getNickname());
        }
        thumbView.setThumbs(entity.getThumbs(), false);
        inviteView.setVisibility(entity.getAudit() == 1 ? VISIBLE : GONE);
        updateBottomInfo(entity);
        try {
            // The text is cleared before appending so that rebinding does not stack one entity's
            // content on another's.
            content.setText("");
            List<EditItemEntity> list = FastJsonTools.createJsonToListBean(entity.getContent(), EditItemEntity.class);
            for (EditItemEntity item : list) {
                if (item.getAccountEntity() == null) {
                    content.append(item.getText());
                } else {
                    // Items that carry an account are drawn through TopicSpanHelper as a span
                    // built from the account's nickname.
                    TopicSpanHelper.appendSpan(getContext(), content, "" + item.getAccountEntity().getNickname() + "");
                }
            }
        } catch (Exception e) {
            content.setText(entity.getContent());
            e.printStackTrace();
        } finally {
            // The line cap is lifted on both the parsed path and the fallback path.
            content.setMaxLines(Integer.MAX_VALUE);
        }
    }

    /**
     * Returns the rendered text, including span nicknames, or an empty string when the view is
     * unbound or blank.
     */
    public String getContentText() {
        if (content == null || TextUtils.isEmpty(content.getText().toString())) {
            return "";
        }
        return content.getText().toString();
    }

    /**
     * Opens the invite screen only when AccountUtils.isLogin returns true for this login type. The
     * id travels under the extra key "contentId".
     */
    private void startInvite(Context context, String contentId) {
        if (AccountUtils.isLogin(context, LoginType.XIANDA_INVITE_ANSWER)) {
            Intent intent = new Intent(context, XianDaInviteActivity.class);
            intent.putExtra("contentId", contentId);
            context.startActivity(intent);
        }
    }

    /**
     * With time "t", follower text "c" and reply text "a", the result is "t  c  a". When the time
     * is empty, trim removes the leading spaces, so "  c  a" becomes "c  a". The follower part is
     * skipped only when its formatted string is empty.
     */
    public void updateBottomInfo(XianDaDetailEntity entity) {
        String createTime = entity.getCreate_time();
        String concernCount = String.format(getContext().getString(R.string.follow_person_num),
                entity.getConcern_count());
        String answerCount = String.format(getContext().getString(R.string.xianda_reply_num),
                entity.getAnswer_count());
        if (TextUtils.isEmpty(createTime)) {
            createTime = "";
        }
        if (TextUtils.isEmpty(concernCount)) {
            createTime += "  " + answerCount;
        } else {
            createTime += "  " + concernCount + "  " + answerCount;
        }
        bottomInfo.setText(createTime.trim());
    }


    /**
     * Both ids are routed here, but only invite_view has a case. A read_all click matches no case
     * and has no effect.
     */
    @OnClick({R.id.read_all, R.id.invite_view})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.invite_view:
                startInvite(getContext(), contentId);
                break;
        }
    }

}
