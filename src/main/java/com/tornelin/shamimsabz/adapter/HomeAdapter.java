/*
 * Drives the home screen's RecyclerView, in which position 0 is a header holding a ViewPager with
 * a CircleIndicator and each later position is a news row for newsItems at position minus one.
 * Binding the header rebuilds a NewsPagerAdapter from up to five items that have .jpg or .png
 * images. Binding a row fills its texts, loads the thumbnail with Glide, plays a slide-in
 * animation the first time that index appears, and opens NewsDetails on tap. lastAnimatedPosition
 * is the shared state that limits the animation to rows not yet shown.
 */
package com.tornelin.shamimsabz.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tornelin.shamimsabz.Activity.NewsDetails;
import com.tornelin.shamimsabz.R;
import com.tornelin.shamimsabz.model.NewsItem;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<NewsItem> newsItems;
    /**
     * Slider items picked from newsItems; replaced with a new list every time the header is bound.
     */
    private ArrayList<NewsItem> imageItems;
    private Context context;
    /**
     * Highest row index already animated; -1 means none, so index 0 animates on its first bind.
     */
    private int lastAnimatedPosition = -1;

    public HomeAdapter(Context context, ArrayList<NewsItem> newsItems) {
        this.newsItems = newsItems;
        this.context = context;
    }

    /**
     * Plays slide_in_left only for an index beyond any animated so far. While scrolling down,
     * index 4 animates after 3; rebinding index 2 while scrolling back up does not.
     */
    private void animateItem(View viewToAnimate, int position) {
        if (position > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }

    public static boolean isHeaderPosition(int position) {
        return position == 0;
    }

    @Override
    public int getItemCount() {
        // The extra one is the header, so an empty newsItems still gives one item: a slider with
        // no pages.
        return newsItems.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vHolder, int position) {

        if (vHolder instanceof PagerViewHolder) {
            final PagerViewHolder pagerViewHolder = (PagerViewHolder) vHolder;
            imageItems = new ArrayList<>();
            // Scans in list order and keeps the first five matches. With eight items of which six
            // have .jpg URLs, the first five of those six go to the slider. contains also matches
            // a URL such as a.jpg?w=1, where the extension is not at the end.
            for (int i = 0; i < newsItems.size(); i++) {
                if (newsItems.get(i).getImageUrl().contains(".jpg") || newsItems.get(i).getImageUrl().contains(".png"))
                    if (imageItems.size() < 5)
                        imageItems.add(newsItems.get(i));
            }
            // A new pager adapter is set each time the header binds, so the slider reflects
            // newsItems as of that bind.
            NewsPagerAdapter newsPagerAdapter = new NewsPagerAdapter(context, imageItems);
            pagerViewHolder.pager.setAdapter(newsPagerAdapter);
            pagerViewHolder.indicator.setViewPager(pagerViewHolder.pager);

        } else if (vHolder instanceof NewsViewHolder) {
            NewsViewHolder listViewHolder = (NewsViewHolder) vHolder;
            // Shifted by one for the header: position 1 shows newsItems.get(0).
            listViewHolder.titleView.setText(newsItems.get(position - 1).getTitle());
            listViewHolder.categoryView.setText(newsItems.get(position - 1).getCategory());
            listViewHolder.upvoteView.setText(newsItems.get(position - 1).getUpvoteCount());
            listViewHolder.downvoteView.setText(newsItems.get(position - 1).getDownvoteCount());
            listViewHolder.visitCountView.setText(newsItems.get(position - 1).getVisitCount());
            listViewHolder.commentCountView.setText(newsItems.get(position - 1).getCommentCount());

            // Rows load the thumbnail URL, while the slider pages load the full image URL.
            Glide.with(context).load(newsItems.get(position - 1).getThumbnailUrl()).placeholder(R.drawable.no_pic_square).into(listViewHolder.imageView);

            // The row index is tracked, not the adapter position, so row 0 is the first to
            // animate.
            animateItem(listViewHolder.container,(position-1));
            listViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, NewsDetails.class);
                    intent.putExtra("Id", String.valueOf(newsItems.get(position - 1).getId()));
                    // Needed because startActivity is called on a stored Context that may not be
                    // an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // 0 and 1 are the only types getItemViewType returns.
        if (i == 0) {
            View mView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.include_main_viewpager, viewGroup, false);
            return new PagerViewHolder(mView);
        } else if (i == 1) {
            View mView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_news_list, viewGroup, false);
            return new NewsViewHolder(mView);
        } else return null;

    }

    /**
     * Clears any running slide-in on a news row that leaves the window, so a reused view does not
     * carry the animation over; the header needs nothing here.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof PagerViewHolder) {

        } else if (holder instanceof NewsViewHolder) {
            ((NewsViewHolder) holder).stopAnimation();
        }
    }

    public class PagerViewHolder extends RecyclerView.ViewHolder {
        ViewPager pager;
        CircleIndicator indicator;

        public PagerViewHolder(View itemView) {
            super(itemView);
            pager = (ViewPager) itemView.findViewById(R.id.pager);
            indicator = (CircleIndicator) itemView.findViewById(R.id.indicator);


        }
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        ImageView imageView;
        TextView titleView, categoryView, upvoteView, downvoteView, visitCountView, commentCountView;

        public NewsViewHolder(View itemView) {
            super(itemView);

            container = (LinearLayout) itemView.findViewById(R.id.item_layout_container);
            imageView = (ImageView) itemView.findViewById(R.id.img_news_list);
            titleView = (TextView) itemView.findViewById(R.id.txt_news_title);
            categoryView = (TextView) itemView.findViewById(R.id.txt_news_category);
            upvoteView = (TextView) itemView.findViewById(R.id.tv_newslist_upvote);
            downvoteView = (TextView) itemView.findViewById(R.id.tv_newslist_downvote);
            visitCountView = (TextView) itemView.findViewById(R.id.tv_visit_count);
            commentCountView = (TextView) itemView.findViewById(R.id.tv_comment_count);

        }

        /**
         * Called from onViewDetachedFromWindow.
         */
        public void stopAnimation() {
            container.clearAnimation();
        }
    }
}
