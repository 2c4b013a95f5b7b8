/*
 * Tests StartActivity's find-store page against the stub server. It covers postcode and
 * device-location searches, the availability texts they produce and each way on to MainActivity.
 * It also covers the dialogs for subscription clashes, delivery agents, uncovered postcodes and
 * menu groups. Each test edits the stub data before openFindStore, because startServer hands the
 * server the data as it stands then. A test may also move the fixed clock.
 */
package com.garrevio.whitelabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garrevio.whitelabel.activities.MainActivity;
import com.garrevio.whitelabel.activities.startactivity.PostcodeSearchFragment;
import com.garrevio.whitelabel.activities.startactivity.StartActivity;
import com.garrevio.whitelabel.di.DI;
import com.garrevio.whitelabel.logic.usecases.user.UCUserSetLocation;
import com.garrevio.whitelabel.models.OrderMethod;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FindStoreTest extends AppTestBase {
    /**
     * Kept so a test can drive the activity's lifecycle, as the last test does.
     */
    private ActivityController<StartActivity> controller;
    private StartActivity activity;

    /** Starts the app on the data as it is now and opens the find-store page. */
    private void openFindStore() throws Exception {
        // The server must run before the activity is built, since startServer points the app at
        // its address.
        startServer();
        controller = Robolectric.buildActivity(StartActivity.class).setup();
        activity = controller.get();
        // Waits for the first page to attach in startContainer before the pager switches to the
        // postcode page.
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.startContainer) != null);
        activity.pagerGoToPostCodeSearchFromOrderTypeList();
    }

    private void search(String postcode) {
        ((TextView) activity.findViewById(R.id.etPostcode)).setText(postcode);
        activity.findViewById(R.id.cbSearch).performClick();
        // A search counts as done when the store-description progress bar is gone; every assertion
        // after search relies on this.
        await(() -> activity.findViewById(R.id.llProgressBarStoreDescription).getVisibility() == View.GONE);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    /** Taps the row of the named store in the open store picker. */
    private void pick(String pickerTag, String storeName) {
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(pickerTag) != null);
        // The picker's root view holds the rows in its first child.
        ViewGroup rows = (ViewGroup) ((ViewGroup) activity.getSupportFragmentManager().findFragmentByTag(pickerTag).getView()).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Matched by prefix, because a row may add a distance after the store name.
            if (((TextView) rows.getChildAt(i).findViewById(R.id.tvStoreName)).getText().toString().startsWith(storeName)) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(storeName + " not listed");
    }

    private void awaitMainActivity() {
        await(() -> {
            // getNextStartedActivity consumes the intent, so each call waits for a new start; any
            // other activity fails the assert inside the loop.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) return false;
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            return true;
        });
    }

    private MaterialDialog awaitMaterialDialog() {
        // The showing check matters because a dismissed MaterialDialog stays the latest dialog
        // until another one opens.
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** The basket the user filled before (stubs/data.json's), as the menu screen leaves it in the app. */
    private void loadBasket() {
        // Both callbacks are empty; what counts is the basket the use case leaves in the app
        // component, whose items array ends the wait.
        DI.getAppComponent().ucBasketGet.get().requestAsync(null).subscribe(b -> {}, true, () -> {});
        await(() -> DI.getAppComponent().basket.get().basketItemsArray != null);
    }

    private AlertDialog orderMethodPicker() {
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("OrderMethodPickerDialog") != null);
        // The fragment wraps an AlertDialog, whose positive and negative buttons the tests press.
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("OrderMethodPickerDialog")).getDialog();
    }

    @Test
    public void postcodeSearchDescribesTheBestStore() throws Exception {
        // With store 1's table ordering off, the order-to-your-table link is expected hidden after
        // the first search.
        store(1).addProperty("hasOrderToTable", false);
        openFindStore();
        // Searching with an empty field only raises a toast, and the progress bar never shows.
        tap(R.id.cbSearch);
        assertEquals("Please enter a postcode.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.llProgressBarStoreDescription).getVisibility());
        search("ZZ9 9ZZ");
        assertEquals("We could not find that postcode.", ShadowToast.getTextOfLatestToast());

        search("NW1 8AB");
        assertEquals("Deliveries and collections", text(R.id.tvAvailabilityHeaderCentered));
        // The earliest times count from the fixed noon clock set in AppTestBase.
        assertEquals("Takeaway: Camden\nDistance: 0.0 mi\nEarliest delivery: 12:45\nEarliest collection: 12:20",
                text(R.id.tvAvailabilityBodyCentered));
        assertEquals("Place your order", text(R.id.cbProceedToMenu));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cbProceedToMenu).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvViewOtherStores).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ivStoreLogo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvOrderToYourTable).getVisibility());

        // With permission granted and a simulated location, the location arrow searches by device
        // position, and the page then describes the store nearest to it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location clapham = new Location(LocationManager.GPS_PROVIDER);
        clapham.setLatitude(51.462);
        clapham.setLongitude(-0.138);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(clapham);
        tap(R.id.ivLocationArrow);
        await(() -> text(R.id.tvAvailabilityBodyCentered).startsWith("Takeaway: Clapham"));
    }

    @Test
    public void asapModelOffersOnlyWhatIsOpenNow() throws Exception {
        // Moves the fixed clock to 07:00 on the same day; AppTestBase resets it after the test.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 16, 7, 0).getMillis());
        business().addProperty("orderTimeModel", "TIMETABLE_HOURS_ONLY_ASAP");
        // Store 2 is paused and on holiday today, and the page is expected to show the holiday
        // message when nothing can be offered.
        store(2).addProperty("orderPause", true);
        store(2).add("holidays", JsonParser.parseString("[{from: '2026-12-16', to: '2026-12-16', message: 'Clapham is closed today'}]"));
        openFindStore();
        search("NW1 8AB");
        assertEquals("Nothing available, sorry", text(R.id.tvAvailabilityHeaderCentered));
        assertEquals("Clapham is closed today", text(R.id.tvAvailabilityBodyCentered));

        // At 10:30 a second search, with no restart, finds only collections at Shoreditch. The
        // ASAP (10:45) form matches the same-day ASAP case of Util.formatDateWithoutDay.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 16, 10, 30).getMillis());
        search("NW1 8AB");
        assertEquals("Collections only", text(R.id.tvAvailabilityHeaderCentered));
        assertEquals("Takeaway: Shoreditch\nDistance: 2.9 mi\nEarliest collection: ASAP (10:45)", text(R.id.tvAvailabilityBodyCentered));
    }

    @Test
    public void placeYourOrderOpensTheMenu() throws Exception {
        openFindStore();
        search("NW1 8AB");
        tap(R.id.cbProceedToMenu);
        awaitMainActivity();
        // The proceed button selects the store the page described, here Camden.
        assertEquals("Camden", DI.getAppComponent().storeCache.get().getSelectedStore().name);
    }

    @Test
    public void subscriptionWeekdayConflictAsksBeforeChangingMethod() throws Exception {
        // With the subscription model and separate option buttons, the page shows delivery and
        // collection buttons instead of the proceed button, which is asserted gone.
        business().addProperty("orderTimeModel", "SUBSCRIPTION");
        business().addProperty("startScreenAppContinueButton", "separate_options");
        // ISO weekdays 1 and 3 read Mon, Wed, as LABELS[0] and LABELS[2] in
        // SubscriptionDay.getDaysLabels.
        store(0).add("subscriptions", JsonParser.parseString(
                "[{cycleType: WEEKDAYS, weekdays: [1, 3], delivery: true, collection: false}]"));
        openFindStore();
        // Loaded before the search, so the basket's subscription items are known when the methods
        // are checked.
        loadBasket();
        search("NW1 8AB");
        assertEquals("Deliveries only", text(R.id.tvAvailabilityHeaderCentered));
        assertTrue(text(R.id.tvAvailabilityBodyCentered).contains("Delivery: every Mon, Wed"));
        assertEquals(View.GONE, activity.findViewById(R.id.cbProceedToMenu).getVisibility());
        tap(R.id.btnDelivery);
        awaitMainActivity();
        // The subscription serves delivery only, so collection clashes with the basket's Mon and
        // Wed items and asks first; the positive button goes on anyway.
        tap(R.id.btnCollection);
        MaterialDialog dialog = awaitMaterialDialog();
        assertEquals("Your basket has subscription items for Mon, Wed, which this choice does not serve.",
                ((TextView) dialog.getContentView()).getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        awaitMainActivity();
    }

    @Test
    public void deliveryAgentStoreOffersTheAgentOrCollection() throws Exception {
        // A delivery redirect on store 0 names an outside agent, and the proceed button then asks
        // which method to use.
        store(0).add("deliveryRedirect", JsonParser.parseString("{name: 'Rider', url: 'https://rider.example/camden'}"));
        openFindStore();
        search("NW1 8AB");
        assertTrue(text(R.id.tvAvailabilityBodyCentered).contains("Delivery by Rider"));
        tap(R.id.cbProceedToMenu);
        // Positive starts an intent whose data is the agent's URL; negative, tried next, opens the
        // menu.
        orderMethodPicker().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Peeking leaves the intent for getNextStartedActivity on the next line.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("https://rider.example/camden", shadowOf(activity).getNextStartedActivity().getDataString());

        tap(R.id.cbProceedToMenu);
        orderMethodPicker().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        awaitMainActivity();
    }

    @Test
    public void viewOtherStoresRedrawsThePickedStore() throws Exception {
        openFindStore();
        search("NW1 8AB");
        assertEquals("View other\nTakeaways", text(R.id.tvViewOtherStores));
        tap(R.id.tvViewOtherStores);
        // Picking another store here redraws the description and stays on the page.
        pick("StorePickerFragment", "Shoreditch");
        await(() -> text(R.id.tvAvailabilityBodyCentered).startsWith("Takeaway: Shoreditch"));
        assertEquals("Collections only", text(R.id.tvAvailabilityHeaderCentered));
    }

    @Test
    public void business772GoesStraightOnWithThePickedStore() throws Exception {
        // With this business id, a pick in the store picker goes straight to the menu.
        business().addProperty("businessId", 772);
        openFindStore();
        search("NW1 8AB");
        tap(R.id.tvViewOtherStores);
        pick("StorePickerFragment", "Shoreditch");
        awaitMainActivity();
    }

    @Test
    public void comingSoonTakesAnEmailForAnUncoveredPostcode() throws Exception {
        // With a coming-soon text set, a postcode that no store covers opens a dialog that takes
        // an e-mail address.
        business().addProperty("comingSoonText", "We are coming to your area soon!");
        openFindStore();
        search("BR6 0AA");
        MaterialDialog comingSoon = awaitMaterialDialog();
        assertEquals("We are coming to your area soon!", comingSoon.getContentView().getText().toString());
        comingSoon.getInputEditText().setText("not-an-email");
        comingSoon.getActionButton(DialogAction.POSITIVE).performClick();
        // Waits until another dialog, the validation error, becomes the latest.
        await(() -> ShadowDialog.getLatestDialog() != comingSoon);
        MaterialDialog error = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please enter a valid e-mail address.",
                ((TextView) error.getCustomView().findViewById(R.id.tvContent)).getText().toString());
        // Closing the error leaves the coming-soon dialog open for a second try.
        error.getActionButton(DialogAction.POSITIVE).performClick();

        comingSoon.getInputEditText().setText("ann@example.com");
        comingSoon.getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> ShadowDialog.getLatestDialog() != error);
        assertEquals("Thank you", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        // An accepted address shows Thank you and closes the coming-soon dialog.
        assertFalse(comingSoon.isShowing());
    }

    @Test
    public void basketOfAnotherMenuGroupIsClearedWithANotice() throws Exception {
        // With menu groups on, a basket from another menu group is emptied with a notice, and
        // region US gives the wording cart.
        business().addProperty("useMenuGroups", true);
        business().addProperty("region", "US");
        data.getAsJsonObject("basket").addProperty("menuGroupId", 3);
        openFindStore();
        loadBasket();
        search("NW1 8AB");
        MaterialDialog dialog = awaitMaterialDialog();
        assertEquals("This location has a different menu, so your cart has been emptied.", dialog.getContentView().getText().toString());
        assertEquals(0, DI.getAppComponent().basket.get().basketItemsArray.length);
        // The store logo is expected to be set here, whereas the first test expects the logo view
        // gone.
        assertNotNull(((ImageView) activity.findViewById(R.id.ivStoreLogo)).getDrawable());
    }

    @Test
    public void nearestLocationWarningSwitchesTheStore() throws Exception {
        // With the basket in menu group 2, the search describes Shoreditch in the non-centered
        // views and raises a dialog. Its negative button switches both the page and the store
        // cache to Camden.
        business().addProperty("useMenuGroups", true);
        data.getAsJsonObject("basket").addProperty("menuGroupId", 2);
        openFindStore();
        loadBasket();
        search("NW1 8AB");
        assertEquals("Collections only", text(R.id.tvAvailabilityHeader));
        assertTrue(text(R.id.tvAvailabilityBody).startsWith("Shoreditch"));
        awaitMaterialDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        await(() -> text(R.id.tvAvailabilityBody).startsWith("Camden"));
        assertEquals("Camden", DI.getAppComponent().storeCache.get().getSelectedStore().name);
    }

    @Test
    public void deepLinkFillsThePostcodeAndProceeds() throws Exception {
        startServer();
        // A VIEW intent carrying the postcode in its query starts the page. %20 decodes to a
        // space, and the app searches and proceeds with no taps.
        activity = Robolectric.buildActivity(StartActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("whitelabel://start?postcode=NW1%208AB"))).setup().get();
        awaitMainActivity();
        assertEquals("NW1 8AB", text(R.id.etPostcode));
    }

    @Test
    public void orderToYourTableOpensTheTablePicker() throws Exception {
        openFindStore();
        search("NW1 8AB");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvOrderToYourTable).getVisibility());
        DI.getAppComponent().storeCache.get().orderMethod = OrderMethod.ROOM_ORDER; // an earlier choice on the order-method page
        // The link opens the table picker; picking Shoreditch goes to the menu even with a
        // room-order method left in the cache.
        tap(R.id.tvOrderToYourTable);
        pick("StorePickerFragmentForTable", "Shoreditch");
        awaitMainActivity();
    }

    @Test
    public void dennysClickAndCollectGoesToTheMenu() throws Exception {
        // Under this business id, with only store 0 left, a click-and-collect button shows and
        // leads to the menu with Camden selected.
        business().addProperty("businessId", 896);
        JsonArray stores = business().getAsJsonArray("storeProfiles");
        // Index 2 is removed before 1, so that index 1 still names the original second store.
        stores.remove(2);
        stores.remove(1);
        openFindStore();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cbClickAndCollect).getVisibility());
        tap(R.id.cbClickAndCollect);
        awaitMainActivity();
        assertEquals("Camden", DI.getAppComponent().storeCache.get().getSelectedStore().name);
    }

    @Test
    public void refreshAndSelectForCollectionArePublicCalls() throws Exception {
        openFindStore();
        search("NW1 8AB");
        // Sets a new user location straight through the use case, outside the page.
        DI.getAppComponent().ucUserSetLocation.get().requestAsync(UCUserSetLocation.createRequest("W1D 3QF", true))
                .subscribe(ok -> {}, true, () -> {});
        // getStore looks up by storeId, not by list position; the wait ends once store id 1's new
        // distance exceeds 1 mile.
        await(() -> DI.getAppComponent().storeCache.get().getStore(1).getStoreUserLocationData().distance > 1);
        // Pausing and resuming is expected to redraw the page from the refreshed cache; the
        // assert's message is the body text, shown on failure.
        controller.pause().resume();
        assertTrue(text(R.id.tvAvailabilityBodyCentered), text(R.id.tvAvailabilityBodyCentered).contains("Distance: 1.8 mi"));

        ((PostcodeSearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.startContainer))
                .presenter.selectStoreForCollection();
        // The direct presenter call must start the menu and leave the basket's delivery
        // information not for delivery.
        awaitMainActivity();
        assertFalse(DI.getAppComponent().basket.get().deliveryInformation.isForDelivery);
    }
}
