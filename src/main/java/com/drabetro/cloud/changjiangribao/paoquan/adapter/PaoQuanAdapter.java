/*
 * Binds community posts to the rows of a recycler list. Each bind fills the title, summary and
 * time. When the item carries PK info, the bind also shows the two sides with their counts and
 * puts the side matching the member's choice in bold. A tap on a side calls vote, which either
 * opens sign-in or sends the vote. The returned PK info replaces the item's, and an
 * EBUpdatePkEntity carries the row's position and item to the event bus, so this adapter never
 * redraws the row itself.
 */
package com.drabetro.cloud.changjiangribao.paoquan.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytero.librarys.utils.ToastUtils;
import com.cytero.librarys.views.refresh.BaseRecyclerAdapter;
import com.cytero.librarys.views.refresh.RecyclerViewWithHeaderFooter;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.changjiangribao.paoquan.entity.EBUpdatePkEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.listener.LoginType;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.base.CmsSubscriber;

import de.greenrobot.event.EventBus;

import io.dcloud.H554B8D4B.R;

/**
 * Rows of community posts: title, summary, time and, for a PK post, its two sides with their votes
 * (the member's own side in bold). A tap on a side votes for it.
 */
public class PaoQuanAdapter extends BaseRecyclerAdapter<NewItem> {

    public PaoQuanAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerViewWithHeaderFooter.BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // There is one view type only: every row is a PostHolder.
        return new PostHolder(LayoutInflater.from(context).inflate(R.layout.paoquan_post_item, parent, false));
    }

    @Override
    public void onBindItemViewHolder(RecyclerViewWithHeaderFooter.BaseViewHolder viewHolder, int position) {
        PostHolder holder = (PostHolder) viewHolder;
        NewItem item = getItem(position);
        holder.title.setText(item.getTitle());
        holder.summary.setText(item.getSummary());
        // The summary line is hidden rather than left blank when there is no summary.
        holder.summary.setVisibility(TextUtils.isEmpty(item.getSummary()) ? View.GONE : View.VISIBLE);
        holder.time.setText(item.getCreated());

        NewItem.PkInfo pk = item.getPkinfo();
        // Visibility is set on every bind, in both cases, because holders are recycled: a row
        // reused from a PK post would otherwise keep showing the old sides.
        holder.pkLayout.setVisibility(pk == null ? View.GONE : View.VISIBLE);
        if (pk != null) {
            holder.pkTitle.setText(pk.getTitle());
            holder.pkTitle.setVisibility(TextUtils.isEmpty(pk.getTitle()) ? View.GONE : View.VISIBLE);
            // Each side is the paoquan_pk_side string filled with that side's title and count, so
            // a side titled "Yes" with 12 votes shows both values in that format.
            holder.pkRed.setText(context.getString(R.string.paoquan_pk_side, pk.getRed_title(), pk.getRed_count()));
            holder.pkBlue.setText(context.getString(R.string.paoquan_pk_side, pk.getBlue_title(), pk.getBlue_count()));
            // choice: 0 none, 1 red, 2 blue
            holder.pkRed.setTypeface(null, pk.getChoice() == 1 ? Typeface.BOLD : Typeface.NORMAL);
            // Both typefaces are reset on every bind, so a recycled row never keeps the bold side
            // of another post.
            holder.pkBlue.setTypeface(null, pk.getChoice() == 2 ? Typeface.BOLD : Typeface.NORMAL);
            // The listeners capture this bind's position and item; the next bind of the same
            // holder replaces them.
            holder.pkRed.setOnClickListener(v -> vote(position, item, 1));
            holder.pkBlue.setOnClickListener(v -> vote(position, item, 2));
        }
    }

    // Signed out, asks for sign-in (the feeds reload after it); signed in, sends the vote and the feed's
    // updatePkItem shows the answer.
    private void vote(final int position, final NewItem item, int choice) {
        if (!AccountUtils.isLogin(context)) {
            ActivityUtils.startLoginActivity(context, LoginType.PK_LIST);
            return;
        }
        // The server answers with the post's new PK info, holding its counts and choice, which is
        // used in place of the old one.
        CTMediaCloudRequest.getInstance().paoQuanPkVote(AccountUtils.getMemberId(context), item.getContentid(), choice,
                NewItem.PkInfo.class, new CmsSubscriber<NewItem.PkInfo>(context) {
                    @Override
                    public void onSuccess(NewItem.PkInfo pk) {
                        // The item is updated in place before the event is posted, so the event's
                        // item already holds the new counts.
                        item.setPkinfo(pk);
                        EventBus.getDefault().post(new EBUpdatePkEntity(position, item));
                    }

                    @Override
                    public void onFailure(String msg) {
                        ToastUtils.show(context, msg);
                    }
                });
    }

    /**
     * Holds a row's views, looked up once when the row is inflated and reused on every later bind.
     */
    static class PostHolder extends RecyclerViewWithHeaderFooter.BaseViewHolder {
        TextView title;
        TextView summary;
        TextView time;
        View pkLayout;
        TextView pkTitle;
        TextView pkRed;
        TextView pkBlue;

        PostHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.paoquan_post_title);
            summary = (TextView) itemView.findViewById(R.id.paoquan_post_summary);
            time = (TextView) itemView.findViewById(R.id.paoquan_post_time);
            pkLayout = itemView.findViewById(R.id.paoquan_post_pk);
            pkTitle = (TextView) itemView.findViewById(R.id.paoquan_post_pk_title);
            pkRed = (TextView) itemView.findViewById(R.id.paoquan_post_pk_red);
            pkBlue = (TextView) itemView.findViewById(R.id.paoquan_post_pk_blue);
        }
    }
}
