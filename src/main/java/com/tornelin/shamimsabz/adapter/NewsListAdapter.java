/*
 * Binds a flat list of NewsItem objects to RecyclerView rows inflated from a layout the caller
 * supplies, with no header and no animation. onCreateViewHolder hands off to createHolder, and
 * onBindViewHolder hands off to bindHolder. bindHolder sets the title, category, vote, visit and
 * comment texts and loads the item's image with Glide.
 */
package com.tornelin.shamimsabz.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tornelin.shamimsabz.R;
import com.tornelin.shamimsabz.model.NewsItem;

import java.util.ArrayList;

public class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<NewsItem> items;
    /**
     * The layout must contain every view id that NewsListViewHolder looks up; a missing id leaves
     * that field null and bindHolder fails on it.
     */
    private int layoutId;
    Context context;

    public NewsListAdapter(ArrayList<NewsItem> items, int layoutId, Context context) {
        this.items = items;
        this.layoutId = layoutId;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * viewType is ignored because all rows share layoutId.
     */
    public NewsListViewHolder createHolder(ViewGroup Parent, int viewType) {
        View mView = LayoutInflater.from(Parent.getContext()).inflate(layoutId, Parent, false);
        return new NewsListViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vHolder, int position) {
        bindHolder(((NewsListViewHolder) vHolder), position);
    }

    /**
     * Positions map straight to items with no header offset, so position 0 is items.get(0).
     */
    public void bindHolder(NewsListViewHolder holder, int position) {
        holder.titleView.setText(items.get(position).getTitle());
        holder.categoryView.setText(items.get(position).getCategory());
        holder.upvoteView.setText(items.get(position).getUpvoteCount());
        holder.downvoteView.setText(items.get(position).getDownvoteCount());
        holder.visitCountView.setText(items.get(position).getVisitCount());
        holder.commentCountView.setText(items.get(position).getCommentCount());
        // Loads getImageUrl rather than the thumbnail URL, and sets no placeholder.
        Glide.with(context).load(items.get(position).getImageUrl()).into(holder.imageView);
    }

    /**
     * Static, so it keeps no reference to the adapter; it caches the row's views, found once when
     * the holder is created.
     */
    public static class NewsListViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView titleView, categoryView, upvoteView, downvoteView, visitCountView, commentCountView;

        public NewsListViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img_news_list);
            titleView = (TextView) itemView.findViewById(R.id.txt_news_title);
            categoryView = (TextView) itemView.findViewById(R.id.txt_news_category);
            upvoteView = (TextView) itemView.findViewById(R.id.tv_newslist_upvote);
            downvoteView = (TextView) itemView.findViewById(R.id.tv_newslist_downvote);
            visitCountView = (TextView) itemView.findViewById(R.id.tv_visit_count);
            commentCountView = (TextView) itemView.findViewById(R.id.tv_comment_count);

        }
    }

}
