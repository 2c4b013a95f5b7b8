package com.garrevio.whitelabel.models.basket;

import com.garrevio.whitelabel.models.business.Store;
import com.garrevio.whitelabel.models.business.StoreSubscription;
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
        Set<Integer> served = new HashSet<>();
        Store store = storeCache.getStore(storeId);
        if (store != null && store.subscriptions != null) {
            for (StoreSubscription s : store.subscriptions) {
                if ((forDelivery ? s.delivery : s.collection) && s.weekdays != null) {
                    for (int day : s.weekdays) served.add(day);
                }
            }
        }
        Set<Integer> incompatible = new HashSet<>();
        if (basketItemsArray != null) {
            for (BasketItem item : basketItemsArray) {
                if (item.subscriptionWeekdays == null) continue;
                for (int day : item.subscriptionWeekdays) {
                    if (!served.contains(day)) incompatible.add(day);
                }
            }
        }
        return incompatible;
    }
}
