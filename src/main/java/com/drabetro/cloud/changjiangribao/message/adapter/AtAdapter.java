/*
 * Fills a RecyclerView list of NewItem entries, each showing a sender, an optional linked subject
 * and a tips text. onCreateItemViewHolder inflates message_comment_item_view into an
 * ItemViewHolder. onBindItemViewHolder takes the entry at position i from the inherited dataList
 * and passes it to the holder's bind. Holders are recycled between positions, so bind must set or
 * reset every view it changes. Rows without a sender are blanked and show no subject.
 */
package com.drabetro.cloud.changjiangribao.message.adapter;

import android.content.Context;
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

public class AtAdapter extends BaseRecyclerViewAdapter<NewItem> {
    public AtAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerViewWithHeaderFooter.BaseViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with the parent but attachToRoot false applies the parent's layout params
        // while leaving the RecyclerView to add the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_comment_item_view, viewGroup, false);
        return new ItemViewHolder(view);
    }

    /**
     * The cast holds because onCreateItemViewHolder above only ever returns ItemViewHolder.
     */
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

        private ItemViewHolder(View itemView) {
            super(itemView);
            // Fills the annotated fields through AtAdapter$ItemViewHolder_ViewBinding; it must run
            // before bind touches any view.
            ButterKnife.bind(this, itemView);
        }

        private void bind(NewItem item) {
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
            // ImageLoader loads the sender's thumb asynchronously into avatar, using the shared
            // head-image options.
            ImageLoader.getInstance().displayImage(from.getThumb() ,avatar, ImageOptionsUtils.getHeadOptions());
            name.setText(from.getNickname());
            // The subject block is shown only when the item has a subject and is hidden again on
            // rows reused from items that had one.
            if (item.getSubject() == null) {
                newsView.setVisibility(View.GONE);
            } else {
                newsView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(item.getSubject().getThumb(), thumb, ImageOptionsUtils.getListOptions(14));
                // TextUtils.isEmpty treats null as empty, so a subject with a null or "" thumb
                // hides the image view while keeping the title.
                thumb.setVisibility(TextUtils.isEmpty(item.getSubject().getThumb()) ? View.GONE : View.VISIBLE);
                title.setText(item.getSubject().getTitle());
            }

            // The tips text is set as plain text, with no HTML handling.
            commentContent.setText(item.getTips());
        }
    }
}
