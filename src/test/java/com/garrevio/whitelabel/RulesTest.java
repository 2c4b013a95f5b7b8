/*
 * Checks the StoreHelper ordering rules, the basket's subscription-weekday check and the Util and
 * PriceFormatter labels against store data loaded from the local server. A test edits store
 * profiles first. Then load starts the server, chains the profile, location and basket requests,
 * and takes stores 1 and 2 from the cache. The at helper pins Joda's clock, so rules that read the
 * current time see the same instant the test passes in.
 */
package com.garrevio.whitelabel;

import static com.garrevio.whitelabel.models.business.OrderTimeModel.TIMETABLE_HOURS_ONLY;
import static com.garrevio.whitelabel.models.business.OrderTimeModel.TIMETABLE_HOURS_ONLY_ASAP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garrevio.whitelabel.di.AppComponent;
import com.garrevio.whitelabel.di.DI;
import com.garrevio.whitelabel.fragments.StoreHelper;
import com.garrevio.whitelabel.logic.usecases.user.UCUserSetLocation;
import com.garrevio.whitelabel.models.OrderMethod;
import com.garrevio.whitelabel.models.business.Store;
import com.garrevio.whitelabel.models.business.SubscriptionDay;
import com.garrevio.whitelabel.util.PriceFormatter;
import com.garrevio.whitelabel.util.Util;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.concurrent.atomic.AtomicBoolean;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Test;

/** The store rules on stores the app builds from the profile the stub serves, located at a postcode. */
public class RulesTest extends AppTestBase {
    private AppComponent app;
    private StoreHelper rules;
    private Store camden;
    private Store shoreditch;

    /**
     * Must come after any store(...) edits, since the server it starts serves the edited profiles.
     */
    private void load(String postcode) throws Exception {
        startServer();
        app = DI.getAppComponent();
        rules = app.storeHelper.get();
        AtomicBoolean done = new AtomicBoolean();
        // Each request starts inside the previous one's result callback, so the location is set
        // only after the profile arrives and the basket is fetched only after that; done is set by
        // the basket callback alone.
        app.ucGetBusinessProfile.get().requestAsync(null).subscribe(p -> app.ucUserSetLocation.get()
                .requestAsync(UCUserSetLocation.createRequest(postcode, true))
                .subscribe(located -> app.ucBasketGet.get().requestAsync(null)
                        .subscribe(b -> done.set(true), true, () -> {}), true, () -> {}), true, () -> {});
        await(done::get);
        camden = app.storeCache.get().getStore(1);
        shoreditch = app.storeCache.get().getStore(2);
    }

    private static DateTime at(int day, int hour, int minute) {
        DateTime time = new DateTime(2026, 12, day, hour, minute);
        DateTimeUtils.setCurrentMillisFixed(time.getMillis());
        return time;
    }

    @Test
    public void openNowLaterTodayOrClosed() throws Exception {
        // The agent delivery checks below rely on this redirect, which must be in place before
        // load.
        store(0).add("deliveryRedirect", JsonParser.parseString("{name: 'Agent', url: 'https://agent.example/'}"));
        load("NW1 8AB");
        DateTime noon = at(16, 12, 0);
        assertTrue(rules.acceptsOrders(camden, OrderMethod.DELIVERY_BY_AGENT, noon));
        // At 12:00 Camden is open, so ASAP gives now plus 45 minutes, which is 12:45.
        assertEquals(noon.plusMinutes(45), rules.computeEarliestOrderCompletion(camden, true, TIMETABLE_HOURS_ONLY_ASAP));
        assertNull(rules.computeEarliestOrderCompletion(shoreditch, true, TIMETABLE_HOURS_ONLY));
        assertFalse(rules.acceptsOrders(shoreditch, OrderMethod.DELIVERY_BY_AGENT, noon));

        // At 09:00 Camden does not yet take collection but will take agent delivery later the same
        // day, while Shoreditch already takes collection.
        DateTime morning = at(16, 9, 0);
        assertFalse(rules.acceptsOrders(camden, OrderMethod.COLLECTION, morning));
        assertTrue(rules.willAcceptOrdersToday(camden, OrderMethod.DELIVERY_BY_AGENT, morning));
        assertTrue(rules.acceptsOrders(shoreditch, OrderMethod.COLLECTION, morning));
        // There is no ASAP time before opening, but a scheduled one exists: 09:00 plus 2 hours
        // gives 11:00.
        assertNull(rules.computeEarliestOrderCompletion(camden, false, TIMETABLE_HOURS_ONLY_ASAP));
        assertEquals(morning.plusHours(2), rules.computeEarliestOrderCompletion(camden, false, TIMETABLE_HOURS_ONLY));

        DateTime night = at(16, 23, 0);
        assertFalse(rules.isOpenFor(camden, false, night));
        assertFalse(rules.willAcceptOrdersToday(camden, OrderMethod.COLLECTION, night));
        // At 23:00 nothing more is possible that day, so the scheduled completion rolls over to
        // 11:00 the next day.
        assertEquals(new DateTime(2026, 12, 17, 11, 0), rules.computeEarliestOrderCompletion(camden, false, TIMETABLE_HOURS_ONLY));
    }

