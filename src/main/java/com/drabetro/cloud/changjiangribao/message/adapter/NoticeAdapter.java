/*
 * Lists MessageNotice entries as rows with an icon, name, unread-count badge and the title of the
 * latest notice. onCreateItemViewHolder inflates message_notice_item_view into an ItemViewHolder.
 * onBindItemViewHolder passes the entry at position i of dataList to its bind. Every view that
 * bind changes is set on each call, so recycled rows do not keep values from earlier notices.
 */
package com.drabetro.cloud.changjiangribao.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.changjiangribao.message.entity.MessageNotice;
import com.drabetro.cloud.views.RoundImageView;
import com.cytero.librarys.views.refresh.BaseRecyclerViewAdapter;
import com.cytero.librarys.views.refresh.RecyclerViewWithHeaderFooter;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.dcloud.H554B8D4B.R;

public class NoticeAdapter extends BaseRecyclerViewAdapter<MessageNotice> {
    public NoticeAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerViewWithHeaderFooter.BaseViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_notice_item_view, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerViewWithHeaderFooter.BaseViewHolder viewHolder, int i) {
        ((ItemViewHolder)viewHolder).bind(dataList.get(i));
    }

    class ItemViewHolder extends RecyclerViewWithHeaderFooter.BaseViewHolder {
        @BindView(com.zt.player.R.id.icon)
        RoundImageView icon;
        @BindView(R.id.notice_num)
        TextView noticeNum;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.notice)
        TextView noticeView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(MessageNotice notice) {
            // The notice thumb loads asynchronously with the shared list image options.
            ImageLoader.getInstance().displayImage(notice.getThumb(), icon, ImageOptionsUtils.getListOptions(18));
            name.setText(notice.getName());
            // INVISIBLE keeps the badge's space in the layout; with count 0 it is hidden though
            // its text is still set to "0".
            noticeNum.setVisibility(notice.getCount() > 0 ? View.VISIBLE : View.INVISIBLE);
            // Concatenating with "" passes a String; an int passed directly to setText would be
            // taken as a resource id.
            noticeNum.setText(notice.getCount() + "");
            // Reset to visible first because a recycled row may have been hidden by the else
            // branch for an earlier notice.
            noticeView.setVisibility(View.VISIBLE);
            // The preview shows only when a last notice exists and has a non-empty title;
            // otherwise the view is removed from the layout.
            if (notice.getLast() != null && !TextUtils.isEmpty(notice.getLast().getTitle())) {
                noticeView.setText(notice.getLast().getTitle());
            } else {
                noticeView.setVisibility(View.GONE);
            }
        }
    }
}
