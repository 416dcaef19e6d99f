/*
 * Feeds a RecyclerView with one header row followed by one row per news item. Adapter position 0
 * is the header. It fills an expandable grid from a database cursor of categories for categoryId.
 * Tapping a grid cell opens NewsList, using the ids and title read back from that cell's text
 * views. Every other position p shows newsItems.get(p - 1), so the list index is always one less
 * than the adapter position, and tapping that row opens NewsDetails for the item. getItemViewType,
 * onCreateViewHolder and onBindViewHolder all agree on view type 0 for the header and 1 for news
 * rows.
 */
package com.tornelin.shamimsabz.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tornelin.shamimsabz.Activity.NewsDetails;
import com.tornelin.shamimsabz.Activity.NewsList;
import com.tornelin.shamimsabz.R;
import com.tornelin.shamimsabz.View.ExpandableHeightGridView;
import com.tornelin.shamimsabz.database.DatabaseHelper;
import com.tornelin.shamimsabz.model.NewsItem;

import java.util.ArrayList;

public class CategoryNewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Category passed unchanged to DatabaseHelper.queryCategories to fill the header grid on each
     * header bind.
     */
    String categoryId;
    private ArrayList<NewsItem> newsItems;
    private Context context;
    /**
     * Highest adapter position that has played the slide-in animation; -1 means none yet, so
     * position 1, the first news row, animates on its first bind.
     */
    private int lastAnimatedPosition = -1;

    public CategoryNewsAdapter(Context context, ArrayList<NewsItem> newsItems, String categoryId) {
        this.newsItems = newsItems;
        this.context = context;
        this.categoryId = categoryId;

    }

    // Position 0 holds the category grid header; news items follow it.
    public static boolean isHeaderPosition(int position) {

        return position == 0;
    }

    /**
     * Animates only a position beyond every earlier animated one, so scrolling back up or
     * rebinding a seen row does not replay it. Example: after positions 1 to 5 animate,
     * lastAnimatedPosition is 5; binding 3 again does nothing, and binding 6 animates and sets it
     * to 6.
     */
    private void animateItem(View viewToAnimate, int position) {
        if (position > lastAnimatedPosition) {
            Animation anim = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(anim);
            lastAnimatedPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty newsItems list still gives a count of 1 and
        // the header alone is shown.
        return newsItems.size() + 1;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof CategoryNewsAdapter.CategoryHeaderViewHolder) {

            CategoryHeaderViewHolder headerHolder = (CategoryHeaderViewHolder) holder;

            headerHolder.gridView.setExpanded(true);

            // A new DatabaseHelper and cursor are made on every header bind, and the grid's
            // CategoryCursorAdapter reads its cells from that cursor.
            Cursor c = new DatabaseHelper(context).queryCategories(categoryId);
            Log.e("<Debug>", "catId=" + categoryId);
            Log.e("<Debug>", "cursor_size=" + c.getCount());

            CategoryCursorAdapter adapter = new CategoryCursorAdapter(context, c);
            headerHolder.gridView.setAdapter(adapter);

            headerHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Values come from the tapped cell's views rather than from the cursor, so the
                    // cell layout must contain these three ids; they are sent as string extras
                    // under catId, moduleId and catName.
                    TextView catIdView = (TextView) view.findViewById(R.id.tv_catId);
                    TextView catTitleView = (TextView) view.findViewById(R.id.txt_cat_card);
                    TextView moduleIdView = (TextView) view.findViewById(R.id.tv_moduleId);

                    Intent intent = new Intent(context, NewsList.class);
                    intent.putExtra("catId", catIdView.getText().toString());
                    intent.putExtra("moduleId", moduleIdView.getText().toString());
                    intent.putExtra("catName", catTitleView.getText().toString());
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
                    // Activity, such as an application context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                }
            });

        } else if (holder instanceof NewsViewHolder) {


            NewsViewHolder newsHolder = (NewsViewHolder) holder;


            // position - 1 maps the adapter position to a list index: adapter position 1 shows
            // newsItems[0], because slot 0 is the header.
            newsHolder.title.setText(newsItems.get(position - 1).getTitle());
            newsHolder.category.setText(newsItems.get(position - 1).getCategory());
            newsHolder.upvote.setText(newsItems.get(position - 1).getUpvoteCount());
            newsHolder.downvote.setText(newsItems.get(position - 1).getDownvoteCount());
            newsHolder.visitCount.setText(newsItems.get(position - 1).getVisitCount());
            newsHolder.commentCount.setText(newsItems.get(position - 1).getCommentCount());

            // Glide loads the image URL asynchronously into the row's ImageView.
            Glide.with(context).load(newsItems.get(position - 1).getImageUrl()).into(newsHolder.image);
            animateItem(newsHolder.container, position);
            newsHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent newsDetail = new Intent(context, NewsDetails.class);
                    // The item's id is sent as a string extra under "Id", looked up when the click
                    // happens using the position captured at bind time.
                    newsDetail.putExtra("Id", String.valueOf(newsItems.get(position - 1).getId()));
                    newsDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(newsDetail);
                }
            });

        }

    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and 1 a news row; onCreateViewHolder branches on these same two
        // numbers.
        if (isHeaderPosition(position)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Layouts are inflated with attachToRoot false so RecyclerView attaches them itself; any
        // type other than 0 or 1 returns null.
        if (viewType == 0) {
            View header = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.layout_header_category, parent, false);
            return new CategoryHeaderViewHolder(header);
        } else if (viewType == 1) {
            View view = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.row_news_list, parent, false);
            return new NewsViewHolder(view);
        } else
            return null;
    }


    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Clearing the animation when a news row leaves the window stops a half-run slide-in from
        // carrying over to the recycled view; the header has no animation to clear.
        if (holder instanceof CategoryNewsAdapter.NewsViewHolder) {
            NewsViewHolder newsHolder = (NewsViewHolder) holder;

            newsHolder.stopAnimation();
        }
    }



    /**
     * Holds the category grid taken from the header layout; onBindViewHolder gives it a fresh
     * adapter and click listener on each bind.
     */
    public class CategoryHeaderViewHolder extends RecyclerView.ViewHolder {

        ExpandableHeightGridView gridView;

        public CategoryHeaderViewHolder(View itemView) {
            super(itemView);
            gridView = (ExpandableHeightGridView) itemView.findViewById(R.id.gv_category);
        }
    }

    /**
     * Caches the views of one news row; container is both the animation target and the click
     * target.
     */
    public class  NewsViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView title,category;
        ImageView image;
        TextView upvote,downvote,visitCount,commentCount;

        public NewsViewHolder(final View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.item_layout_container);
            image = (ImageView) itemView.findViewById(R.id.img_news_list);
            title = (TextView) itemView.findViewById(R.id.txt_news_title);
            category = (TextView) itemView.findViewById(R.id.txt_news_category);
            upvote = (TextView) itemView.findViewById(R.id.tv_newslist_upvote);
            downvote = (TextView) itemView.findViewById(R.id.tv_newslist_downvote);
            visitCount = (TextView) itemView.findViewById(R.id.tv_visit_count);
            commentCount = (TextView) itemView.findViewById(R.id.tv_comment_count);

        }
        public void stopAnimation() {
            container.clearAnimation();
        }
    }
}
