package com.tornelin.shamimsabz.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.tornelin.shamimsabz.R;

/**
 * Binds category rows from a cursor that must have the columns catTitle, catId and moduleID;
 * getColumnIndexOrThrow fails the bind if any one is missing.
 */
public class CategoryCursorAdapter extends CursorAdapter {

    public CategoryCursorAdapter(Context context, Cursor c) {
        super(context, c);
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.row_category_item, parent, false);
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Find fields to populate in inflated template
        TextView tvCategoryCard = (TextView) view.findViewById(R.id.txt_cat_card);
        TextView tvCatId = (TextView) view.findViewById(R.id.tv_catId);
        TextView tvmoduleId = (TextView) view.findViewById(R.id.tv_moduleId);
        // Extract properties from cursor
        String CategoryTitle = cursor.getString(cursor.getColumnIndexOrThrow("catTitle"));
        String catID = cursor.getString(cursor.getColumnIndexOrThrow("catId"));
        String moduleId = cursor.getString(cursor.getColumnIndexOrThrow("moduleID"));

        tvCategoryCard.setText(CategoryTitle);
        tvCatId.setText(catID);
        tvmoduleId.setText(moduleId);

        // The typeface is loaded from assets again on every bind, and only the title view gets it.
        Typeface myFont = Typeface.createFromAsset(context.getAssets(), "fonts/font.ttf");
        tvCategoryCard.setTypeface(myFont);


    }

}
