/*
 * Holds the shared basket state that the basket use cases overwrite from the server. It also
 * checks the basket's subscription items against a store's subscription weekdays, looking the
 * store up in StoreCache by id.
 */
package com.garrevio.whitelabel.models.basket;

import com.garrevio.whitelabel.models.business.Store;
import com.garrevio.whitelabel.models.user.StoreCache;

import java.util.HashSet;
import java.util.Set;

/** The user's basket as the server last sent it. */
public class Basket {
    private final StoreCache storeCache;
    public BasketItem[] basketItemsArray;
    public int menuGroupId;
    public final DeliveryInformation deliveryInformation = new DeliveryInformation();

    public Basket(StoreCache storeCache) {
        this.storeCache = storeCache;
    }

    public static class DeliveryInformation {
        public boolean isForDelivery;
    }

    /** The weekdays of the basket's subscription items that the store's subscriptions for the method don't serve. */
    public Set<Integer> incompatibleSubscriptionWeekdays(int storeId, boolean forDelivery) {
        Store store = storeCache.getStore(storeId);
        // An unknown store id serves no days, so every subscription weekday in the basket is
        // reported.
        Set<Integer> served = store != null ? store.getSubscriptionWeekdays(forDelivery) : new HashSet<>();
        Set<Integer> incompatible = new HashSet<>();
        if (basketItemsArray != null) {
            for (BasketItem item : basketItemsArray) {
                // One-off items carry no weekdays and never make a store incompatible.
                if (item.subscriptionWeekdays == null) continue;
                for (int day : item.subscriptionWeekdays) {
                    // For example, items on days 1 and 6 against a store that serves 1 to 5 give
                    // {6}.
                    if (!served.contains(day)) incompatible.add(day);
                }
            }
        }
        return incompatible;
    }
}
