package com.garrevio.whitelabel.activities.startactivity.fragments.store_list_first

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.garrevio.whitelabel.models.user.StoreCache

import javax.inject.Inject

/**
 * Hands the store list screen the stores held in StoreCache, wrapped in a view state.
 */
class StorelistFlowFragmentVM @Inject constructor(
    private val storeCache: StoreCache
) : ViewModel() {

    val viewState = MutableLiveData<StoreListFlowFragmentViewState>()

    fun getAllAvailableStore() {
        // postValue can be called from any thread; observers get the value later on the main
        // thread.
        viewState.postValue(StoreListFlowFragmentViewState(availableStores = storeCache.getStores()))
    }


}
