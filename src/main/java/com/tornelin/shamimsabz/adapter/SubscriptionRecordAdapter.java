/*
 * Shows a user's subscription payment records, one row each with product and role titles, date,
 * price and cheque id. Two flags on each record pick the remaining text. isOnline chooses between
 * an online payment label and a bank deposit label. isConfirmed chooses success wording in green
 * or failure or pending wording in red. Each of the four combinations sets both the text and the
 * colour of payStatus, so a recycled row never keeps the previous record's status colour.
 */
package com.tornelin.shamimsabz.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornelin.shamimsabz.R;
import com.tornelin.shamimsabz.model.SubscriptionRecord;

import java.util.ArrayList;

public class SubscriptionRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<SubscriptionRecord> items;
    private Context context;


    public SubscriptionRecordAdapter(Context context, ArrayList<SubscriptionRecord> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SubscriptionRecordViewHolder vh = (SubscriptionRecordViewHolder) holder;
        SubscriptionRecord record = items.get(position);

        vh.productTitle.setText(record.getRoleProductTitle());
        vh.roleTitle.setText(record.getRoleTitle());
        vh.date.setText(record.getDate());
        // The price is shown as the plain String.valueOf of the number, with no currency
        // formatting.
        vh.price.setText(String.valueOf(record.getPrice()));
        vh.chequeId.setText(record.getChequeId());

        // Online payment: confirmed shows a success label, unconfirmed a failure label.
        if (record.isOnline()) {
            vh.payType.setText("آنلاین");

            if (!record.isConfirmed()) {
                vh.payStatus.setText("نا موفق");
                vh.payStatus.setTextColor(ContextCompat.getColor(context, R.color.red_light));
            } else {
                vh.payStatus.setText("موفق");
                vh.payStatus.setTextColor(ContextCompat.getColor(context, R.color.green_light));
            }
        } else {
            // Bank deposit: unconfirmed says the transfer is not yet confirmed, confirmed says it
            // has been approved.
            vh.payType.setText("واریز به حساب");
            if (!record.isConfirmed()) {
                vh.payStatus.setText("حواله هنوز تایید نشده است!");
                vh.payStatus.setTextColor(ContextCompat.getColor(context, R.color.red_light));

            } else {
                vh.payStatus.setText("حواله تایید شده است");
                vh.payStatus.setTextColor(ContextCompat.getColor(context, R.color.green_light));

            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.row_subscription_records_list, parent, false);
        return new SubscriptionRecordViewHolder(view);
    }

    /**
     * Caches one row's views; onBindViewHolder fills every text view on each bind.
     */
    public class SubscriptionRecordViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView productTitle, roleTitle;
        TextView date, price,chequeId, payType, payStatus;

        public SubscriptionRecordViewHolder(View view) {
            super(view);
            container = (LinearLayout) view.findViewById(R.id.item_layout_container);
            productTitle = (TextView) view.findViewById(R.id.tv_role_product_title);
            roleTitle = (TextView) view.findViewById(R.id.tv_role_title);
            date = (TextView) view.findViewById(R.id.tv_date);
            price = (TextView) view.findViewById(R.id.tv_price);
            chequeId = (TextView) view.findViewById(R.id.tv_cheque_id);
            payType = (TextView) view.findViewById(R.id.tv_pay_type);
            payStatus = (TextView) view.findViewById(R.id.tv_pay_status);
        }
    }
}
