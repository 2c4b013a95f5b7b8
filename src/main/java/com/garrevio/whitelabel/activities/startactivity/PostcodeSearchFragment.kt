/*
 * Drives the find-store page. The search button and the location arrow both feed search(), which
 * sets the user's location, then asks for the best store and hands the outcome to
 * StoresResultsPresenter. Along the way it moves the presenter's loading state to STARTED, RESET
 * or FINISHED. Picking a table store, like the presenter's callback, opens MainActivity as a fresh
 * task.
 */
package com.garrevio.whitelabel.activities.startactivity

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.garrevio.whitelabel.R
import com.garrevio.whitelabel.activities.MainActivity
import com.garrevio.whitelabel.di.DI
import com.garrevio.whitelabel.logic.usecases.user.UCUserPickBestStore
import com.garrevio.whitelabel.logic.usecases.user.UCUserSetLocation
import com.garrevio.whitelabel.models.business.BusinessProfile
import com.garrevio.whitelabel.util.gps.LocationHelper
import com.garrevio.whitelabel.util.gps.UserLocationCallback
import com.garrevio.whitelabel.views.EditTextSimple
import com.garrevio.whitelabel.views.ImageViewStyled
import javax.inject.Inject

/** The find-store page: a postcode or the device's location leads to the best store's description. */
class PostcodeSearchFragment : Fragment(R.layout.postcode_search_fragment) {
    @Inject lateinit var ucUserSetLocation: UCUserSetLocation
    @Inject lateinit var ucUserPickBestStore: UCUserPickBestStore
    @Inject lateinit var businessProfile: BusinessProfile

    /**
     * Set in onViewCreated; onResume and StartActivity's deep link both use it, so they must come
     * after the view exists.
     */
    lateinit var presenter: StoresResultsPresenter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DI.getAppComponent().inject(this)
        // The cast ties this page to StartActivity; hosted anywhere else it throws
        // ClassCastException.
        val activity = requireActivity() as StartActivity
        val etPostcode = view.findViewById<EditTextSimple>(R.id.etPostcode)
        val locationFinderPresenter = LocationFinderPresenter(activity)
        locationFinderPresenter.attachContext(context)
        locationFinderPresenter.onStorePickedCallback { goToMainActivity() }
        presenter = StoresResultsPresenter(activity)
        presenter.initViews(view)
        presenter.setLocationFinderPresenter(locationFinderPresenter)
        // The five callbacks, in order: start order-to-table, open MainActivity, reset the
        // presenter's layout, write a postcode into the field, and read the field's text.
        presenter.initCallbacks({ locationFinderPresenter.onOrderToYourTableTapped() }, { goToMainActivity() },
            { presenter.resetLayout() }, { etPostcode.setText(it) }, { etPostcode.text?.toString() })

        // getStoreNamePerNameModel gives a string resource id, which is resolved and fed into the
        // heading's format.
        view.findViewById<TextView>(R.id.tvFindNearestTakeaway).text =
            getString(R.string.startup_find_nearest, getString(businessProfile.getStoreNamePerNameModel(false)))
        view.findViewById<Button>(R.id.cbSearch).setOnClickListener {
            // Trimmed first, so a postcode of only spaces counts as empty and shows a toast
            // instead of sending a request.
            val postcode = etPostcode.text?.toString()?.trim()
            if (postcode.isNullOrEmpty()) {
                Toast.makeText(requireContext(), R.string.startup_postcode_empty, Toast.LENGTH_SHORT).show()
            } else {
                search(UCUserSetLocation.createRequest(postcode, true))
            }
        }
        view.findViewById<ImageViewStyled>(R.id.ivLocationArrow).setOnClickListener {
            LocationHelper(activity, object : UserLocationCallback {
                // Device coordinates go to the same search as a typed postcode, longitude first;
                // any location failure only shows a general error toast.
                override fun onUserLocationObtained(location: Location) =
                    search(UCUserSetLocation.createRequest(location.longitude, location.latitude))

                override fun onLocationUpdateFail() = showError()

                override fun onGPSDisabled() = showError()

                override fun onGPSUsageDenied() = showError()
            })
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.refreshStoreDescription()
    }

    /**
     * e.g. for a postcode the server cannot place, located is false: the state goes to RESET, a
     * not-found toast shows, and no best-store request is made.
     */
    private fun search(request: UCUserSetLocation.Request) {
        presenter.setLoadingProgress(LoadingProgress.STARTED)
        ucUserSetLocation.requestAsync(request).subscribe({ located ->
            if (!located) {
                presenter.setLoadingProgress(LoadingProgress.RESET)
                Toast.makeText(requireContext(), R.string.startup_postcode_not_found, Toast.LENGTH_LONG).show()
                return@subscribe
            }
            // FINISHED is set before onBestStoreSelected, so the presenter leaves loading before
            // it shows the store; any error resets it.
            ucUserPickBestStore.requestAsync(null).subscribe({ outcome ->
                presenter.setLoadingProgress(LoadingProgress.FINISHED)
                presenter.onBestStoreSelected(outcome, false)
            }, true, { presenter.setLoadingProgress(LoadingProgress.RESET) })
        }, true, { presenter.setLoadingProgress(LoadingProgress.RESET) })
    }

    private fun showError() =
        Toast.makeText(requireContext(), R.string.error_general_header, Toast.LENGTH_LONG).show()

    private fun goToMainActivity() {
        val intent = Intent(requireContext(), MainActivity::class.java)
        // CLEAR_TASK with NEW_TASK drops StartActivity and the rest of the task, so Back from the
        // menu leaves the app.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }
}
