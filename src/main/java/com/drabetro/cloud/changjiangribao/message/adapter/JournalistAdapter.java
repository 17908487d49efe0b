/*
 * Shows a mixed list of Journalist entries, where channel name headers and journalist rows share
 * one dataList. getItemType marks entries without a member as type 1. onCreateItemViewHolder picks
 * the header or journalist layout from that type. onBindItemViewHolder dispatches on the holder's
 * class. Journalist rows offer a chat button that opens a chat for the member's netease accid and
 * a phone button that reports the member's mobile to a PhoneCallListener. The listener is handed
 * to each ItemViewHolder when it is created, so setPhoneListener should be called before rows are
 * first created.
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
import com.drabetro.cloud.changjiangribao.message.entity.Journalist;
import com.drabetro.cloud.changjiangribao.netease.chat.NeteaseChatLauncher;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.views.RoundImageView;
import com.cytero.librarys.views.refresh.BaseRecyclerViewAdapter;
import com.cytero.librarys.views.refresh.RecyclerViewWithHeaderFooter;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.dcloud.H554B8D4B.R;

public class JournalistAdapter extends BaseRecyclerViewAdapter<Journalist> {
    /**
     * Read only when a journalist holder is constructed; later changes reach only holders created
     * afterwards.
     */
    private PhoneCallListener phoneListener;

    public JournalistAdapter(Context context) {
        super(context);
    }

    // Entries without a member are channel name headers (type 1)
    @Override
    public int getItemType(int position) {
        // An entry with a null member yields 1 and becomes a header; any entry with a member
        // yields 0.
        return dataList.get(position).getMember() == null ? 1 : 0;
    }

    @Override
    public boolean isSelectable(int position) {
        // Header rows (type 1) report false; all journalist rows report true.
        return getItemType(position) != 1;
    }

    @Override
    public RecyclerViewWithHeaderFooter.BaseViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType 1 matches the header value returned by getItemType.
        if (viewType == 1) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_journalist_channel_name_view, viewGroup, false);
            return new ChannelNameViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_journalist_item_view, viewGroup, false);
            // The current phoneListener is captured here; a holder keeps it even if
            // setPhoneListener is called later.
            return new ItemViewHolder(view, phoneListener);
        }
    }

    @Override
    public void onBindItemViewHolder(RecyclerViewWithHeaderFooter.BaseViewHolder viewHolder, int i) {
        // Dispatch by holder class matches the type split, since only type 1 creates a
        // ChannelNameViewHolder.
        if (viewHolder instanceof ChannelNameViewHolder) {
            ((ChannelNameViewHolder)viewHolder).bind(dataList.get(i));
        } else {
            ((ItemViewHolder)viewHolder).bind(dataList.get(i));
        }
    }

    class ItemViewHolder extends RecyclerViewWithHeaderFooter.BaseViewHolder {
        @BindView(R.id.avatar)
        RoundImageView avatar;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.desc)
        TextView desc;
        @BindView(R.id.chat)
        ImageView chat;
        @BindView(R.id.phone)
        ImageView phone;
        /**
         * Per-holder copy of the adapter's listener at creation time; null means phone taps do
         * nothing.
         */
        PhoneCallListener phoneListener;

        public ItemViewHolder(View itemView, PhoneCallListener listener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            phoneListener = listener;
        }

        public void bind(final Journalist journalist) {
            // member is non-null here because entries without one are typed as headers and bound
            // by ChannelNameViewHolder.
            final AccountEntity member = journalist.getMember();
            ImageLoader.getInstance().displayImage(member.getThumb() ,avatar, ImageOptionsUtils.getHeadOptions());
            name.setText(member.getTruename());
            // The chat button is shown only when the member has a netease object with a non-empty
            // accid.
            if (journalist.getMember() != null && journalist.getMember().getNetease() != null
                    && !TextUtils.isEmpty(journalist.getMember().getNetease().getAccid())) {
                chat.setVisibility(View.VISIBLE);
            } else {
                chat.setVisibility(View.GONE);
            }
            // The click listener is replaced on every bind so a recycled row opens the chat of the
            // journalist it now shows.
            chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NeteaseChatLauncher.getInstance().startChat(JournalistAdapter.this.context, journalist.getMember().getNetease().getAccid());
                }
            });
            // The phone button's visibility is never changed here; the tap passes the bound
            // member's mobile to the listener only if one was supplied.
            phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(phoneListener != null) {
                        phoneListener.onPhoneCall(member.getMobile());
                    }
                }
            });
        }
    }

    class ChannelNameViewHolder extends RecyclerViewWithHeaderFooter.BaseViewHolder {
        @BindView(R.id.channel_name)
        TextView channelName;

        public ChannelNameViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(Journalist journalist) {
            // Header rows show only the entry's channel name.
            channelName.setText(journalist.getChannel_name());
        }
    }

    /**
     * Affects only journalist holders created after this call; existing rows keep the listener
     * they were built with.
     */
    public void setPhoneListener(PhoneCallListener listener) {
        this.phoneListener = listener;
    }

    /**
     * Receives the member's mobile value as returned by getMobile.
     */
    public interface PhoneCallListener {
        void onPhoneCall(String phone);
    }
}