    @Test
    public void aStoreOnHolidayTakesPreOrdersForAfterIt() throws Exception {
        // The clock is fixed before load because isOnHoliday and getAnyHolidayMessage take no time
        // argument and read the current one.
        DateTime christmasEve = at(24, 12, 0);
        load("NW1 8AB");
        assertTrue(rules.isOnHoliday(camden));
        assertFalse(rules.isOnHoliday(shoreditch));
        assertEquals("Closed for Christmas", rules.getAnyHolidayMessage(app.storeCache.get().getStores()));
        assertFalse(rules.acceptsOrders(camden, OrderMethod.DELIVERY, christmasEve));
        assertNull(rules.computeEarliestOrderCompletion(camden, true, TIMETABLE_HOURS_ONLY_ASAP));
        // The scheduled timetable still yields a pre-order at 11:00 three days later, after the
        // holiday.
        assertEquals(new DateTime(2026, 12, 27, 11, 0), rules.computeEarliestOrderCompletion(camden, true, TIMETABLE_HOURS_ONLY));
    }

    @Test
    public void subscriptionWeekdaysTheStoreDoesNotServe() throws Exception {
        // ISO weekdays 1 and 2, printed below as Mon, Tue, for delivery only; given to the first
        // and third profiles.
        JsonElement subscriptions = JsonParser.parseString("[{cycleType: 'WEEKDAYS', weekdays: [1, 2], delivery: true, collection: false}]");
        store(0).add("subscriptions", subscriptions);
        store(2).add("subscriptions", subscriptions);
        load("NW1 8AB");
        // Clapham's subscription can't deliver to NW1 8AB: out of its range
        assertFalse(rules.hasOrderTypeForSubscription(app.storeCache.get().getStore(3), true));
        // the basket's subscription item is for Monday and Wednesday
        assertEquals("Wed", SubscriptionDay.getDaysLabels(app.basket.get().incompatibleSubscriptionWeekdays(1, true)));
        // The basket item wants Monday and Wednesday. For delivery, store 1 covers Monday, leaving
        // Wed. For collection it covers no day, so both days remain.
        assertEquals("Mon, Wed", SubscriptionDay.getDaysLabels(app.basket.get().incompatibleSubscriptionWeekdays(1, false)));
        assertTrue(rules.hasOrderTypeForSubscription(camden, true));
        assertFalse(rules.hasOrderTypeForSubscription(camden, false));
        assertEquals("every Mon, Tue", rules.getSubscriptionSummary(camden, app.application.getResources(), true));
    }

    @Test
    public void slotLabelsRoundingAndPrices() throws Exception {
        load("NW1 8AB");
        // The slot arrives as two timestamps joined by " - ", each parseable by DateTime's string
        // constructor.
        String[] slot = app.storeCache.get().getStore(3).getStoreUserLocationData().earliestSlotCollectionTime.split(" - ");
        assertEquals("12:30 - 13:00", Util.getTimeSlotsLabel(null, new DateTime(slot[0]), new DateTime(slot[1])));
        assertEquals("12:30 PM - 1:00 PM", Util.getTimeSlotsLabel("h:mm a", new DateTime(slot[0]), new DateTime(slot[1])));
        DateTime today = new DateTime(2026, 12, 16, 12, 41, 10);
        // roundDate rounds up to a multiple of 5 minutes with no seconds: 12:41:10 becomes 12:45,
        // an exact 12:45 stays, and 12:45:30 becomes 12:50.
        assertEquals(today.withTime(12, 45, 0, 0), Util.roundDate(today, 5));
        assertEquals(today.withTime(12, 45, 0, 0), Util.roundDate(today.withTime(12, 45, 0, 0), 5));
        assertEquals(today.withTime(12, 50, 0, 0), Util.roundDate(today.withTime(12, 45, 30, 0), 5));
        Application context = app.application;
        assertEquals("ASAP (12:45)", Util.formatDateWithoutDay(context, today.withTime(12, 45, 0, 0), TIMETABLE_HOURS_ONLY_ASAP, false));
        // Another day replaces the ASAP form: the next day reads Tomorrow, and a later day shows
        // the day and short month. A final true leaves out the time.
        assertEquals("Tomorrow 11:00", Util.formatDateWithoutDay(context, new DateTime(2026, 12, 17, 11, 0), TIMETABLE_HOURS_ONLY, false));
        assertEquals("27 Dec 11:00", Util.formatDateWithoutDay(context, new DateTime(2026, 12, 27, 11, 0), TIMETABLE_HOURS_ONLY, false));
        assertEquals("27 Dec", Util.formatDateWithoutDay(context, new DateTime(2026, 12, 27, 11, 0), TIMETABLE_HOURS_ONLY, true));
        // Camden's prices use the pound sign and two decimals: 2.5 shows as £2.50.
        assertEquals("£2.50", PriceFormatter.format(2.5, false, camden));
    }
}
