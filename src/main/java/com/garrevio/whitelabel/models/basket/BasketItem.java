package com.garrevio.whitelabel.models.basket;

public class BasketItem {
    public int itemId;
    public String name;
    public int quantity;
    public double price;
    /** ISO weekdays of a subscription item; null for a one-off item. */
    public int[] subscriptionWeekdays;
}
