/*
 * Builds its page list once the stores are known, then shows one page at a time in startContainer.
 * With no cached stores, it first loads the business profile and builds the pages when that
 * request succeeds. The page methods move by index within that list, and a chosen store is passed
 * on to the order-method page.
 */
package com.garrevio.whitelabel.activities.startactivity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.garrevio.whitelabel.R
import com.garrevio.whitelabel.activities.ActivityBase
import com.garrevio.whitelabel.activities.startactivity.fragments.order_method.OrderMethodFlowFragment
import com.garrevio.whitelabel.activities.startactivity.fragments.store_list_first.StoreListFlowFragment
import com.garrevio.whitelabel.di.DI
import com.garrevio.whitelabel.logic.usecases.UCGetBusinessProfile
import com.garrevio.whitelabel.logic.usecases.user.UCUserSetLocation
import com.garrevio.whitelabel.models.business.Store
import com.garrevio.whitelabel.models.user.StoreCache
import javax.inject.Inject

/**
 * The launcher. Its pages, in order: the store list (only with more than one store), the order
 * method, the postcode search. A VIEW intent with a postcode (whitelabel://start?postcode=…) goes
 * straight to the postcode search for that postcode.
 */
class StartActivity : ActivityBase() {
    @Inject lateinit var storeCache: StoreCache
    @Inject lateinit var ucGetBusinessProfile: UCGetBusinessProfile
    @Inject lateinit var ucUserSetLocation: UCUserSetLocation

    /**
     * Filled by start(); the page methods index into it, so none of them may run before start().
     */
    private var pages: List<Class<out Fragment>> = emptyList()
    private var page = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        DI.getAppComponent().inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        if (storeCache.stores.isEmpty()) {
            ucGetBusinessProfile.requestAsync(null).subscribe({ start() }, true, {})
        } else {
            start()
        }
    }

    private fun start() {
        // e.g. three stores give [StoreList, OrderMethod, PostcodeSearch], with postcode search at
        // index 2; one store drops the list and leaves postcode search at index 1.
        pages = listOfNotNull(
            if (storeCache.stores.size > 1) StoreListFlowFragment::class.java else null,
            OrderMethodFlowFragment::class.java,
            PostcodeSearchFragment::class.java)
        val postcode = intent.data?.getQueryParameter("postcode")
        // A deep link sets the location first; postcode search opens whether that works or fails,
        // and onDeepLinkAction runs only when located is true.
        if (intent.action == Intent.ACTION_VIEW && postcode != null) {
            ucUserSetLocation.requestAsync(UCUserSetLocation.createRequest(postcode, true)).subscribe({ located ->
                pagerGoToPostCodeSearchFromOrderTypeList()
                // The cast holds because showPage commits with commitNow just before, which makes
                // the postcode page current before currentPage() reads it.
                if (located) (currentPage() as PostcodeSearchFragment).presenter.onDeepLinkAction()
            }, true, { pagerGoToPostCodeSearchFromOrderTypeList() })
        } else {
            showPage(0, null)
        }
    }

    fun pagerGoToNextPage() = showPage(page + 1, null)

    fun pagerGoToPostCodeSearchFromOrderTypeList() = showPage(pages.indexOf(PostcodeSearchFragment::class.java), null)

    fun pagerGoToOrderMethodFromStoreList(store: Store) = showPage(pages.indexOf(OrderMethodFlowFragment::class.java), store)

    private fun currentPage(): Fragment? = supportFragmentManager.findFragmentById(R.id.startContainer)

    /**
     * Each move builds a fresh fragment by reflection, so page classes need no-argument
     * constructors; the store goes only to the order-method page.
     */
    private fun showPage(index: Int, selectedStore: Store?) {
        page = index
        val fragment = pages[index].newInstance()
        if (fragment is OrderMethodFlowFragment) fragment.selectedStore = selectedStore
        supportFragmentManager.beginTransaction().replace(R.id.startContainer, fragment).commitNow()
    }
}
