/*
 * Shows a list of Comment objects in a RecyclerView, with each row inflated from the layout id
 * given to the constructor. onCreateViewHolder hands off to createHolder, and onBindViewHolder
 * hands off to bindHolder, which fills the name, date and body. A body longer than 400 characters
 * starts collapsed and gets a tappable control. The control switches the row between the shortened
 * and the full text, tracked by the holder's own expanded flag. The bodyText field is shared by
 * every row and is rewritten on each bind and each tap.
 */
package com.tornelin.shamimsabz.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornelin.shamimsabz.R;
import com.tornelin.shamimsabz.model.Comment;

import java.util.ArrayList;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    private ArrayList<Comment> comments;
    /**
     * Layout inflated for every row; it must contain every view id that CommentViewHolder looks
     * up.
     */
    private int layoutId;
    String bodyText;

    public CommentAdapter(ArrayList<Comment> comments, int layoutId, Context context) {
        this.comments = comments;
        this.layoutId = layoutId;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * There is only one row type, so viewType is ignored and every holder uses layoutId.
     */
    public CommentViewHolder createHolder(ViewGroup Parent, int viewType) {
        View mView = LayoutInflater.from(Parent.getContext()).inflate(layoutId, Parent, false);
        return new CommentViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vHolder, int position) {
        // The cast holds because createHolder is the only source of holders for this adapter.
        bindHolder(((CommentViewHolder) vHolder), position);
    }

    public void bindHolder(final CommentViewHolder holder, final int position) {

        holder.nameView.setText(comments.get(position).getDisplayName());
        holder.dateView.setText(comments.get(position).getCreateDate());
        bodyText = comments.get(position).getBody();
        // Over 400 characters keeps the first 400 plus "...", so a 450-character body shows 400
        // characters and the ellipsis, with the divider and the expand control. Shorter bodies hide
        // both.
        if (bodyText.length() > 400) {
            bodyText = bodyText.subSequence(0, 400) + "...";
            holder.bodyView.setText(bodyText);
            holder.dividerView.setVisibility(View.VISIBLE);
            holder.expandLayout.setVisibility(View.VISIBLE);
            holder.expandLabel.setText("ادامه متن");
            holder.expanded = false;
        } else {
            holder.bodyView.setText(bodyText);
            holder.dividerView.setVisibility(View.GONE);
            holder.expandLayout.setVisibility(View.GONE);
        }

        // A new listener is set on every bind, replacing the one from the row the holder showed
        // before, so a recycled holder acts on the position it now shows.
        holder.expandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The full body is fetched again because bodyText is shared and may hold another
                // row's text by the time of the tap.
                bodyText = comments.get(position).getBody();
                // Each row keeps its own expanded flag. The label text changes in step with it.
                if (holder.expanded) {
                    // Collapsing repeats the bind-time cut: the first 400 characters plus "...".
                    holder.bodyView.setText(bodyText.subSequence(0, 400) + "...");
                    holder.expanded = false;
                    holder.expandLabel.setText("ادامه متن");
                } else {
                    holder.bodyView.setText(bodyText);
                    holder.expanded = true;
                    holder.expandLabel.setText("بستن");
                }
            }
        });

    }


    /**
     * Holds one row's looked-up views together with its expansion state.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, dateView, bodyView,expandLabel;
        RelativeLayout expandLayout;
        ImageView dividerView;
        /**
         * False means the body shows the shortened text; each bind of a long comment sets it back
         * to false.
         */
        boolean expanded = false;

        public CommentViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_comment_display_name);
            dateView = (TextView) itemView.findViewById(R.id.tv_comment_create_date);
            bodyView = (TextView) itemView.findViewById(R.id.tv_comment_body);
            expandLayout = (RelativeLayout) itemView.findViewById(R.id.rl_lable_expand_comment);
            dividerView = (ImageView) itemView.findViewById(R.id.divider_comment);
            expandLabel = (TextView) itemView.findViewById(R.id.tv_lable_expand_comment);

        }
    }
}
