/*
 * Works only on stores that have location data for the user, sorted nearest first. One pass
 * records the first store open for delivery, the first store open only for collection, the first
 * open store of the basket's menu group, and whether any store can deliver to the location. The
 * Outcome is filled from these. Makes no network call.
 */
package com.garrevio.whitelabel.logic.usecases.user;

import androidx.annotation.Nullable;

import com.garrevio.whitelabel.fragments.StoreHelper;
import com.garrevio.whitelabel.logic.usecases.UseCase;
import com.garrevio.whitelabel.models.OrderMethod;
import com.garrevio.whitelabel.models.basket.Basket;
import com.garrevio.whitelabel.models.business.BusinessProfile;
import com.garrevio.whitelabel.models.business.Store;
import com.garrevio.whitelabel.models.user.StoreCache;
import com.garrevio.whitelabel.models.user.StoreUserLocationData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Picks the store to offer for the user's location: the nearest store open for delivery to it,
 * else the nearest open for collection; with menu groups and a filled basket, the nearest open
 * store of the basket's menu group comes first.
 */
public class UCUserPickBestStore extends UseCase<Void, UCUserPickBestStore.Outcome> {
    private final StoreCache storeCache;
    private final StoreHelper storeHelper;
    private final Basket basket;
    private final BusinessProfile businessProfile;

    public UCUserPickBestStore(StoreCache storeCache, StoreHelper storeHelper, Basket basket, BusinessProfile businessProfile) {
        this.storeCache = storeCache;
        this.storeHelper = storeHelper;
        this.basket = basket;
        this.businessProfile = businessProfile;
    }

    @Override
    protected Outcome execute(Void request) {
        List<Store> located = new ArrayList<>();
        for (Store store : storeCache.getStores()) {
            // Stores without location data are skipped. While no store has location data, every
            // Outcome field stays null or false.
            if (store.getStoreUserLocationData() != null) located.add(store);
        }
        // List.sort is stable, so stores at equal distances keep StoreCache's order and the
        // earlier one wins each first-found slot.
        located.sort(Comparator.comparingDouble(s -> s.getStoreUserLocationData().distance));

        Outcome outcome = new Outcome();
        Store nearestDelivery = null;
        Store nearestCollection = null;
        boolean basketFilled = basket.basketItemsArray != null && basket.basketItemsArray.length > 0;
        for (Store store : located) {
            // Coverage counts any store that delivers and can reach the location, whether it is
            // open or not.
            outcome.postcodeCoveredByDelivery |= store.hasDeliveries && store.getStoreUserLocationData().canDeliver;
            boolean delivers = isOpen(store, true);
            boolean open = delivers || isOpen(store, false);
            if (delivers && nearestDelivery == null) nearestDelivery = store;
            if (open && !delivers && nearestCollection == null) nearestCollection = store;
            if (open && outcome.menuGroupCompatibleStore == null && basket.menuGroupId == store.menuGroupId) {
                outcome.menuGroupCompatibleStore = store;
            }
        }
        // Delivery beats distance. With A at 1 mi open only for collection and B at 2 mi open for
        // delivery, the best open store is B.
        outcome.bestOpenStore = nearestDelivery != null ? nearestDelivery : nearestCollection;
        // Without menu groups, or with an empty basket, the menu-group pick is replaced by the
        // best open store, so bestMatchStore equals bestOpenStore.
        if (!businessProfile.useMenuGroups || !basketFilled) {
            outcome.menuGroupCompatibleStore = outcome.bestOpenStore;
        }
        outcome.bestMatchStore = outcome.menuGroupCompatibleStore != null ? outcome.menuGroupCompatibleStore : outcome.bestOpenStore;
        if (outcome.bestMatchStore != null) {
            // Both candidates were picked only when open, so COLLECTION here means the store is
            // open only for collection.
            outcome.bestMatchStoreOrderMethod = isOpen(outcome.bestMatchStore, true) ? OrderMethod.DELIVERY : OrderMethod.COLLECTION;
        }
        return outcome;
    }

    /** A completion time is left for the method, or a slot where the store works in slots. */
    private boolean isOpen(Store store, boolean forDelivery) {
        StoreUserLocationData sid = store.getStoreUserLocationData();
        // Slot stores are judged by the earliest slot times in the location data. Other stores are
        // judged by StoreHelper's earliest completion under the business's time model. Null means
        // none left.
        if (store.useTimeTableSlots) {
            return (forDelivery ? sid.earliestSlotDeliveryTime : sid.earliestSlotCollectionTime) != null;
        }
        return storeHelper.computeEarliestOrderCompletion(store, forDelivery, businessProfile.orderTimeModel) != null;
    }

    public static class Outcome {
        @Nullable public Store bestMatchStore;
        @Nullable public OrderMethod bestMatchStoreOrderMethod;
        public boolean postcodeCoveredByDelivery;
        /**
         * With menu groups and a filled basket, this can be null while bestOpenStore is set, when
         * no open store shares the basket's menu group.
         */
        @Nullable public Store menuGroupCompatibleStore;
        @Nullable public Store bestOpenStore;
    }
}
