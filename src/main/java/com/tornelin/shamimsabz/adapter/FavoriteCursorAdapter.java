/*
 * Binds rows of a favorites cursor to list items that show a title, a description, a thumbnail and
 * a delete control. bindView reads the Title, Description, ThumbnailImage and Id columns. It loads
 * the thumbnail through Glide only when ConnectivityChecker reports a connection, and wires the
 * delete control to a confirmation dialog. Confirming deletes the favorite through DatabaseHelper,
 * requeries the cursor and refreshes the list, so the removed row disappears. onContentChanged
 * also refreshes the list after the cursor's content changes.
 */
package com.tornelin.shamimsabz.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tornelin.shamimsabz.R;
import com.tornelin.shamimsabz.Service.ConnectivityChecker;
import com.tornelin.shamimsabz.database.DatabaseHelper;

import me.drakeet.materialdialog.MaterialDialog;

public class FavoriteCursorAdapter extends CursorAdapter {

    /**
     * Holds the dialog currently open so its own button listeners can dismiss it; each tap on a
     * delete control replaces it.
     */
    MaterialDialog confirmDialog;
    /**
     * Stored for the connectivity check and for the DatabaseHelper created inside the click
     * listener.
     */
    Context context;

    public FavoriteCursorAdapter(Context context, Cursor c) {
        super(context, c);
        this.context = context;
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.row_favorite_item, parent, false);
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Find fields to populate in inflated template
        final TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvDescription = (TextView) view.findViewById(R.id.tv_description);
        ImageView ivFavorite = (ImageView) view.findViewById(R.id.iv_favorite);
        TextView tvDelete = (TextView) view.findViewById(R.id.tv_delete_favorite);
        // Despite its name, this view holds the favorite's Id column value and supplies the id
        // used when deleting.
        final TextView catIdView = (TextView) view.findViewById(R.id.tv_catId);
        // Extract properties from cursor
        String title = cursor.getString(cursor.getColumnIndexOrThrow("Title"));
        String description = cursor.getString(cursor.getColumnIndexOrThrow("Description"));
        String imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("ThumbnailImage"));
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks any of these
        // four columns.
        final String itemId = cursor.getString(cursor.getColumnIndexOrThrow("Id"));

        tvTitle.setText(title);
        tvDescription.setText(description);
        catIdView.setText(itemId);

        Typeface myFont = Typeface.createFromAsset(context.getAssets(), "fonts/font.ttf");
        tvTitle.setTypeface(myFont);
        tvDescription.setTypeface(myFont);
        tvDelete.setTypeface(myFont);

        Boolean isInternetPresent;
        // Checked on every bind, so a row bound while offline keeps the placeholder until it is
        // bound again.
        isInternetPresent = new ConnectivityChecker(this.context).isConnected();
        if (isInternetPresent) {
            //picture from server
            Glide.with(context).load(imageUrl).placeholder(R.drawable.no_pic_square).into(ivFavorite);
        } else {
            ivFavorite.setImageResource(R.drawable.no_pic_square);
        }

        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                confirmDialog = new MaterialDialog(v.getRootView().getContext())
                        .setTitle("Remove")
                        .setMessage("Are you sure ?")
                        .setPositiveButton("Ok", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();

                        /*---------delete item from database---------*/
                                String id = catIdView.getText().toString();
                                DatabaseHelper db = new DatabaseHelper(FavoriteCursorAdapter.this.context);
                                db.deleteFavorite(id);
                                Log.e("<Adapter>", "id=" + id);
                                // requery reruns the cursor's query, and notifyDataSetChanged then
                                // redraws the rows from the reloaded data.
                                cursor.requery();
                                notifyDataSetChanged();
                                confirmDialog.dismiss();
                            }
                        })
                        .setNegativeButton("Cancel", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                confirmDialog.dismiss();
                            }
                        });
                confirmDialog.show();

            }
        });

    }

    /**
     * The two-argument CursorAdapter constructor enables auto-requery, so the base call reloads
     * the cursor; the list is then redrawn from it.
     */
    @Override
    protected void onContentChanged() {
        super.onContentChanged();
        notifyDataSetChanged();
    }
}
