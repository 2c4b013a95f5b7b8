/*
 * Shows the cached stores in a vertical list with dividers and passes a tapped store to the
 * hosting StartActivity. In onViewCreated it injects its dependencies, gets the view model,
 * observes its view state and sets up the RecyclerView. It then asks the view model to load
 * stores. Each state it gets goes to render, which fills the adapter.
 */
package com.garrevio.whitelabel.activities.startactivity.fragments.store_list_first

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garrevio.whitelabel.R
import com.garrevio.whitelabel.activities.startactivity.StartActivity
import com.garrevio.whitelabel.di.DI
import com.garrevio.whitelabel.models.business.Store
import com.garrevio.whitelabel.models.user.StoreCache
import com.garrevio.whitelabel.util.ViewModelFactory

import javax.inject.Inject

class StoreListFlowFragment : Fragment(R.layout.store_list_flow_fragment) {
    @Inject
    lateinit var storeCache: StoreCache

    @Inject
    lateinit var storesAdapter: StoresAdapter

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    lateinit var viewModel: StorelistFlowFragmentVM


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must come before the lateinit fields below are read, or they throw
        // UninitializedPropertyAccessException.
        DI.getAppComponent().inject(this)

        viewModel =
            ViewModelProviders.of(this, this.viewModelFactory)
                .get(StorelistFlowFragmentVM::class.java)

        // Registered before the load request, so the posted state reaches render; LiveData also
        // redelivers the latest state when the view is recreated.
        viewModel.viewState.observe(viewLifecycleOwner, Observer { viewState ->
            render(viewState)
        })


        requireView().findViewById<RecyclerView>(R.id.rvStores).layoutManager =
            LinearLayoutManager(requireContext())

        requireView().findViewById<RecyclerView>(R.id.rvStores)
            .addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

        requireView().findViewById<RecyclerView>(R.id.rvStores).adapter = storesAdapter
        // The adapter calls this lambda with the tapped row's store.
        storesAdapter.setOnStoreClick { store ->
            onStoreClick(store)
        }
        viewModel.getAllAvailableStore()
    }

    /**
     * Throws ClassCastException if the host is any activity other than StartActivity.
     */
    private fun onStoreClick(store: Store) {
        (requireActivity() as StartActivity).pagerGoToOrderMethodFromStoreList(store)
    }


    private fun initStoresList(availableStores: List<Store>) {
        storesAdapter.init(availableStores)
    }

    fun render(viewState: StoreListFlowFragmentViewState) {
        // A null list leaves the adapter as it is; loading and errorMessage are not rendered here.
        if (viewState.availableStores != null) {
            initStoresList(viewState.availableStores)
        }
    }

}
