/*
 * Feeds a navigation drawer list in which position 0 is a header showing the avatar, user name and
 * email, and every later position is a title-and-icon row. getItemViewType maps position 0 to type
 * 0 and all other positions to type 1, and createHolder inflates the matching layout. bindHolder
 * fills a holder according to the type that holder recorded. Row positions are shifted back by one
 * to index titles and icons, so icons must hold at least as many entries as titles.
 */
package com.tornelin.shamimsabz.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornelin.shamimsabz.R;

import java.util.ArrayList;

public class DrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String userName;
    private String userEmail;
    private Drawable avatar;

    private ArrayList<String> titles;
    /**
     * Drawable resource ids, paired by index with titles.
     */
    private ArrayList<Integer> icons;
    Context context;

    public DrawerAdapter(ArrayList<String> titles, ArrayList<Integer> icons, String userName, String userEmail, Drawable avatar, Context context) {
        this.titles = titles;
        this.icons = icons;
        this.userName = userName;
        this.userEmail = userEmail;
        this.avatar = avatar;
        this.context = context;
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    // One extra row for the header
    @Override
    public int getItemCount() {
        // With 5 titles this returns 6: the header at 0 and rows at 1 to 5.
        return titles.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public DrawerViewHolder createHolder(ViewGroup Parent, int viewType) {

        View mView;

        // Types 1 and 0 are the only values getItemViewType returns.
        if (viewType == 1) {
            mView = LayoutInflater.from(Parent.getContext()).inflate(R.layout.row_drawer_item, Parent, false);
            return new DrawerViewHolder(mView, viewType, context);
        } else if (viewType == 0) {
            mView = LayoutInflater.from(Parent.getContext()).inflate(R.layout.drawer_header, Parent, false);
            return new DrawerViewHolder(mView, viewType, context);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vHolder, int position) {
        bindHolder(((DrawerViewHolder) vHolder), position);
    }

    public void bindHolder(DrawerViewHolder holder, int position) {
        if (holder.viewType == 1) {
            // Subtracts one for the header: position 3 shows titles.get(2) and icons.get(2).
            holder.rowTextView.setText(titles.get(position - 1));
            holder.rowIconView.setImageResource(icons.get(position - 1));

        } else {
            // Header values come from the constructor and change only with a new adapter.
            holder.avatarView.setImageDrawable(avatar);
            holder.nameView.setText(userName);
            holder.emailView.setText(userEmail);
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

    /**
     * The holder records its view type so bindHolder knows which fields were looked up; the fields
     * for the other type stay null.
     */
    public static class DrawerViewHolder extends RecyclerView.ViewHolder {

        TextView rowTextView, nameView, emailView;
        ImageView rowIconView, avatarView;
        int viewType;
        Context context;

        public DrawerViewHolder(View itemView, int viewType, Context context) {
            super(itemView);
            this.context = context;
            // Every item, the header included, is marked clickable.
            itemView.setClickable(true);

            if (viewType == 1) {
                rowTextView = (TextView) itemView.findViewById(R.id.rowText);
                rowIconView = (ImageView) itemView.findViewById(R.id.rowIcon);
                this.viewType = 1;

            } else {
                nameView = (TextView) itemView.findViewById(R.id.name);
                emailView = (TextView) itemView.findViewById(R.id.email);
                avatarView = (ImageView) itemView.findViewById(R.id.circleView);
                this.viewType = 0;
            }
        }
    }
}
