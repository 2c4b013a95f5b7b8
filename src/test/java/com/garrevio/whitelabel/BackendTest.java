package com.garrevio.whitelabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrevio.whitelabel.di.AppComponent;
import com.garrevio.whitelabel.di.DI;
import com.garrevio.whitelabel.logic.usecases.UCComingSoonSubmission;
import com.garrevio.whitelabel.logic.usecases.UseCase;
import com.garrevio.whitelabel.logic.usecases.user.UCUserChangeSelectedStore;
import com.garrevio.whitelabel.logic.usecases.user.UCUserPickBestStore;
import com.garrevio.whitelabel.logic.usecases.user.UCUserSetLocation;
import com.garrevio.whitelabel.models.OrderMethod;
import com.garrevio.whitelabel.models.user.StoreUserLocationData;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The use cases against the stub server, as the screens call them. */
public class BackendTest extends AppTestBase {
    private static final Object FAILED = new Object();
    private AppComponent app;

    /** Starts the stub and loads the business profile, as StartActivity does. */
    private void startAndLoadProfile() throws Exception {
        startServer();
        app = DI.getAppComponent();
        run(app.ucGetBusinessProfile.get().requestAsync(null));
    }

    @SuppressWarnings("unchecked")
    private <T> T run(UseCase.AsyncRequest<T> request) {
        AtomicReference<Object> result = new AtomicReference<>();
        request.subscribe(result::set, true, () -> result.set(FAILED));
        await(() -> result.get() != null);
        return (T) result.get();
    }

    @Test
    public void postcodeSearchLocatesTheStoresAndPicksTheNearestOpenStoreThatDelivers() throws Exception {
        startAndLoadProfile();
        assertEquals(Boolean.TRUE, run(app.ucUserSetLocation.get().requestAsync(UCUserSetLocation.createRequest("e1 6an", true))));
        assertEquals("E1 6AN", app.userDetailsCache.get().postcodeForSearching);
        assertEquals(51.5246, app.userDetailsCache.get().latitude, 1e-6);
        StoreUserLocationData shoreditch = app.storeCache.get().getStore(2).getStoreUserLocationData();
        StoreUserLocationData camden = app.storeCache.get().getStore(1).getStoreUserLocationData();
        assertEquals(0, shoreditch.distance, 1e-6);
        assertFalse(shoreditch.canDeliver);
        assertTrue(camden.canDeliver);

        UCUserPickBestStore.Outcome outcome = run(app.ucUserPickBestStore.get().requestAsync(null));
        assertEquals("Camden", outcome.bestMatchStore.name);
        assertEquals(OrderMethod.DELIVERY, outcome.bestMatchStoreOrderMethod);
        assertTrue(outcome.postcodeCoveredByDelivery);
    }

    @Test
    public void anUnknownPostcodeGivesFalse() throws Exception {
        startAndLoadProfile();
        assertEquals(Boolean.FALSE, run(app.ucUserSetLocation.get().requestAsync(UCUserSetLocation.createRequest("ZZ9 9ZZ", true))));
        assertFalse(app.storeCache.get().hasStoresUserLocationData());
        assertNull(app.userDetailsCache.get().postcodeForSearching);
    }

    @Test
    public void storeChangeThenBasketClear() throws Exception {
        startAndLoadProfile();
        run(app.ucBasketGet.get().requestAsync(null));
        assertEquals(1, app.basket.get().basketItemsArray.length);
        assertEquals(Boolean.TRUE, run(app.ucUserChangeSelectedStore.get().requestAsync(
                UCUserChangeSelectedStore.createRequest(2, true, null))));
        assertEquals("Shoreditch", app.storeCache.get().getSelectedStore().name);
        assertTrue(app.basket.get().deliveryInformation.isForDelivery);

        run(app.ucBasketClear.get().requestAsync(null));
        assertEquals(0, app.basket.get().basketItemsArray.length);
        assertEquals(2, app.basket.get().menuGroupId);
    }

    @Test
    public void comingSoonSubmissionWithAGoodAndABadEmail() throws Exception {
        startAndLoadProfile();
        UCComingSoonSubmission.Response good = run(app.ucComingSoonSubmission.get().requestAsync(
                UCComingSoonSubmission.createRequest("ann@example.com", "BR6 0AA")));
        assertTrue(good.result.status);
        UCComingSoonSubmission.Response bad = run(app.ucComingSoonSubmission.get().requestAsync(
                UCComingSoonSubmission.createRequest("ann@example", "BR6 0AA")));
        assertFalse(bad.result.status);
        assertEquals("Please enter a valid e-mail address.", bad.result.errors.email);
    }

    @Test
    public void aFailureIsShownThenOnErrorRuns() throws Exception {
        startAndLoadProfile();
        tearDownServer();
        assertEquals(FAILED, run(app.ucBasketGet.get().requestAsync(null)));
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
    }
}
