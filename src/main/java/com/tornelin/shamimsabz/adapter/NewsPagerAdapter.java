/*
 * Supplies the pages of the home slider, one per NewsItem. Each page shows the item's image
 * through Glide and its title in a bold asset font, and opens NewsDetails with the item's id when
 * tapped. instantiateItem inflates a page, adds it to the container and returns the page view
 * itself as its key. isViewFromObject matches that key by identity, and destroyItem removes it.
 */
package com.tornelin.shamimsabz.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tornelin.shamimsabz.Activity.NewsDetails;
import com.tornelin.shamimsabz.R;
import com.tornelin.shamimsabz.model.NewsItem;

import java.util.ArrayList;

public class NewsPagerAdapter extends PagerAdapter {
    private ArrayList<NewsItem> items;
    public Context context;

    public NewsPagerAdapter(Context context, ArrayList<NewsItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The identity check works because instantiateItem returns the inflated view itself as the
        // key.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the view is added to the container explicitly further
        // down.
        View itemView = inflater.inflate(R.layout.row_mainlist_viewpager_item, container, false);

        ImageView imgViewSlider = (ImageView) itemView.findViewById(R.id.landing_img_slide);
        TextView tvSliderTitle = (TextView) itemView.findViewById(R.id.tv_viewpager_title);

        Glide.with(context).load(items.get(position).getImageUrl()).placeholder(R.drawable.no_pic_rectangle).into(imgViewSlider);

        // The font is loaded from assets every time a page is created.
        Typeface myFont = Typeface.createFromAsset(context.getAssets(), "fonts/font_bold.ttf");


        String title = items.get(position).getTitle();
        // Titles over 40 characters are cut: a 55-character title shows its first 40 characters
        // followed by "...".
        if (title.length() > 40) {
            title = title.subSequence(0, 40) + "...";
            tvSliderTitle.setText(title);
        } else
            tvSliderTitle.setText(items.get(position).getTitle());

        tvSliderTitle.setTypeface(myFont);


        container.addView(itemView);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, NewsDetails.class);
                i.putExtra("Id", String.valueOf((items.get(position).getId())));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // FLAG_ACTIVITY_NEW_TASK lets this start work when the stored Context is not an
                // Activity.
                context.startActivity(i);
            }
        });

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of row_mainlist_viewpager_item to be a RelativeLayout; any
        // other root throws ClassCastException.
        container.removeView((RelativeLayout) object);
    }
}
