/*
 * Tests the F1 start screen against the stub server. It covers the regional label on the
 * collection button, the order type that button saves and the screen it opens. It also covers the
 * order-to-table path through a picker that must list one store, with and without location
 * permission. Each test edits the stub data before start(), which hands the data to the server.
 */
package com.garrevio.whitelabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.garrevio.whitelabel.activities.MainActivity;
import com.garrevio.whitelabel.activities.f1startactivity.F1StartActivity;
import com.garrevio.whitelabel.activities.f1startactivity.fragments.ordertype.F1OrderType;
import com.garrevio.whitelabel.activities.startactivity.StartActivity;
import com.garrevio.whitelabel.di.DI;
import com.garrevio.whitelabel.models.OrderMethod;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class F1FlowTest extends AppTestBase {
    /**
     * Returns once the table button is in the view tree, so callers can look it up or check its
     * visibility at once.
     */
    private F1StartActivity start() throws Exception {
        startServer();
        F1StartActivity activity = Robolectric.buildActivity(F1StartActivity.class).setup().get();
        await(() -> activity.findViewById(R.id.btnOrderToTable) != null);
        return activity;
    }

    @Test
    public void collectionIsSavedAndOpensStartActivityWithTheRegionalLabel() throws Exception {
        // With region US the collection button is expected to read Pickup, and once store 1 stops
        // offering table orders the table button is expected gone.
        business().addProperty("businessId", 409);
        business().addProperty("region", "US");
        store(1).addProperty("hasOrderToTable", false);
        F1StartActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.btnOrderToTable).getVisibility());
        TextView collection = activity.findViewById(R.id.btnCollection);
        assertEquals("Pickup", collection.getText().toString());
        collection.performClick();
        // Read straight after the click with no await, so the click must store the order type
        // synchronously.
        assertEquals(F1OrderType.COLLECTION, DI.getAppComponent().userDetailsCache.get().orderType);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Taps Order to your table, checks the picker lists only the table-order store, picks it, returning the row's text. */
    private String pickTableStore(F1StartActivity activity) {
        activity.findViewById(R.id.btnOrderToTable).performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("StorePickerFragmentForTable") != null);
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("StorePickerFragmentForTable");
        TextView row = picker.getDialog().findViewById(R.id.tvStoreName);
        View item = (View) row.getParent();
        // The list holding the row must have exactly one child, so only one store may qualify for
        // table orders.
        assertEquals(1, ((ViewGroup) item.getParent()).getChildCount());
        String text = row.getText().toString();
        item.performClick();
        // Peeking waits without consuming the intent, so the next line still gets it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Compared by equality, so the intent must carry exactly these two flags, which open the
        // menu as a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        return text;
    }

    @Test
    public void orderToTableLocatesTheUserThenOpensTheMenuFromThePicker() throws Exception {
        F1StartActivity activity = start();
        // Granted only after start(); the lookup is expected when the table button is tapped, as
        // the progress dialog checked below shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER); // W1D 3QF, 2.5 mi from Shoreditch
        here.setLatitude(51.5136);
        here.setLongitude(-0.134);
        // Robolectric records this as the GPS provider's last known location, which LocationHelper
        // reports without asking for a new fix.
        shadowOf(locationManager).simulateLocation(here);
        // With a location the row adds the store's distance after a middle dot; without
        // permission, the last test expects the name alone.
        assertEquals("Shoreditch · 2.5 mi", pickTableStore(activity));
        // The first dialog shown is the location progress dialog, and it must be closed by the
        // time the menu opens.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("Looking for nearby Takeaways…", shadowOf(progress).getMessage().toString());
        assertFalse(progress.isShowing());
    }

    /** Also: a table store on holiday or hiding the method isn't listed, and an earlier room choice doesn't carry over. */
    @Test
    public void withoutLocationPermissionThePickerStillOpens() throws Exception {
        // Store 0 offers table orders but is on holiday on the fixed test day, and store 2 offers
        // them but hides the method. Neither may be listed, so the one-row check in pickTableStore
        // still holds.
        store(0).addProperty("hasOrderToTable", true);
        store(0).add("holidays", JsonParser.parseString("[{from: '2026-12-16', to: '2026-12-16'}]"));
        store(2).addProperty("hasOrderToTable", true);
        store(2).addProperty("hideOrderToTable", true);
        F1StartActivity activity = start();
        // Set after start(), so the stale room-order method is in the cache when the table flow
        // runs.
        DI.getAppComponent().storeCache.get().orderMethod = OrderMethod.ROOM_ORDER;
        // No permission was granted, so LocationHelper reports denial and the row shows the name
        // with no distance.
        assertEquals("Shoreditch", pickTableStore(activity));
    }
}
