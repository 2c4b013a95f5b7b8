/*
 * Shows the first choice of order type and starts the order-to-table store search. Delivery and
 * collection taps write the order type straight to userDetailsCache and call the host's listener,
 * while the order-to-table tap goes to the view model. The view model answers with view states
 * that render turns into actions: progress stack changes, a location lookup, a store search with
 * the found coordinates, and finally the store picker dialog. onViewCreated must inject and build
 * the view model before initViews runs, onActivityCreated subscribes to states, and onDestroyView
 * resets the view model and unsubscribes.
 */
package com.garrevio.whitelabel.activities.f1startactivity.fragments.ordertype

import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.garrevio.whitelabel.R
import com.garrevio.whitelabel.activities.ActivityBase
import com.garrevio.whitelabel.activities.MainActivity
import com.garrevio.whitelabel.contextstack.ProgressStack
import com.garrevio.whitelabel.di.DI
import com.garrevio.whitelabel.fragments.storepicker.StorePickerFragmentForTable
import com.garrevio.whitelabel.models.business.BusinessProfile
import com.garrevio.whitelabel.models.user.StoreCache
import com.garrevio.whitelabel.models.user.UserDetailsCache
import com.garrevio.whitelabel.util.gone
import com.garrevio.whitelabel.util.gps.LocationHelper
import com.garrevio.whitelabel.util.gps.UserLocationCallback
import com.garrevio.whitelabel.util.visible
import com.garrevio.whitelabel.views.StyledButton
import com.garrevio.whitelabel.views.TextViewStyled
import javax.inject.Inject

/**
[F1OrderTypeFragment] displays the initial view options such as "Delivery", "Collection", "Order to Your Table".
 */

class F1OrderTypeFragment : Fragment() {

    /**
     * Assigned in onViewCreated, so using it before then throws.
     */
    private lateinit var viewModel: F1OrderTypeFragmentVM

    @Inject
    lateinit var userDetailsCache: UserDetailsCache
    @Inject
    lateinit var storeCache: StoreCache
    @Inject
    lateinit var businessProfile: BusinessProfile
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    @Inject
    lateinit var progressStack: ProgressStack

    /**
     * Created on the first onOrderToTableLocationProcessed and reused for later searches.
     */
    private var storePicker: StorePickerFragmentForTable? = null

    /**
     * Set only by the picker's display and dismiss callbacks and read through
     * isCollectionStorePickerDialogShown.
     */
    private var isStorePickerDialogShowing = false

    @get:LayoutRes
    val layout: Int = R.layout.f1_choose_order_type_content

    /**
     * Defaults to a no-op, so a tap before setOnOrderChosenListener still stores the order type
     * but notifies nobody.
     */
    private var onOrderTypeChosen: () -> Unit = {}

    /**
     * Kept in a field so that onDestroyView can remove this same instance.
     */
    private val observer = Observer<F1OrderTypeFragmentViewState> {
        render(it)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(layout, container, false)
    }

