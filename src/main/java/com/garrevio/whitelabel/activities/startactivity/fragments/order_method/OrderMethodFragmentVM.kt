/*
 * Backs the order-method screen. It builds the list of ordering choices from one chosen store or,
 * when none is given, from every cached store, and it drives the store-selection flows that follow
 * a pick. Results reach the view only through viewState, and each post is a fresh
 * OrderMethodFragmentViewState that sets one concern, such as blockUI, errorMessage, resetStack or
 * changeScreen. setUserLocation leads to selectStore and possibly a basket wipe, while
 * onCustomPlaceOrder leads through a basket fetch to sendChangeStoreRequest. Progress on the
 * custom-place path is shown through progressStack entries keyed by string tags, and each tag is
 * removed in both the success and the error callback.
 */
package com.garrevio.whitelabel.activities.startactivity.fragments.order_method

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.garrevio.whitelabel.R
import com.garrevio.whitelabel.activities.startactivity.ResourceProvider
import com.garrevio.whitelabel.contextstack.ProgressStack
import com.garrevio.whitelabel.fragments.StoreHelper
import com.garrevio.whitelabel.logic.usecases.basket.UCBasketClear
import com.garrevio.whitelabel.logic.usecases.basket.UCBasketGet
import com.garrevio.whitelabel.logic.usecases.store.JStoreBookingWidgets
import com.garrevio.whitelabel.logic.usecases.user.UCUserChangeSelectedStore
import com.garrevio.whitelabel.logic.usecases.user.UCUserSetLocation
import com.garrevio.whitelabel.models.OrderMethod
import com.garrevio.whitelabel.models.basket.Basket
import com.garrevio.whitelabel.models.business.BusinessProfile
import com.garrevio.whitelabel.models.business.Store
import com.garrevio.whitelabel.models.categories.ItemCache
import com.garrevio.whitelabel.models.user.StoreCache
import com.garrevio.whitelabel.models.user.UserDetailsCache

import javax.inject.Inject

