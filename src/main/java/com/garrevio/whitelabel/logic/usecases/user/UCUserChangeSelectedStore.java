/*
 * Posts the chosen store, order method and subscription cycle to the server. Only when the
 * answer's success field is true does it record the store as selected in StoreCache and the
 * delivery choice in the Basket. A missing or false success leaves both untouched and emits false.
 * An HTTP failure throws instead.
 */
package com.garrevio.whitelabel.logic.usecases.user;

import com.garrevio.whitelabel.logic.usecases.OrderingApi;
import com.garrevio.whitelabel.logic.usecases.UseCase;
import com.garrevio.whitelabel.models.basket.Basket;
import com.garrevio.whitelabel.models.business.StoreSubscription;
import com.garrevio.whitelabel.models.user.StoreCache;
import com.google.gson.JsonObject;

/** Makes a store the user's store on the server; emits whether the server took it. */
public class UCUserChangeSelectedStore extends UseCase<UCUserChangeSelectedStore.RequestWrapper, Boolean> {
    private final OrderingApi api;
    private final StoreCache storeCache;
    private final Basket basket;

    public UCUserChangeSelectedStore(OrderingApi api, StoreCache storeCache, Basket basket) {
        this.api = api;
        this.storeCache = storeCache;
        this.basket = basket;
    }

    public static RequestWrapper createRequest(int storeId, boolean isForDelivery, StoreSubscription.CycleType cycle) {
        RequestWrapper request = new RequestWrapper();
        request.storeId = storeId;
        request.forDelivery = isForDelivery;
        request.cycle = cycle;
        return request;
    }

    /**
     * Table service is sent as collection, with no cycle and the tableService flag set.
     */
    public static RequestWrapper createRequestForTableService(int storeId) {
        RequestWrapper request = createRequest(storeId, false, null);
        request.tableService = true;
        return request;
    }

    @Override
    protected Boolean execute(RequestWrapper request) throws Exception {
        JsonObject response = body(api.changeSelectedStore(request));
        boolean success = response.has("success") && response.get("success").getAsBoolean();
        if (success) {
            storeCache.setSelectedStoreId(request.storeId);
            // Local state changes only after the server has accepted, so the app and the server
            // agree on the selected store.
            basket.deliveryInformation.isForDelivery = request.forDelivery;
        }
        return success;
    }

    public static class RequestWrapper {
        int storeId;
        boolean forDelivery;
        /**
         * Null when no subscription is involved, as for table service.
         */
        StoreSubscription.CycleType cycle;
        boolean tableService;
    }
}
