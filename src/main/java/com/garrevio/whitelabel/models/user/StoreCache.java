/*
 * Holds the store list, the selected store's id and the chosen order method. Lookups scan the list
 * by storeId, so getSelectedStore is null when no listed store has the selected id. Server
 * location data is stored on the Store objects themselves.
 */
package com.garrevio.whitelabel.models.user;

import androidx.annotation.Nullable;

import com.garrevio.whitelabel.models.OrderMethod;
import com.garrevio.whitelabel.models.business.Store;

import java.util.ArrayList;
import java.util.List;

/** The business's stores, the store the user selected and the order method chosen. */
public class StoreCache {
    private List<Store> stores = new ArrayList<>();
    private int selectedStoreId;
    public OrderMethod orderMethod;

    public List<Store> getStores() {
        return stores;
    }

    public void setStores(List<Store> stores) {
        this.stores = stores;
    }

    @Nullable
    public Store getStore(int storeId) {
        for (Store store : stores) {
            if (store.storeId == storeId) return store;
        }
        return null;
    }

    @Nullable
    public Store getSelectedStore() {
        // Resolved by id on each call, so after setStores the same id finds the matching store in
        // the new list.
        return getStore(selectedStoreId);
    }

    public void setSelectedStoreId(int storeId) {
        selectedStoreId = storeId;
    }

    public boolean hasStoresUserLocationData() {
        for (Store store : stores) {
            if (store.getStoreUserLocationData() != null) return true;
        }
        return false;
    }

    /** Gives each store the server's data for it; a store the answer leaves out has none. */
    public void setStoresUserLocationData(StoreUserLocationData[] data) {
        for (Store store : stores) {
            // Cleared first so that a store missing from this answer keeps nothing from the
            // previous one; if the answer repeats an id, the last entry wins.
            store.setStoreUserLocationData(null);
            for (StoreUserLocationData d : data) {
                if (d.storeId == store.storeId) store.setStoreUserLocationData(d);
            }
        }
    }
}
