/*
 * Drives StartActivity under Robolectric against the local server, checking which order-method
 * buttons a store offers and where a tap leads. Tests edit store profiles before startServer. Then
 * open builds the activity and, given a name, taps that store's row. The helpers read views by id:
 * row finds a laid-out row by name, buttons collects the container's texts in child order, and tap
 * clicks by that position. Outcomes are read through shadows: the next started intent, the latest
 * dialog or toast, or the web view.
 */
package com.garrevio.whitelabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.garrevio.whitelabel.activities.MainActivity;
import com.garrevio.whitelabel.activities.startactivity.StartActivity;
import com.garrevio.whitelabel.di.DI;
import com.garrevio.whitelabel.models.basket.Basket;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartFlowTest extends AppTestBase {
    private StartActivity activity;

    /** Starts StartActivity; with a store name, taps that store in the store list. */
    private void open(String store) {
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Without a store the order types show directly; with one, the list must appear first so
        // its row can be tapped.
        await(() -> activity.findViewById(store == null ? R.id.llOrderTypesContainer : R.id.rvStores) != null);
        if (store != null) {
            await(() -> row(store) != null);
            row(store).performClick();
        }
        // Returns once the container exists; its buttons may still be filling in, so callers await
        // them.
        await(() -> activity.findViewById(R.id.llOrderTypesContainer) != null);
    }

    private View row(String name) {
        ViewGroup rows = activity.findViewById(R.id.rvStores);
        // Gives null while the list or row is not laid out yet, so await can poll on it.
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            if (name.equals(((TextView) rows.getChildAt(i).findViewById(R.id.tvStoreName)).getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** The order-method buttons' texts. */
    private List<String> buttons() {
        ViewGroup container = activity.findViewById(R.id.llOrderTypesContainer);
        List<String> texts = new ArrayList<>();
        for (int i = 0; container != null && i < container.getChildCount(); i++) {
            texts.add(((TextView) container.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private void tap(String button) {
        // The child index matches the position in buttons(), which walks the children in order;
        // with duplicate texts the first one is tapped.
        await(() -> buttons().contains(button));
        ViewGroup container = activity.findViewById(R.id.llOrderTypesContainer);
        container.getChildAt(buttons().indexOf(button)).performClick();
    }

    /** Taps the first row of the store picker dialog in front. */
    private void pickFirstStore(String expectedRow) {
        // The picker row may bind after the dialog shows, so the wait covers both.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvStoreName) != null);
        TextView name = ShadowDialog.getLatestDialog().findViewById(R.id.tvStoreName);
        // Only the first row is checked; the click goes to the name view's parent, the row itself.
        assertEquals(expectedRow, name.getText().toString());
        ((View) name.getParent()).performClick();
    }

    private void awaitMainActivity() {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from Robolectric's queue, so it is kept in the
        // array for the assertion.
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }

    private void onlyStore(int index) {
        JsonArray stores = business().getAsJsonArray("storeProfiles");
        // Read before the array is emptied in place; afterwards it is element 0, so a later
        // store(0) edits it.
        JsonObject keep = store(index);
        while (stores.size() > 0) stores.remove(0);
        stores.add(keep);
    }

    @Test
    public void storeListInAppStyleLeadsToTheOrderMethodsOfTheTappedStore() throws Exception {
        // Only the third colour is set; the store rows take it as an SRC_IN tint with full alpha
        // added, giving 0xFF336699.
        business().add("appStyle", JsonParser.parseString("{\"colours\": [null, null, \"#336699\"]}"));
        startServer();
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        await(() -> row("Camden") != null);
        assertEquals(new PorterDuffColorFilter(0xFF336699, PorterDuff.Mode.SRC_IN), row("Camden").getBackground().getColorFilter());
        row("Shoreditch").performClick();
        await(() -> buttons().size() == 2);
        assertEquals(Arrays.asList("Collection", "Order To Your Table"), buttons());
    }

    @Test
    public void oneStoreOffersEveryMethodInOrder() throws Exception {
        // With every flag on, six methods show in a fixed order. The booking label capitalises the
        // widget type, and the custom place label uses the singular name.
        onlyStore(0);
        store(0).addProperty("hasOrderToTable", true);
        store(0).addProperty("hasRoomOrdering", true);
        store(0).addProperty("customPlaceOrdersEnabled", true);
        store(0).addProperty("customPlaceSingular", "Sunbed");
        store(0).add("bookingWidgets", JsonParser.parseString("[{\"type\": \"breakfast\", \"url\": \"https://book.test/b\"}]"));
        startServer();
        open(null);
        await(() -> buttons().size() == 6);
        assertEquals(Arrays.asList("Delivery", "Collection", "Order To Your Table", "Order from Room",
                "Book your Breakfast", "Order To Sunbed"), buttons());
    }

    @Test
    public void storesOnHolidayAndHiddenOptionsAreLeftOut() throws Exception {
        // A holiday range on Camden removes all its methods, so its page ends up empty.
        store(0).add("holidays", JsonParser.parseString("[{\"from\": \"2026-12-15\", \"to\": \"2026-12-17\"}]"));
        // Each hide flag cancels the method its companion flag adds, leaving Shoreditch only
        // collection.
        store(1).addProperty("hideOrderToTable", true);
        store(1).addProperty("hasRoomOrdering", true);
        store(1).addProperty("hideTableOrderToRoom", true);
        store(1).addProperty("customPlaceOrdersEnabled", true);
        store(1).addProperty("customPlaceSingular", "Deckchair");
        store(1).addProperty("hideTableOrderToCustomPlace", true);
        startServer();
        open("Shoreditch");
        await(() -> buttons().size() > 0);
        assertEquals(Arrays.asList("Collection"), buttons());
        open("Camden");
        assertEquals(Arrays.asList(), buttons());
    }

    @Test
    public void theOnlyCollectionStoreIsPlacedAtOnce() throws Exception {
        onlyStore(1);
        // After onlyStore(1) this profile is Shoreditch. Without table ordering, its one method is
        // labelled Place Your Order and opens MainActivity at once.
        store(0).addProperty("hasOrderToTable", false);
        startServer();
        open(null);
        tap("Place Your Order");
        awaitMainActivity();
    }

    @Test
    public void collectingFromAStoreOfAnotherMenuGroupWipesTheBasket() throws Exception {
        startServer();
        open("Shoreditch");
        Basket basket = DI.getAppComponent().basket.get();
        // The basket is fetched first so it holds items and a menu group before a store is chosen.
        DI.getAppComponent().ucBasketGet.get().requestAsync(null).subscribe(b -> { }, false, () -> { });
        await(() -> basket.basketItemsArray != null);
        tap("Collection");
        awaitMainActivity();
        // A store of another menu group brings up a progress dialog while the basket is updated,
        // and MainActivity still starts.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog
                && "Updating your basket…".equals(shadowOf((ProgressDialog) d).getMessage().toString())));
    }

    @Test
    public void aStoreLocationThatFailsUnblocksThePageWithAMessage() throws Exception {
        // A postcode the server cannot locate makes the store lookup fail, giving an error toast
        // and a dismissed progress dialog.
        store(0).addProperty("postCode", "NW1 9ZZ");
        startServer();
        open("Camden");
        tap("Collection");
        await(() -> "Error occurred, please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With the server stopped, the second tap fails on the network instead and must end the
        // same way: a toast and no dialog showing.
        tearDownServer();
        // Cleared so the wait only sees the second tap's toast.
        ShadowToast.reset();
        tap("Collection");
        await(() -> ShadowToast.getTextOfLatestToast() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deliveryFromAStoreGoesToThePostcodeSearch() throws Exception {
        startServer();
        open("Camden");
        tap("Delivery");
        assertEquals("Find your nearest takeaway", ((TextView) activity.findViewById(R.id.tvFindNearestTakeaway)).getText().toString());
    }

    @Test
    public void tableOrderLocatesTheUserThenPicksTheTableStore() throws Exception {
        startServer();
        open("Shoreditch");
        // Permission, an enabled GPS provider and a last known fix let the table flow locate the
        // user; the fix is close enough that Shoreditch reads 0.0 mi.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) activity.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5246);
        here.setLongitude(-0.0786);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        tap("Order To Your Table");
        pickFirstStore("Shoreditch · 0.0 mi");
        awaitMainActivity();
    }

    @Test
    public void customPlaceOrderPicksItsOneStore() throws Exception {
        store(0).addProperty("customPlaceOrdersEnabled", true);
        store(0).addProperty("customPlaceSingular", "Sunbed");
        startServer();
        open("Camden");
        tap("Order To Sunbed");
        pickFirstStore("Camden · 0.0 mi");
        awaitMainActivity();
    }

    @Test
    public void bookingWidgetShowsItsPageUntilTheWidgetCompletes() throws Exception {
        store(0).add("bookingWidgets", JsonParser.parseString("[{\"type\": \"breakfast\", \"url\": \"https://book.test/b\"}]"));
        startServer();
        open("Camden");
        tap("Book your Breakfast");
        // The booking page sits in startContainer, and the web view dialog goes into its child
        // fragment manager under this tag.
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.startContainer);
        await(() -> page.getChildFragmentManager().findFragmentByTag("simpleWebViewDialog") != null);
        DialogFragment dialog = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("simpleWebViewDialog");
        // Kept now, since once the fragment is removed the tag no longer finds it.
        Dialog shown = dialog.requireDialog();
        WebView webView = (WebView) dialog.getView();
        assertEquals("https://book.test/b", shadowOf(webView).getLastLoadedUrl());
        // The page's script would call complete on the WhiteLabel interface; the test invokes it
        // by reflection instead.
        Object bridge = shadowOf(webView).getJavascriptInterface("WhiteLabel");
        Method complete = bridge.getClass().getMethod("complete");
        // Needed in case the bridge class is not public, since reflection then refuses even its
        // public methods unless access is granted.
        complete.setAccessible(true);
        complete.invoke(bridge);
        await(() -> page.getChildFragmentManager().findFragmentByTag("simpleWebViewDialog") == null);
        assertFalse(shown.isShowing());
    }
}
