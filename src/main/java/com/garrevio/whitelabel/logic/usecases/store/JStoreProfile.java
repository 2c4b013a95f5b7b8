/*
 * Mirrors one store in the business profile's JSON, with nested types for the delivery agent, the
 * weekly timetables and holiday ranges. When UCGetBusinessProfile builds the store list, Store
 * copies each of these fields into its own final fields.
 */
package com.garrevio.whitelabel.logic.usecases.store;

import com.garrevio.whitelabel.models.business.StoreSubscription;

/** A store as the business profile sends it. */
public class JStoreProfile {
    public int storeId;
    public String name;
    public String postCode;
    public double latitude;
    public double longitude;
    public int menuGroupId;
    public String logo;
    public String contactPhoneNumber;
    public boolean hasDeliveries;
    public boolean hasCollections;
    public boolean hasOrderToTable;
    public boolean hasRoomOrdering;
    public boolean hideOrderToTable;
    public boolean hideTableOrderToRoom;
    public boolean hideTableOrderToCustomPlace;
    /**
     * Custom-place ordering counts as on only when this is true and customPlaceSingular is
     * non-empty.
     */
    public boolean customPlaceOrdersEnabled;
    public String customPlaceSingular;
    public JStoreBookingWidgets[] bookingWidgets;
    public DeliveryRedirect deliveryRedirect;
    public String deliveryText;
    /**
     * When true, openness is judged from the earliest slot times in the location data instead of
     * from computed completion times.
     */
    public boolean useTimeTableSlots;
    public boolean orderPause;
    public int leadTimeDeliveryMinutes;
    public int leadTimeCollectionMinutes;
    public Timetable timetable;
    public Holiday[] holidays;
    /**
     * Their delivery and collection flags and their weekdays decide what
     * Store.getSubscriptionWeekdays reports.
     */
    public StoreSubscription[] subscriptions;

    /** A delivery agent that takes the store's deliveries. */
    public static class DeliveryRedirect {
        public String name;
        public String url;
    }

    public static class Timetable {
        public Period[] delivery;
        public Period[] collection;
    }

    /** Open from open to close ("HH:mm") on the given ISO weekdays. */
    public static class Period {
        public int[] days;
        public String open;
        public String close;
    }

    /** Inclusive dates, "yyyy-MM-dd". */
    public static class Holiday {
        public String from;
        public String to;
        public String message;
    }
}
