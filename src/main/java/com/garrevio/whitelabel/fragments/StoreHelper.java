package com.garrevio.whitelabel.fragments;

import android.content.res.Resources;

import androidx.annotation.Nullable;

import com.garrevio.whitelabel.R;
import com.garrevio.whitelabel.logic.usecases.store.JStoreProfile;
import com.garrevio.whitelabel.models.OrderMethod;
import com.garrevio.whitelabel.models.business.OrderTimeModel;
import com.garrevio.whitelabel.models.business.Store;
import com.garrevio.whitelabel.models.business.StoreSubscription;
import com.garrevio.whitelabel.models.business.SubscriptionDay;
import com.garrevio.whitelabel.models.user.StoreUserLocationData;
import com.garrevio.whitelabel.util.Util;

import java.util.List;

import javax.inject.Inject;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/** The store rules: opening times per order method, lead times, holidays and subscriptions. */
public class StoreHelper {
    /** Pre-orders look this many days ahead. */
    private static final int DAYS_AHEAD = 7;

    @Inject
    public StoreHelper() {
    }

    public boolean isOnHoliday(Store store) {
        return holidayOn(store, Util.getCurrentTime().toLocalDate()) != null;
    }

    /** The message of the first store on holiday that has one. */
    @Nullable
    public String getAnyHolidayMessage(List<Store> stores) {
        LocalDate today = Util.getCurrentTime().toLocalDate();
        for (Store store : stores) {
            JStoreProfile.Holiday holiday = holidayOn(store, today);
            if (holiday != null && holiday.message != null && !holiday.message.isEmpty()) return holiday.message;
        }
        return null;
    }

    /**
     * When an order placed now can be completed at the earliest: now plus the method's lead time,
     * inside an opening period. Null when the store can't complete the method: not offered, paused,
     * delivery out of range, no period left (ASAP: today only, and only while open), or later than
     * the store's order window.
     */
    @Nullable
    public DateTime computeEarliestOrderCompletion(Store store, boolean forDelivery, OrderTimeModel orderTimeModel) {
        OrderMethod method = forDelivery ? OrderMethod.DELIVERY : OrderMethod.COLLECTION;
        StoreUserLocationData sid = store.getStoreUserLocationData();
        if (!offers(store, method) || store.orderPause || (forDelivery && (sid == null || !sid.canDeliver))) return null;
        DateTime now = Util.getCurrentTime();
        if (orderTimeModel == OrderTimeModel.TIMETABLE_HOURS_ONLY_ASAP && !acceptsOrders(store, method, now)) return null;
        DateTime ready = now.plusMinutes(forDelivery ? store.leadTimeDeliveryMinutes : store.leadTimeCollectionMinutes);
        int days = orderTimeModel == OrderTimeModel.TIMETABLE_HOURS_ONLY_ASAP ? 1 : DAYS_AHEAD;
        for (int d = 0; d < days; d++) {
            LocalDate date = now.toLocalDate().plusDays(d);
            if (holidayOn(store, date) != null) continue;
            DateTime earliest = null;
            for (JStoreProfile.Period period : periods(store, method)) {
                if (!isOnDay(period, date)) continue;
                DateTime open = date.toDateTime(LocalTime.parse(period.open));
                DateTime candidate = ready.isAfter(open) ? ready : open;
                if (candidate.isBefore(date.toDateTime(LocalTime.parse(period.close)))
                        && (earliest == null || candidate.isBefore(earliest))) {
                    earliest = candidate;
                }
            }
            if (earliest != null) {
                boolean outsideWindow = store.orderRequestTimeMinutesWindow > 0
                        && earliest.isAfter(now.plusMinutes(store.orderRequestTimeMinutesWindow));
                return outsideWindow ? null : earliest;
            }
        }
        return null;
    }

    /** Open for the method at that time. */
    public boolean acceptsOrders(Store store, OrderMethod method, DateTime time) {
        return hasPeriod(store, method, time, false);
    }

    /** Not open yet at that time, but opens later that day. */
    public boolean willAcceptOrdersToday(Store store, OrderMethod method, DateTime time) {
        return hasPeriod(store, method, time, true);
    }

