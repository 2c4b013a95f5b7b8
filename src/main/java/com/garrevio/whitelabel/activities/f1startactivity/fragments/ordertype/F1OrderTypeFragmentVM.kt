/*
 * View model for the F1 order-type screen's order-to-table flow, driven as a chain of one-shot
 * view states. A tap sets the order method to TABLE and asks the screen to find the user. The
 * location, or its failure, comes back through further calls. The location is then sent to the
 * server under a progress entry before the screen is told to go on.
 */
package com.garrevio.whitelabel.activities.f1startactivity.fragments.ordertype

import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.garrevio.whitelabel.Analytics
import com.garrevio.whitelabel.logic.usecases.user.UCUserSetLocation
import com.garrevio.whitelabel.models.OrderMethod
import com.garrevio.whitelabel.models.business.BusinessProfile
import com.garrevio.whitelabel.models.user.StoreCache
import com.garrevio.whitelabel.models.user.UserDetailsCache
import com.garrevio.whitelabel.util.GeocoderWrapper
import dagger.Lazy

/** Order to your table: find the user, set the location, then let the user pick the table's store. */
class F1OrderTypeFragmentVM(
    geocoderWrapper: Lazy<GeocoderWrapper>,
    private val analytics: Lazy<Analytics>,
    private val storeCache: Lazy<StoreCache>,
    private val ucUserSetLocation: Lazy<UCUserSetLocation>,
    userDetailsCache: Lazy<UserDetailsCache>,
    businessProfile: BusinessProfile
) : ViewModel() {
    /**
     * Each step replaces the whole state, so flags from an earlier step do not linger into the
     * next.
     */
    private val state = MutableLiveData<F1OrderTypeFragmentViewState>()

    fun observeFragmentState(): LiveData<F1OrderTypeFragmentViewState> = state

    fun resetLayout() {
        // The all-default state clears every flag and request at once.
        state.value = F1OrderTypeFragmentViewState()
    }

    fun onOrderToYourTableTapped() {
        storeCache.get().orderMethod = OrderMethod.TABLE
        state.value = F1OrderTypeFragmentViewState(hideKeyboard = true, findLocation = true)
    }

    fun onUserLocationObtained(location: Location) {
        state.value = F1OrderTypeFragmentViewState(userLocationSetupOrderToTable = location)
    }

    /** Without a location the user still picks the store by hand. */
    fun onUserLocationObtainedFailed() {
        state.value = F1OrderTypeFragmentViewState(onOrderToTableLocationProcessed = true)
    }

    fun onAnalytics(action: String) {
        analytics.get().actionHit(action)
    }

    fun userLocationSetupOrderToTable(latitude: Double, longitude: Double, progress: String) {
        state.value = F1OrderTypeFragmentViewState(progressStackAdd = listOf(progress, PROGRESS_TAG))
        // One state serves both outcomes, so the progress entry is removed and the flow goes on
        // whether or not the server accepts the location.
        val done = F1OrderTypeFragmentViewState(progressStackRemove = PROGRESS_TAG, onOrderToTableLocationProcessed = true)
        // createRequest takes longitude before latitude, the reverse of this method's parameters.
        ucUserSetLocation.get().requestAsync(UCUserSetLocation.createRequest(longitude, latitude))
            .subscribe({ state.value = done }, true, { state.value = done })
    }

    private companion object {
        const val PROGRESS_TAG = "orderToTableLocation"
    }
}
