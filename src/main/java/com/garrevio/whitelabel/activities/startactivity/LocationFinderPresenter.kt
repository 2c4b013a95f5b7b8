/*
 * Presenter that sets the user's location for a StartActivity. For order-to-table it asks
 * LocationHelper for the device location and sends it under a progress entry. It then opens the
 * table store picker whatever the outcome, and calls the store-picked callback when the user
 * chooses. For click and collect it sends a postcode and calls back with it only when the server
 * located it.
 */
package com.garrevio.whitelabel.activities.startactivity

import android.content.Context
import android.location.Location
import com.garrevio.whitelabel.R
import com.garrevio.whitelabel.contextstack.ProgressStack
import com.garrevio.whitelabel.di.DI
import com.garrevio.whitelabel.fragments.storepicker.StorePickerFragmentForTable
import com.garrevio.whitelabel.logic.usecases.user.UCUserSetLocation
import com.garrevio.whitelabel.models.OrderMethod
import com.garrevio.whitelabel.models.user.StoreCache
import com.garrevio.whitelabel.util.gps.LocationHelper
import com.garrevio.whitelabel.util.gps.UserLocationCallback
import rx.functions.Action0
import rx.functions.Action1
import javax.inject.Inject

/** Sets the user's location on the server for the start pages: from the device, or from a store's postcode. */
class LocationFinderPresenter(private val activity: StartActivity) {
    @Inject lateinit var ucUserSetLocation: UCUserSetLocation
    @Inject lateinit var progressStack: ProgressStack
    @Inject lateinit var storeCache: StoreCache

    /**
     * Starts as the activity; attachContext can swap in another context, which is used for the
     * progress messages.
     */
    private var context: Context = activity
    /**
     * A no-op until onStorePickedCallback sets one, so picking a store with no callback set does
     * nothing more.
     */
    private var onStorePicked = Action0 {}

    init {
        DI.getAppComponent().inject(this)
    }

    fun attachContext(context: Context?) {
        // A null context is ignored, keeping the previous one.
        if (context != null) this.context = context
    }

    fun onStorePickedCallback(callback: Action0) {
        onStorePicked = callback
    }

    /** Locates the user, then opens the table picker; without a location the user picks by hand. */
    fun onOrderToYourTableTapped() {
        storeCache.orderMethod = OrderMethod.TABLE
        LocationHelper(activity, object : UserLocationCallback {
            override fun onUserLocationObtained(location: Location) {
                // The progress entry is added only on this path; the failure paths go straight to
                // showTablePicker, whose remove of an absent tag just refreshes ProgressStack.
                progressStack.add(context.getString(R.string.progress_set_location), PROGRESS_TAG)
                // Longitude goes first to createRequest; success and error both end in the table
                // picker.
                ucUserSetLocation.requestAsync(UCUserSetLocation.createRequest(location.longitude, location.latitude))
                    .subscribe({ showTablePicker() }, true, { showTablePicker() })
            }

            override fun onLocationUpdateFail() = showTablePicker()

            override fun onGPSDisabled() = showTablePicker()

            override fun onGPSUsageDenied() = showTablePicker()
        })
    }

    fun setUserLocationForClickAndCollect(postcode: String, callback: Action1<String>) {
        progressStack.add(context.getString(R.string.progress_set_location), PROGRESS_TAG)
        // The callback runs only when the server answers located = true; a false answer or an
        // error just takes the progress away.
        ucUserSetLocation.requestAsync(UCUserSetLocation.createRequest(postcode, true)).subscribe({ located ->
            progressStack.remove(PROGRESS_TAG)
            if (located) callback.call(postcode)
        }, true, { progressStack.remove(PROGRESS_TAG) })
    }

    private fun showTablePicker() {
        progressStack.remove(PROGRESS_TAG)
        val picker = StorePickerFragmentForTable()
        picker.padForStatusBar()
        picker.showDialog(object : StorePickerFragmentForTable.StorePickerListener {
            override fun onStorePicked() = onStorePicked.call()

            override fun onDialogDisplayed() {}

            override fun onDismiss() {}
        }, activity.supportFragmentManager)
    }

    private companion object {
        /**
         * Both flows share this tag, so this presenter holds at most one progress entry at a time.
         */
        const val PROGRESS_TAG = "locationFinder"
    }
}
