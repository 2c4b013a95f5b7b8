/*
 * Builds its view in code as a scrolling vertical list of inflated rows, one per store. The tapped
 * store goes to the listener given to showDialog, and then the dialog is dismissed. Injection
 * happens in onAttach, so storeCache and businessProfile are ready by onCreateView. stores() and
 * onPicked() are the points a subclass overrides to filter the list and change what a tap does.
 */
package com.garrevio.whitelabel.fragments.storepicker

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.garrevio.whitelabel.R
import com.garrevio.whitelabel.di.DI
import com.garrevio.whitelabel.models.business.BusinessProfile
import com.garrevio.whitelabel.models.business.Store
import com.garrevio.whitelabel.models.user.StoreCache
import javax.inject.Inject

/** Lists the stores, nearest first, with their distances; a tap picks one. */
open class StorePickerFragment : DialogFragment() {
    fun interface OnStorePickedListener {
        fun onStorePicked(store: Store, isForDelivery: Boolean)
    }

    @Inject lateinit var storeCache: StoreCache
    @Inject lateinit var businessProfile: BusinessProfile

    private var padForStatusBar = false
    private var listener: OnStorePickedListener? = null

    /**
     * Must be called before the view is built, since onCreateView reads the flag only once.
     */
    fun padForStatusBar() {
        padForStatusBar = true
    }

    fun showDialog(listener: OnStorePickedListener, fragmentManager: FragmentManager) {
        this.listener = listener
        show(fragmentManager, javaClass.simpleName)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        DI.getAppComponent().inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(requireContext())
        list.orientation = LinearLayout.VERTICAL
        // getIdentifier returns 0 when the platform has no such dimension, and the padding is then
        // skipped.
        val statusBarHeightId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (padForStatusBar && statusBarHeightId > 0) {
            list.setPadding(0, resources.getDimensionPixelSize(statusBarHeightId), 0, 0)
        }
        dialog?.setTitle(getString(R.string.store_picker_title, getString(businessProfile.getStoreNamePerNameModel(false))))
        // Stores without location data sort last; distances 2.5, none and 0.8 give 0.8, then 2.5,
        // then the store without data. sortedBy is stable, so ties keep the cache's order.
        stores().sortedBy { it.storeUserLocationData?.distance ?: Double.MAX_VALUE }.forEach { store ->
            val row = inflater.inflate(R.layout.store_view_holder_item, list, false)
            // listOfNotNull drops a missing name or distance label, so a store without a distance
            // shows just its name, with no separator.
            row.findViewById<TextView>(R.id.tvStoreName).text =
                listOfNotNull(store.name, store.getDistanceLabel(false)).joinToString(" · ")
            row.setOnClickListener { onPicked(store) }
            list.addView(row)
        }
        return ScrollView(requireContext()).apply { addView(list) }
    }

    protected open fun stores(): List<Store> = storeCache.stores

    /** Delivery when the store delivers to the user's location. */
    protected open fun onPicked(store: Store) {
        listener?.onStorePicked(store, store.hasDeliveries && store.storeUserLocationData?.canDeliver == true)
        dismiss()
    }
}
