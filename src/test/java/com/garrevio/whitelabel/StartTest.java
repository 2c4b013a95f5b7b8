/*
 * Checks that both start screens render from the local server: StartActivity lists the stores, and
 * F1StartActivity shows its intro text with the collection and table buttons visible.
 */
package com.garrevio.whitelabel;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrevio.whitelabel.activities.f1startactivity.F1StartActivity;
import com.garrevio.whitelabel.activities.startactivity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {
    @Test
    public void startActivityListsTheBackendsStores() throws Exception {
        startServer();
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Waits until all three rows are laid out, so child 1 is the second store in list order.
        await(() -> activity.findViewById(R.id.rvStores) != null
                && ((RecyclerView) activity.findViewById(R.id.rvStores)).getChildCount() == 3);
        RecyclerView list = activity.findViewById(R.id.rvStores);
        assertEquals("Shoreditch", ((TextView) list.getChildAt(1).findViewById(R.id.tvStoreName)).getText().toString());
    }

    @Test
    public void f1StartActivityShowsTheOrderTypes() throws Exception {
        startServer();
        F1StartActivity activity = Robolectric.buildActivity(F1StartActivity.class).setup().get();
        await(() -> activity.findViewById(R.id.tvIntroText) != null);
        assertEquals("How would you like to order today?",
                ((TextView) activity.findViewById(R.id.tvIntroText)).getText().toString());
        // Both the collection and table ordering buttons are shown for the served data.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnCollection).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnOrderToTable).getVisibility());
    }
}
