/*
 * Hosts the F1 start flow in a child container: it injects its dependencies, gets its view model
 * and reacts to the profileLoaded flag. When the flag turns true and the container is still empty,
 * it adds the order-type fragment, whose order-chosen listener starts StartActivity. A false flag
 * leaves the container empty.
 */
package com.garrevio.whitelabel.activities.f1startactivity.fragments.hostfragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.garrevio.whitelabel.R
import com.garrevio.whitelabel.StyleConstants
import com.garrevio.whitelabel.activities.f1startactivity.fragments.ordertype.F1OrderTypeFragment
import com.garrevio.whitelabel.activities.startactivity.StartActivity
import com.garrevio.whitelabel.contextstack.ProgressStack
import com.garrevio.whitelabel.di.DI
import com.garrevio.whitelabel.logic.usecases.user.UCUserLogout
import com.garrevio.whitelabel.models.appstyle.AppStyle
import com.garrevio.whitelabel.models.business.BusinessProfile
import com.garrevio.whitelabel.models.user.UserDetailsCache
import com.squareup.picasso.Picasso
import dagger.Lazy
import javax.inject.Inject

/** Shows the F1 order-type screen once the business profile is loaded; a chosen order type opens StartActivity. */
class F1HostFragment : Fragment(R.layout.f1_host_fragment) {
    @Inject lateinit var businessProfile: BusinessProfile
    @Inject lateinit var appStyle: AppStyle
    @Inject lateinit var picasso: Picasso
    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory
    @Inject lateinit var styleConstantsLazy: Lazy<StyleConstants>
    @Inject lateinit var picassoLazy: Lazy<Picasso>
    @Inject lateinit var appStyleLazy: Lazy<AppStyle>
    @Inject lateinit var userDetailsCache: UserDetailsCache
    @Inject lateinit var progressStack: ProgressStack
    @Inject lateinit var ucUserLogout: UCUserLogout

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection happens here, after the view exists, so the lateinit fields, viewModelFactory
        // included, cannot be read before this point without throwing.
        DI.getAppComponent().inject(this)
        // Scoped to this fragment, so the same view model, with its single profile request,
        // outlives a rebuilt view.
        val viewModel = ViewModelProvider(this, viewModelFactory)[F1HostFragmentVM::class.java]
        // Observed with viewLifecycleOwner, so the observer goes away with the view and a new view
        // registers a fresh one.
        viewModel.profileLoaded.observe(viewLifecycleOwner, Observer { loaded ->
            if (loaded && childFragmentManager.findFragmentById(R.id.f1HostContainer) == null) {
                val orderTypeFragment = F1OrderTypeFragment()
                orderTypeFragment.setOnOrderChosenListener {
                    startActivity(Intent(requireContext(), StartActivity::class.java))
                }
                childFragmentManager.beginTransaction().replace(R.id.f1HostContainer, orderTypeFragment).commit()
            }
        })
    }
}