    public boolean isOpenFor(Store store, boolean forDelivery, DateTime time) {
        return acceptsOrders(store, forDelivery ? OrderMethod.DELIVERY : OrderMethod.COLLECTION, time);
    }

    /** A subscription serves the method; deliveries only where the store delivers to the user. */
    public boolean hasOrderTypeForSubscription(Store store, boolean forDelivery) {
        StoreUserLocationData sid = store.getStoreUserLocationData();
        if (!(forDelivery ? store.hasDeliveries && sid != null && sid.canDeliver : store.hasCollections) || store.subscriptions == null) return false;
        for (StoreSubscription s : store.subscriptions) {
            if (forDelivery ? s.delivery : s.collection) return true;
        }
        return false;
    }

    /** The weekdays the store's subscriptions serve for the method, e.g. "every Mon, Wed". */
    public String getSubscriptionSummary(Store store, Resources res, boolean forDelivery) {
        return res.getString(R.string.subscription_summary, SubscriptionDay.getDaysLabels(store.getSubscriptionWeekdays(forDelivery)));
    }

    public boolean hasCycleType(Store store, StoreSubscription.CycleType cycleType) {
        if (store.subscriptions == null) return false;
        for (StoreSubscription s : store.subscriptions) {
            if (s.cycleType == cycleType) return true;
        }
        return false;
    }

    @Nullable
    public StoreSubscription.CycleType getAnySubscriptionCycle(Store store) {
        return store.subscriptions == null || store.subscriptions.length == 0 ? null : store.subscriptions[0].cycleType;
    }

    public boolean shouldShowViewOtherStores(List<Store> stores) {
        return stores.size() > 1;
    }

    public boolean hasOrderToTable(List<Store> stores) {
        for (Store store : stores) {
            if (store.hasOrderToTable && !store.hideOrderToTable) return true;
        }
        return false;
    }

    private boolean hasPeriod(Store store, OrderMethod method, DateTime time, boolean laterToday) {
        LocalDate date = time.toLocalDate();
        if (!offers(store, method) || store.orderPause || holidayOn(store, date) != null) return false;
        LocalTime now = time.toLocalTime();
        for (JStoreProfile.Period period : periods(store, method)) {
            if (!isOnDay(period, date)) continue;
            LocalTime open = LocalTime.parse(period.open);
            boolean match = laterToday ? now.isBefore(open)
                    : !now.isBefore(open) && now.isBefore(LocalTime.parse(period.close));
            if (match) return true;
        }
        return false;
    }

    /** Whether the store offers the method: delivery, delivery by its agent, or else collection. */
    private static boolean offers(Store store, OrderMethod method) {
        switch (method) {
            case DELIVERY:
                return store.hasDeliveries;
            case DELIVERY_BY_AGENT:
                return store.deliveryRedirect != null && store.deliveryRedirect.url != null;
            default:
                return store.hasCollections;
        }
    }

    /** Deliveries (by the store or its agent) keep the delivery hours; every other method the collection hours. */
    private static JStoreProfile.Period[] periods(Store store, OrderMethod method) {
        JStoreProfile.Period[] periods = null;
        if (store.timetable != null) {
            boolean delivery = method == OrderMethod.DELIVERY || method == OrderMethod.DELIVERY_BY_AGENT;
            periods = delivery ? store.timetable.delivery : store.timetable.collection;
        }
        return periods != null ? periods : new JStoreProfile.Period[0];
    }

    private static boolean isOnDay(JStoreProfile.Period period, LocalDate date) {
        if (period.days == null) return false;
        for (int day : period.days) {
            if (day == date.getDayOfWeek()) return true;
        }
        return false;
    }

    @Nullable
    private static JStoreProfile.Holiday holidayOn(Store store, LocalDate date) {
        if (store.holidays == null) return null;
        for (JStoreProfile.Holiday holiday : store.holidays) {
            if (!date.isBefore(LocalDate.parse(holiday.from)) && !date.isAfter(LocalDate.parse(holiday.to))) {
                return holiday;
            }
        }
        return null;
    }
}
