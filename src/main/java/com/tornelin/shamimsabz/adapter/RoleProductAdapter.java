/*
 * Lists purchasable products with title, description and price, and sends the user to the
 * product's web page when the row or its buy button is tapped. openPurchasePage first reads the
 * stored username from the UserAccount shared preferences. A missing key counts as "0", meaning no
 * login. It then checks connectivity, and only then opens the product URL in a browser with the
 * username appended as an encoded email query parameter. A missing login or connection shows a
 * short toast instead.
 */
package com.tornelin.shamimsabz.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tornelin.shamimsabz.R;
import com.tornelin.shamimsabz.Service.ConnectivityChecker;
import com.tornelin.shamimsabz.model.Product;

import java.util.ArrayList;

public class RoleProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private ArrayList<Product> products;
    private Context context;
    /**
     * Reloaded from shared preferences on every purchase tap; "0" stands for no logged-in user.
     */
    private String username;


    public RoleProductAdapter(Context context, ArrayList<Product> products) {
        this.products = products;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RoleProductViewHolder h = (RoleProductViewHolder) holder;
        h.title.setText(products.get(position).getTitle());
        h.description.setText(products.get(position).getDescription());
        // The price is shown as the plain String.valueOf of the number, with no currency
        // formatting.
        h.price.setText(String.valueOf(products.get(position).getPrice()));
        // Row and button run the same purchase flow for the position captured at bind time.
        h.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPurchasePage(position);
            }
        });
        h.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPurchasePage(position);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.row_role_product_list, parent, false);
        return new RoleProductViewHolder(view);
    }

    /**
     * Builds a new ConnectivityChecker on each call and returns its isConnected result.
     */
    public Boolean hasInternetConnection() {
        return new ConnectivityChecker(context).isConnected();
    }

    public void openPurchasePage(int position) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "UserAccount", Context.MODE_PRIVATE);
        if (sharedPref.contains("username")) {
            // A stored value of "0" cannot be told apart from a missing key, so both block the
            // purchase.
            username = sharedPref.getString("username", "0");
        } else {
            username = "0";
        }
        if (!username.equals("0")) {
            if (hasInternetConnection()) {
                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(products.get(position).getUrl() + "?email=" + Uri.encode(username)));
                ((Activity) context).startActivityForResult(browse, 121);
            } else {
                Toast.makeText(context, "No Internet Connection!", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Toast asking the user to log in to their account first.
            Toast.makeText(context, "ابتدا باید وارد حساب کاربری شوید!", Toast.LENGTH_SHORT).show();
        }
    }

    public class RoleProductViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView title, description;
        TextView  price;
        Button buyButton;

        public RoleProductViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.item_layout_container);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            description = (TextView) itemView.findViewById(R.id.tv_description);
            price = (TextView) itemView.findViewById(R.id.tv_price);
            buyButton = (Button) itemView.findViewById(R.id.btn_buy_subscription);
        }
    }
}
