/*
 * Read-only record of one subscription purchase, keeping the two titles, the date text, the cheque
 * id, the price and two flags for display.
 */
package com.tornelin.shamimsabz.model;

/**
 * One purchase of a subscription, as SubscriptionsRecords reads it from the subscriptions API.
 */
public class SubscriptionRecord {
    private String roleTitle, roleProductTitle, date, chequeId;
    /**
     * online comes from isOnlinePayment and confirmed from isSuccess, copied unchanged.
     */
    private boolean online, confirmed;
    private int price;

    public SubscriptionRecord(String id, String roleTitle, String roleProductTitle, String createdOnDate,
                              String createdOn, String refId, String chequeId, boolean isOnlinePayment,
                              int price, boolean isSuccess, String orderId, String userId, String userName) {
        this.roleTitle = roleTitle;
        this.roleProductTitle = roleProductTitle;
        // The displayed date is createdOnDate, kept as the text the server sent.
        this.date = createdOnDate;
        this.chequeId = chequeId;
        this.online = isOnlinePayment;
        this.price = price;
        this.confirmed = isSuccess;
    }

    public String getRoleProductTitle() {
        return roleProductTitle;
    }

    public String getRoleTitle() {
        return roleTitle;
    }

    public String getDate() {
        return date;
    }

    public int getPrice() {
        return price;
    }

    public String getChequeId() {
        return chequeId;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