    fun setOnOrderChosenListener(callback: () -> Unit) {
        onOrderTypeChosen = callback
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection has to come first, because the next line needs viewModelFactory and initViews
        // reads storeCache.
        DI.getAppComponent().inject(this)
        viewModel = ViewModelProviders.of(this, viewModelFactory)[F1OrderTypeFragmentVM::class.java]
        initViews()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Tied to viewLifecycleOwner, so states are delivered only while the view exists.
        viewModel.observeFragmentState().observe(viewLifecycleOwner, observer)
        // Only for business id 409, businessProfile picks between a UK and a US string for the
        // collection button; every other business keeps the layout's text.
        if (businessProfile.businessId == 409) {
            val collectionString = businessProfile.getResourceIdForCollectionBtn(
                R.string.f1_order_type_fragment_collection_text_uk,
                R.string.f1_order_type_fragment_collection_text_us)
            requireView().findViewById<StyledButton>(R.id.btnCollection).text = getString(collectionString)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.resetLayout()
        viewModel.observeFragmentState().removeObserver(observer)
    }

    fun initViews() {
        // True when at least one cached store has the flag. Stores flagged [false, true] make the
        // button visible, and an empty store list hides it.
        val hasOrderToTable = storeCache.getStores().map { it.hasOrderToTable }.contains(true)
        val hasCollection = storeCache.getStores().map { it.hasCollections }.contains(true)
        if (hasOrderToTable) {
            requireView().findViewById<StyledButton>(R.id.btnOrderToTable).visible()
        } else {
            requireView().findViewById<StyledButton>(R.id.btnOrderToTable).gone()
        }

        if (hasCollection) {
            requireView().findViewById<StyledButton>(R.id.btnCollection).visible()
        } else {
            requireView().findViewById<StyledButton>(R.id.btnCollection).gone()
        }
        requireView().findViewById<TextViewStyled>(R.id.tvIntroText).text = getString(R.string.f1_order_type_fragment_collection_text_intro_text)

        // Delivery and collection skip the view model: they record the type and hand control
        // straight back to the host.
        requireView().findViewById<StyledButton>(R.id.btnDelivery).setOnClickListener {
                userDetailsCache.setOrderType(F1OrderType.DELIVERY)
                onOrderTypeChosen.invoke()
            }

            requireView().findViewById<StyledButton>(R.id.btnCollection).setOnClickListener {
                userDetailsCache.setOrderType(F1OrderType.COLLECTION)
                onOrderTypeChosen.invoke()
            }

        requireView().findViewById<StyledButton>(R.id.btnOrderToTable).setOnClickListener {
                // The result of this tap comes back later as view states handled in render.
                viewModel.onOrderToYourTableTapped()
            }
        }

        fun findLocation() {

            // The cast throws if the host is not an ActivityBase. All three failure callbacks lead
            // to the same view model failure call.
            val activity = activity as ActivityBase
            LocationHelper(activity, object : UserLocationCallback {
                override fun onUserLocationObtained(location: Location) {
                    viewModel.onUserLocationObtained(location)
                }

                override fun onLocationUpdateFail() {
                    viewModel.onUserLocationObtainedFailed()
                }

                override fun onGPSDisabled() {
                    viewModel.onUserLocationObtainedFailed()
                }

                override fun onGPSUsageDenied() {
                    viewModel.onUserLocationObtainedFailed()
                }
            })
            // Logged when the lookup starts, whatever its outcome.
            viewModel.onAnalytics("search_stores_using_location")
        }


        fun onOrderToTableLocationProcessed() {
            // A picker kept from an earlier search is reused instead of created again.
            if (storePicker == null) {
                this.storePicker = StorePickerFragmentForTable()
            }
            this.storePicker!!.padForStatusBar()
            this.storePicker!!.showDialog(
                object : StorePickerFragmentForTable.StorePickerListener {
                    override fun onStorePicked() {
                        val intent = Intent(activity!!, MainActivity::class.java)
                        // NEW_TASK with CLEAR_TASK empties the task, so MainActivity is left as
                        // its only activity.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                    }

                    override fun onDialogDisplayed() {
                        isStorePickerDialogShowing = true
                    }

                    override fun onDismiss() {
                        isStorePickerDialogShowing = false
                    }
                }, activity!!.supportFragmentManager
            )
        }

        /**
         * Reflects the listener callbacks, not the picker's own state.
         */
        fun isCollectionStorePickerDialogShown(): Boolean {
            return isStorePickerDialogShowing
        }

        /**
         * Does nothing if no search has created a picker yet.
         */
        fun hideCollectionStorePickerDialog() {
            storePicker?.close()
        }


        fun render(state: F1OrderTypeFragmentViewState) {
            if (state.hideKeyboard) {
                // Without a view, this return skips every other action in this state as well, not
                // just hiding the keyboard.
                val v = view ?: return
                val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)
            }

            if (state.progressStackAdd != null) {
                // The first and last elements become the two arguments, so a one-element list
                // passes the same element twice.
                progressStack.add(
                    state.progressStackAdd!!.first(),
                    state.progressStackAdd!!.last()
                )
            }
            if (state.progressStackRemove != null) {
                progressStack.remove(state.progressStackRemove)
            }
            if (state.findLocation) {
                findLocation()
            }
            if (state.userLocationSetupOrderToTable != null) {
                // The message names stores using the wording from businessProfile and is handed to
                // the view model along with the coordinates.
                val progress =
                    resources.getString(R.string.progress_find_stores, resources.getString(businessProfile.getStoreNamePerNameModel(true, true)))


                viewModel.userLocationSetupOrderToTable(
                    state.userLocationSetupOrderToTable!!.latitude,
                    state.userLocationSetupOrderToTable!!.longitude,
                    progress
                )
            }

            // The last step of the order-to-table flow, which opens the store picker.
            if (state.onOrderToTableLocationProcessed) {
                onOrderToTableLocationProcessed()
            }
        }
    }