class OrderMethodFragmentVM @Inject constructor(private val businessProfile: BusinessProfile,
                                                private val storeHelper: StoreHelper,
                                                private val storeCache: StoreCache,
                                             private val userDetailsCache: UserDetailsCache,
                                             private val ucUserSetLocation: UCUserSetLocation,
                                             private val ucUserChangeSelectedStore: UCUserChangeSelectedStore,
                                             internal val basket: Basket,
                                             internal val ucBasketClear: UCBasketClear,
                                             internal val itemCache: ItemCache,
                                             private val ucBasketGet: UCBasketGet,
                                             internal val progressStack: ProgressStack,
                                             private val resourceProvider: ResourceProvider) : ViewModel() {
    /**
     * Each post replaces the whole state. Because postValue is used, several posts made before the
     * main thread runs can be merged, so an observer may see only the last one.
     */
    val viewState = MutableLiveData<OrderMethodFragmentViewState>()

    /**
     * Posts the choices in a fixed order: Delivery, Collection, table, room, booking widgets, then
     * custom places. With a store given, each flag reads that store alone. With null, a flag is
     * true when any cached store qualifies. Example: with null, store A offers collections and is
     * not on holiday, and store B offers deliveries but is on holiday; only Collection is listed.
     */
    fun getAllAvailableOrderingTypes(selectedStore: Store?) {
        val allowOrderToTable = run {
            if (selectedStore != null) {
                return@run selectedStore.hasOrderToTable && !storeHelper.isOnHoliday(selectedStore) && !selectedStore.hideOrderToTable
            } else {
                // map(...).contains(true) works as an any-check, so an empty store cache gives
                // false.
                return@run storeCache.stores.map {
                    it.hasOrderToTable && !storeHelper.isOnHoliday(it) && !it.hideOrderToTable
                }.contains(true)
            }
        }

        // This flag gates the Delivery entry, through hasDeliveries and the holiday check.
        val allowOrderToPay = run {
            if (selectedStore != null) {
                return@run selectedStore.hasDeliveries && !storeHelper.isOnHoliday(selectedStore)
            } else {
                return@run storeCache.stores.map {
                    it.hasDeliveries && !storeHelper.isOnHoliday(it)
                }.contains(true)
            }
        }

        val allowCollections = run {
            if (selectedStore != null) {
                return@run selectedStore.hasCollections && !storeHelper.isOnHoliday(selectedStore)
            } else {
                return@run storeCache.stores.map {
                    it.hasCollections && !storeHelper.isOnHoliday(it)
                }.contains(true)
            }
        }
        val allowOrderToRoom = run {
            if (selectedStore != null) {
                return@run selectedStore.hasRoomOrdering && !storeHelper.isOnHoliday(selectedStore) && !selectedStore.hideTableOrderToRoom
            } else {
                return@run storeCache.stores.map {
                    it.hasRoomOrdering && !storeHelper.isOnHoliday(it) && !it.hideTableOrderToRoom
                }.contains(true)
            }
        }

        val list = ArrayList<OrderTypeHelper>()
        if (allowOrderToPay) {
            list.add(OrderTypeHelper("Delivery", OrderMethod.DELIVERY))
        }
        if (allowCollections) {
            list.add(OrderTypeHelper("Collection", OrderMethod.COLLECTION))
        }
        if (allowOrderToTable) {
            list.add(OrderTypeHelper("Order To Your Table", OrderMethod.TABLE))
        }
        if (allowOrderToRoom) {
            list.add(OrderTypeHelper("Order from Room", OrderMethod.ROOM_ORDER))
        }
        // Booking-widget entries go after the fixed choices and before the custom-place entries.
        val bookingWidgets = getBookingWidgets(selectedStore)
        if (!bookingWidgets.isEmpty()) {
            list.addAll(bookingWidgets)
        }

        // Unlike the flags above, the null case adds one entry per qualifying store. Each entry is
        // labelled with that store's customPlaceSingular and carries the store itself.
        if (selectedStore != null) {
            if (selectedStore.hasCustomPlaceOrdersEnabled()
                    && !storeHelper.isOnHoliday(selectedStore) && !selectedStore.hideTableOrderToCustomPlace) {
                list.add(OrderTypeHelper("Order To ${selectedStore.customPlaceSingular}", OrderMethod.CUSTOM_PLACE_ORDER, selectedStore))
            }
        } else {
            storeCache.stores.filter {
                it.hasCustomPlaceOrdersEnabled()
                        && !storeHelper.isOnHoliday(it) && !it.hideTableOrderToCustomPlace
            }.forEach {
                list.add(OrderTypeHelper("Order To ${it.customPlaceSingular}", OrderMethod.CUSTOM_PLACE_ORDER, it))
            }
        }

        // toList() gives the view its own list, so later changes to the local list are not seen.
        viewState.postValue(OrderMethodFragmentViewState(orderTypes = list.toList()))
    }

    /**
     * Keying by type means a later widget of the same type overwrites an earlier one, so across
     * stores the last store in cache order wins. The holiday check applies only in the all-stores
     * branch. A given store with no widgets falls through to scanning all stores.
     */
    private fun getBookingWidgets(store: Store?): List<OrderTypeHelper> {
        // Widgets with a URL, one per type: from the given store if it has any, otherwise from every store not on holiday
        val bookWidgets = hashMapOf<String?, JStoreBookingWidgets>()
        if (store != null && store.bookingWidgets != null && store.bookingWidgets!!.isNotEmpty()) {
            store.bookingWidgets!!.forEach {
                if (!it.url.isNullOrEmpty()) {
                    bookWidgets[it.type] = it
                }
            }
        } else {
            for (it in storeCache.stores) {
                if (!storeHelper.isOnHoliday(it) && it.bookingWidgets != null
                        && it.bookingWidgets!!.isNotEmpty()) {
                    it.bookingWidgets!!.forEach {
                        if (!it.url.isNullOrEmpty()) {
                            bookWidgets[it.type] = it
                        }
                    }
                }
            }
        }

        // Every widget becomes a Collection-typed entry with the same label, and only
        // bookingWidgetUrl tells them apart. HashMap iteration order is unspecified, so their
        // order in the list can vary.
        val list = arrayListOf<OrderTypeHelper>()
        bookWidgets.forEach {
            list.add(OrderTypeHelper("Book your Breakfast", OrderMethod.COLLECTION, bookingWidgetUrl = it.value.url))
        }

        return list
    }

    /**
     * Sets the user's location from the store's postcode and, only if the server reports success,
     * goes on to select that store.
     */
    fun setUserLocation(store: Store) {
        val req = UCUserSetLocation.createRequest(store.postCode, !userDetailsCache.hasNotificationTriggeredStartUp())

        // The UI stays blocked until selectStore's callbacks, the false branch or the error
        // callback below post blockUI = false.
        viewState.postValue(OrderMethodFragmentViewState(blockUI = true))

        // A false result posts an error and leaves the selected store unchanged. The error
        // callback only unblocks the UI.
        ucUserSetLocation.requestAsync(req).subscribe({
            if (it)
                selectStore(store)
            else
                viewState.postValue(OrderMethodFragmentViewState(blockUI = false, errorMessage = "Error occurred, please try again."))
        }, true, {
            viewState.postValue(OrderMethodFragmentViewState(blockUI = false))
        })
    }

    /**
     * Changes the selected store and decides whether the basket must be wiped. The decision is
     * taken before the request, from the basket as it is now: the basket is wiped only when it has
     * items and its menuGroupId differs from the store's. Example: two items from menu group 5 and
     * a store in group 7 cause a wipe, while an empty basket never does.
     */
    private fun selectStore(store: Store) {
        val pickDeliveryType = true

        val req = UCUserChangeSelectedStore.createRequest(store.storeId, false, storeHelper.getAnySubscriptionCycle(store))

        val basketItems = basket.basketItemsArray
        val pickShouldWipeBasket = (basketItems != null && basketItems.isNotEmpty()
                && basket.menuGroupId != store.menuGroupId && pickDeliveryType)

        ucUserChangeSelectedStore.requestAsync(req).subscribe({
            // blockUI is cleared before the result is checked, so a false result only unblocks the
            // UI, with no error and no navigation.
            viewState.postValue(OrderMethodFragmentViewState(blockUI = false))
            if (it) {
                if (pickShouldWipeBasket) {
                    wipeBasketAndItemCache(store, false)
                } else {
                    viewState.postValue(OrderMethodFragmentViewState(resetStack = true))
                }
            }
        }, true, {
            viewState.postValue(OrderMethodFragmentViewState(blockUI = false))
        })
    }

    /**
     * Custom-place flow. When both caches already hold location data, it fetches the basket and
     * then changes the store. Otherwise it first sets the location from the store's coordinates.
     */
    fun onCustomPlaceOrder(store: Store) {
        if (storeCache.hasStoresUserLocationData()
                && userDetailsCache.hasUserLocation()) {
            // Tag strings must match their remove calls exactly. The "changeStore" tag is also
            // used by postChangeSelectedStoreRequest.
            progressStack.add(R.string.progress_check_basket, "changeStore")
            ucBasketGet.requestAsync(null).subscribe({
                val basketHasItemsInIt = it != null
                        && it.basketItems != null
                        && !it.basketItems!!.isEmpty()

                progressStack.remove("changeStore")
                sendChangeStoreRequest(store)
            }, false, { progressStack.remove("changeStore") })
        } else {
            progressStack.add(R.string.progress_set_location, "setlocation")
            val request = UCUserSetLocation.createRequest(store.longitude, store.latitude)
            ucUserSetLocation.requestAsync(request).subscribe({
                progressStack.remove("setlocation")
                if (it) {
                    // The coordinates are written to the cache only after the request reports
                    // success.
                    userDetailsCache.longitude = store.longitude
                    userDetailsCache.latitude = store.latitude
                    postChangeSelectedStoreRequest(store)
                } else
                    viewState.postValue(OrderMethodFragmentViewState(errorMessage = "Error occurred, please try again."))
            }, true, { progressStack.remove("setlocation") })
        }
    }

    /**
     * Runs the same basket fetch as the first branch of onCustomPlaceOrder, just after a location
     * has been set.
     */
    private fun postChangeSelectedStoreRequest(store: Store) {
        progressStack.add(R.string.progress_check_basket, "changeStore")
        ucBasketGet.requestAsync(null).subscribe({
            val basketHasItemsInIt = it != null
                    && it.basketItems != null
                    && !it.basketItems!!.isEmpty()

            progressStack.remove("changeStore")
            sendChangeStoreRequest(store)
        }, false, { progressStack.remove("changeStore") })
    }

    /**
     * Selects the store for table service. The Boolean result is not inspected, so any success
     * callback posts changeScreen with the store id. The progress text is a string resource whose
     * argument is itself a resource id, returned by getStoreNamePerNameModel(false).
     */
    internal fun sendChangeStoreRequest(store: Store) {
        val req = UCUserChangeSelectedStore.createRequestForTableService(store.storeId)
        val message = resourceProvider.resource.getString(R.string.progress_selecting_store,
                resourceProvider.resource.getString(businessProfile.
                        getStoreNamePerNameModel(false)))
        progressStack.add(message, "sendChangeStoreRequest")

        ucUserChangeSelectedStore.requestAsync(req).subscribe({
            progressStack.remove("sendChangeStoreRequest")

            viewState.postValue(OrderMethodFragmentViewState(changeScreen = true, customPlaceSelectedStoreId = store.storeId))
        }, true, {
            progressStack.remove("sendChangeStoreRequest")
        })
    }

    /**
     * Shows progress, clears the basket on the server, then empties the local item cache before
     * resetting the stack. On error only the progress flag is cleared, so the item cache is kept.
     */
    private fun wipeBasketAndItemCache(selectedStore: Store,
                                       pickDeliveryType: Boolean) {
        viewState.postValue(OrderMethodFragmentViewState(showProgress = true))
        ucBasketClear.requestAsync(null).subscribe({
            viewState.postValue(OrderMethodFragmentViewState(showProgress = false))

            itemCache.clear()

            viewState.postValue(OrderMethodFragmentViewState(resetStack = true))
        }, true, {
            viewState.postValue(OrderMethodFragmentViewState(showProgress = false))
        })
    }

    /**
     * Returns the only cached store when there is exactly one and it offers collections but not
     * order-to-table. Any other count or mix, including an empty cache, gives null.
     */
    fun isOnlyOneStoreDoingCollection(): Store? {
        val stores = storeCache.stores

        if (stores.size == 1) {
            val first = stores[0]
            if (!first.hasOrderToTable && first.hasCollections)
            return first
        }

        return null
    }
}
