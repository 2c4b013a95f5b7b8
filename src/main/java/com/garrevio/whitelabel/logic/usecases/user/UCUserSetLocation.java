/*
 * Posts a postcode or coordinates, whichever factory built the request. On success it copies the
 * server's resolved coordinates into UserDetailsCache and hands the per-store location data to
 * StoreCache, which UCUserPickBestStore later reads. A failed HTTP call throws. A success of false
 * returns false and touches no cache.
 */
package com.garrevio.whitelabel.logic.usecases.user;

import com.garrevio.whitelabel.logic.usecases.OrderingApi;
import com.garrevio.whitelabel.logic.usecases.UseCase;
import com.garrevio.whitelabel.models.user.StoreCache;
import com.garrevio.whitelabel.models.user.StoreUserLocationData;
import com.garrevio.whitelabel.models.user.UserDetailsCache;

/**
 * Tells the server where the user is, by postcode or coordinates. Emits false when the server
 * can't place it; otherwise every store gets its data for that location.
 */
public class UCUserSetLocation extends UseCase<UCUserSetLocation.Request, Boolean> {
    private final OrderingApi api;
    private final StoreCache storeCache;
    private final UserDetailsCache userDetailsCache;

    public UCUserSetLocation(OrderingApi api, StoreCache storeCache, UserDetailsCache userDetailsCache) {
        this.api = api;
        this.storeCache = storeCache;
        this.userDetailsCache = userDetailsCache;
    }

    /** keepForSearching: the postcode becomes the one the find-store page searches with. */
    public static Request createRequest(String postcode, Boolean keepForSearching) {
        Request request = new Request();
        request.postcode = postcode;
        request.keepForSearching = keepForSearching;
        return request;
    }

    /**
     * Longitude comes first in this signature, the reverse of the order in which the fields are
     * declared.
     */
    public static Request createRequest(double longitude, double latitude) {
        Request request = new Request();
        request.longitude = longitude;
        request.latitude = latitude;
        return request;
    }

    @Override
    protected Boolean execute(Request request) throws Exception {
        Response response = body(api.setLocation(request));
        if (!response.success) return false;
        userDetailsCache.latitude = response.latitude;
        userDetailsCache.longitude = response.longitude;
        // The postcode is kept for searching only when the caller passed TRUE. Null, as the
        // coordinates factory leaves it, counts as no.
        if (response.postcode != null && Boolean.TRUE.equals(request.keepForSearching)) {
            userDetailsCache.postcodeForSearching = response.postcode;
        }
        // A missing stores array becomes an empty one, so StoreCache always receives an array.
        storeCache.setStoresUserLocationData(response.stores != null ? response.stores : new StoreUserLocationData[0]);
        return true;
    }

    public static class Request {
        String postcode;
        Double latitude;
        Double longitude;
        /**
         * Marked transient so it stays out of the serialised body and only steers the local
         * postcode update.
         */
        transient Boolean keepForSearching;
    }

    public static class Response {
        boolean success;
        String postcode;
        Double latitude;
        Double longitude;
        StoreUserLocationData[] stores;
    }
}
