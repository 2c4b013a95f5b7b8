/*
 * Narrows the base picker's list through stores() and turns a tap into an asynchronous request
 * that selects the store for table service, with a progress entry while it runs. The listener
 * hears when the dialog is shown, when a store was selected, and on each dismissal, including the
 * one close() causes after success. The single-store and custom-place setters must be called
 * before the view is built, because onCreateView reads stores().
 */
package com.garrevio.whitelabel.fragments.storepicker

import android.content.Context
import android.content.DialogInterface
import androidx.fragment.app.FragmentManager
import com.garrevio.whitelabel.R
import com.garrevio.whitelabel.contextstack.ProgressStack
import com.garrevio.whitelabel.di.DI
import com.garrevio.whitelabel.fragments.StoreHelper
import com.garrevio.whitelabel.logic.usecases.user.UCUserChangeSelectedStore
import com.garrevio.whitelabel.models.OrderMethod
import com.garrevio.whitelabel.models.business.Store
import javax.inject.Inject

/**
 * Lists the stores that serve at the table (at rooms for room orders, at custom places when set
 * for them) and are neither on holiday nor hide that method; the picked store is selected for
 * table service.
 */
class StorePickerFragmentForTable : StorePickerFragment() {
    interface StorePickerListener {
        fun onStorePicked()
        fun onDialogDisplayed()
        fun onDismiss()
    }

    @Inject lateinit var ucUserChangeSelectedStore: UCUserChangeSelectedStore
    @Inject lateinit var progressStack: ProgressStack
    @Inject lateinit var storeHelper: StoreHelper

    private var tableListener: StorePickerListener? = null
    /**
     * 0 means no single-store limit; any other value keeps only the store with that id.
     */
    private var oneStoreId = 0
    private var forCustomPlaces = false

    fun setOneStoreToShow(storeId: Int) {
        oneStoreId = storeId
    }

    fun setDialogForCustomPlaceOrders() {
        forCustomPlaces = true
    }

    fun showDialog(listener: StorePickerListener, fragmentManager: FragmentManager) {
        tableListener = listener
        show(fragmentManager, javaClass.simpleName)
        // show() only commits a fragment transaction, so at this call the dialog is not yet on
        // screen.
        listener.onDialogDisplayed()
    }

    fun close() {
        // dismissAllowingStateLoss lets close run even after the host has saved its state; isAdded
        // skips the call when the fragment is not attached.
        if (isAdded) dismissAllowingStateLoss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        DI.getAppComponent().inject(this)
    }

    /**
     * Custom places win over room orders, and room orders over plain table service: with
     * forCustomPlaces set, a ROOM_ORDER method is ignored.
     */
    override fun stores(): List<Store> = storeCache.stores.filter {
        (oneStoreId == 0 || it.storeId == oneStoreId) && !storeHelper.isOnHoliday(it) && when {
            forCustomPlaces -> it.hasCustomPlaceOrdersEnabled() && !it.hideTableOrderToCustomPlace
            storeCache.orderMethod == OrderMethod.ROOM_ORDER -> it.hasRoomOrdering && !it.hideTableOrderToRoom
            else -> it.hasOrderToTable && !it.hideOrderToTable
        }
    }

    /**
     * The one tag pairs add with remove on both success and error. On a false result the entry is
     * removed but the dialog stays open, so another store can be picked.
     */
    override fun onPicked(store: Store) {
        val message = getString(R.string.progress_selecting_store, getString(businessProfile.getStoreNamePerNameModel(false)))
        progressStack.add(message, PROGRESS_TAG)
        ucUserChangeSelectedStore.requestAsync(UCUserChangeSelectedStore.createRequestForTableService(store.storeId))
            .subscribe({ selected ->
                progressStack.remove(PROGRESS_TAG)
                if (selected) {
                    tableListener?.onStorePicked()
                    close()
                }
            }, true, { progressStack.remove(PROGRESS_TAG) })
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        tableListener?.onDismiss()
    }

    private companion object {
        const val PROGRESS_TAG = "tableStorePicker"
    }
}
