/*
 * Snapshot the store list renders; availableStores is null until stores are supplied.
 */
package com.garrevio.whitelabel.activities.startactivity.fragments.store_list_first

import com.garrevio.whitelabel.models.business.Store

data class StoreListFlowFragmentViewState (
    val loading:Boolean? = false,
    val errorMessage:String? = null,
    val availableStores:List<Store>? = null
)
