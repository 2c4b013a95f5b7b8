package com.garrevio.whitelabel.models.basket;

public class BasketItem {
    /** ISO weekdays of a subscription item; null for a one-off item. */
    public int[] subscriptionWeekdays;
}
