/*
 * Value object for one purchasable subscription: title, description, integer price and the address
 * of its purchase page, set once and only read afterwards.
 */
package com.tornelin.shamimsabz.model;

/**
 * A subscription that can be bought, as RoleProductsList reads it from role-products.
 */
public class Product {
    private String title, description, url;
    /**
     * An int, because RoleProductsList reads Price with getInt.
     */
    private int price;

    public Product(String title, String description, int price, String url) {
        this.title = title;
        this.description = description;
        this.price = price;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getPrice() {
        return price;
    }

    public String getUrl() {
        return url;
    }
}
