/*
 * Fills a RecyclerView list of NewItem comment entries using the same row layout as AtAdapter. The
 * sender and subject are handled as in that adapter. The comment line here is built as HTML so a
 * replied-to comment can follow in colour. onBindItemViewHolder takes the entry at position i from
 * the inherited dataList and hands it to ItemViewHolder.bind. Because rows are recycled, each
 * branch of bind resets what it may have changed before.
 */
package com.drabetro.cloud.changjiangribao.message.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.views.RoundImageView;
import com.cytero.librarys.views.refresh.BaseRecyclerViewAdapter;
import com.cytero.librarys.views.refresh.RecyclerViewWithHeaderFooter;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.dcloud.H554B8D4B.R;

public class CommentAdapter extends BaseRecyclerViewAdapter<NewItem> {

    public CommentAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerViewWithHeaderFooter.BaseViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false so the RecyclerView, not the inflater, adds the row to the parent.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_comment_item_view, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerViewWithHeaderFooter.BaseViewHolder viewHolder, int i) {
        ((ItemViewHolder)viewHolder).bind(dataList.get(i));
    }

    class ItemViewHolder extends RecyclerViewWithHeaderFooter.BaseViewHolder {
        @BindView(R.id.avatar)
        RoundImageView avatar;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.comment_content)
        TextView commentContent;
        @BindView(R.id.news_view)
        View newsView;
        @BindView(R.id.thumb)
        ImageView thumb;
        @BindView(com.zt.player.R.id.title)
        TextView title;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // Must run before bind so the annotated fields hold views from this row.
            ButterKnife.bind(this, itemView);
        }

        public void bind(NewItem item) {
            // Items without a sender bind nothing, and clear what the row showed for an earlier
            // item.
            if (item.getFrom() == null) {
                avatar.setImageDrawable(null);
                name.setText(null);
                commentContent.setText(null);
                newsView.setVisibility(View.GONE);
                return;
            }
            AccountEntity from = item.getFrom();
            ImageLoader.getInstance().displayImage(from.getThumb() ,avatar, ImageOptionsUtils.getHeadOptions());
            name.setText(from.getNickname());
            if (item.getSubject() == null) {
                newsView.setVisibility(View.GONE);
            } else {
                // Shown only for items with a subject; the else branch hides it for recycled rows.
                newsView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(item.getSubject().getThumb(), thumb, ImageOptionsUtils.getListOptions(14));
                // A null or empty subject thumb hides only the image, leaving the title visible.
                thumb.setVisibility(TextUtils.isEmpty(item.getSubject().getThumb()) ? View.GONE : View.VISIBLE);
                title.setText(item.getSubject().getTitle());
            }

            // The reply suffix is added only when the item has a target whose own text is
            // non-empty. For text "Nice", target nickname "reader" and target text "Hello",
            // comment becomes "Nice//<font color='#5F85C4'>@reader:</font>Hello". Html.fromHtml
            // then renders "@reader:" in that colour between the two texts.
            String comment = item.getText();
            if (item.getTo() != null && !TextUtils.isEmpty(item.getTo().getText())) {
                comment += "//<font color='#5F85C4'>" + (item.getTo() == null ? "": "@" + item.getTo().getNickname() + ":") + "</font>";
                comment += item.getTo().getText();
            }
            // Html.fromHtml interprets the whole string, so tags inside either comment text are
            // rendered as markup too.
            commentContent.setText(Html.fromHtml(comment));
        }
    }
}
