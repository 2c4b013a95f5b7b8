/*
 * Holds one store as the app uses it. The profile's fields are copied into finals at construction.
 * The user-location data is the only mutable state and stays null until set. The currency symbol
 * and order window come from the caller, and the business's symbol is used when null is passed.
 * Its helpers derive custom-place availability, the subscription weekdays served for each order
 * method, and a distance label.
 */
package com.garrevio.whitelabel.models.business;

import androidx.annotation.Nullable;

import com.garrevio.whitelabel.Constants;
import com.garrevio.whitelabel.logic.usecases.store.JStoreBookingWidgets;
import com.garrevio.whitelabel.logic.usecases.store.JStoreProfile;
import com.garrevio.whitelabel.models.user.StoreUserLocationData;

import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class Store {
    public final int storeId;
    public final String name;
    public final String postCode;
    public final double latitude;
    public final double longitude;
    public final int menuGroupId;
    public final String logo;
    public final String contactPhoneNumber;
    public final boolean hasDeliveries;
    public final boolean hasCollections;
    public final boolean hasOrderToTable;
    public final boolean hasRoomOrdering;
    public final boolean hideOrderToTable;
    public final boolean hideTableOrderToRoom;
    public final boolean hideTableOrderToCustomPlace;
    public final String customPlaceSingular;
    /**
     * Arrays and nested objects are shared with the JStoreProfile, not copied.
     */
    public final JStoreBookingWidgets[] bookingWidgets;
    public final JStoreProfile.DeliveryRedirect deliveryRedirect;
    public final String deliveryText;
    public final boolean useTimeTableSlots;
    public final boolean orderPause;
    public final int leadTimeDeliveryMinutes;
    public final int leadTimeCollectionMinutes;
    public final JStoreProfile.Timetable timetable;
    public final JStoreProfile.Holiday[] holidays;
    public final StoreSubscription[] subscriptions;
    public final String currencySymbol;
    /** How far ahead, in minutes, an order may be placed; 0 means no limit. */
    public final int orderRequestTimeMinutesWindow;
    /**
     * Read only through hasCustomPlaceOrdersEnabled, which also requires a non-empty
     * customPlaceSingular.
     */
    private final boolean customPlaceOrdersEnabled;
    /**
     * While this is null, UCUserPickBestStore skips the store and getDistanceLabel returns null.
     */
    @Nullable private StoreUserLocationData storeUserLocationData;

    public Store(BusinessProfile businessProfile, JStoreProfile profile, OrderTimeModel orderTimeModel, Constants constants,
                 @Nullable StoreUserLocationData storeUserLocationData, @Nullable String currencySymbol,
                 int orderRequestTimeMinutesWindow) {
        storeId = profile.storeId;
        name = profile.name;
        postCode = profile.postCode;
        latitude = profile.latitude;
        longitude = profile.longitude;
        menuGroupId = profile.menuGroupId;
        logo = profile.logo;
        contactPhoneNumber = profile.contactPhoneNumber;
        hasDeliveries = profile.hasDeliveries;
        hasCollections = profile.hasCollections;
        hasOrderToTable = profile.hasOrderToTable;
        hasRoomOrdering = profile.hasRoomOrdering;
        hideOrderToTable = profile.hideOrderToTable;
        hideTableOrderToRoom = profile.hideTableOrderToRoom;
        hideTableOrderToCustomPlace = profile.hideTableOrderToCustomPlace;
        customPlaceOrdersEnabled = profile.customPlaceOrdersEnabled;
        customPlaceSingular = profile.customPlaceSingular;
        bookingWidgets = profile.bookingWidgets;
        deliveryRedirect = profile.deliveryRedirect;
        deliveryText = profile.deliveryText;
        useTimeTableSlots = profile.useTimeTableSlots;
        orderPause = profile.orderPause;
        leadTimeDeliveryMinutes = profile.leadTimeDeliveryMinutes;
        leadTimeCollectionMinutes = profile.leadTimeCollectionMinutes;
        timetable = profile.timetable;
        holidays = profile.holidays;
        subscriptions = profile.subscriptions;
        // For example, passing null with a business symbol of "£" gives "£". The symbol is fixed
        // when the store is built, so later profile loads don't reach it.
        this.currencySymbol = currencySymbol != null ? currencySymbol : businessProfile.currencySymbol;
        this.orderRequestTimeMinutesWindow = orderRequestTimeMinutesWindow;
        this.storeUserLocationData = storeUserLocationData;
    }

    @Nullable
    public StoreUserLocationData getStoreUserLocationData() {
        return storeUserLocationData;
    }

    /**
     * The only setter, so new location data reaches an existing Store without rebuilding it.
     */
    public void setStoreUserLocationData(@Nullable StoreUserLocationData storeUserLocationData) {
        this.storeUserLocationData = storeUserLocationData;
    }

    public boolean hasCustomPlaceOrdersEnabled() {
        // For example, the flag enabled with an empty or null label counts as off.
        return customPlaceOrdersEnabled && customPlaceSingular != null && !customPlaceSingular.isEmpty();
    }

    /** The ISO weekdays the store's subscriptions serve for the method. */
    public Set<Integer> getSubscriptionWeekdays(boolean forDelivery) {
        // A TreeSet sorts the days and merges duplicates. For example, delivery subscriptions on
        // {1,3} and {3,5} give [1,3,5].
        Set<Integer> days = new TreeSet<>();
        if (subscriptions != null) {
            for (StoreSubscription s : subscriptions) {
                // A subscription counts only for the method whose flag is set, and only when it
                // has weekdays.
                if ((forDelivery ? s.delivery : s.collection) && s.weekdays != null) {
                    for (int day : s.weekdays) days.add(day);
                }
            }
        }
        return days;
    }

    /** The distance from the user, e.g. "1.2 mi"; null while the user's location is unknown. */
    @Nullable
    public String getDistanceLabel(boolean inKilometres) {
        if (storeUserLocationData == null) return null;
        // The distance is treated as miles, and kilometres multiply it by 1.609344. For example,
        // 2.0 becomes "3.2 km".
        double miles = storeUserLocationData.distance;
        // Locale.UK keeps a dot as the decimal mark on every device, and %.1f gives one decimal,
        // e.g. 1.24 gives "1.2 mi".
        return inKilometres ? String.format(Locale.UK, "%.1f km", miles * 1.609344)
                : String.format(Locale.UK, "%.1f mi", miles);
    }
}
