/*
 * View model that fetches the business profile once, when it is created, and publishes the outcome
 * as profileLoaded: true on success, false on failure. Observers react to that flag, so nothing
 * waits on the request directly.
 */
package com.garrevio.whitelabel.activities.f1startactivity.fragments.hostfragment

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.garrevio.whitelabel.Analytics
import com.garrevio.whitelabel.logic.usecases.UCGalleryGet
import com.garrevio.whitelabel.logic.usecases.UCGetBusinessProfile
import com.garrevio.whitelabel.logic.usecases.UCGetVersionUrl
import com.garrevio.whitelabel.logic.usecases.UCRestoreSession
import com.garrevio.whitelabel.logic.usecases.appstyle.UCAppStyleCheckUpdate
import com.garrevio.whitelabel.logic.usecases.items.UCItemGetCategories
import com.garrevio.whitelabel.logic.usecases.user.UCUserRegisterFCM
import com.garrevio.whitelabel.models.business.BusinessProfile
import dagger.Lazy

/** Loads the business profile as soon as it is made; profileLoaded tells the outcome. */
class F1HostFragmentVM(
    businessProfile: Lazy<BusinessProfile>,
    ucGetBusinessProfile: UCGetBusinessProfile,
    ucAppStyleCheckUpdate: Lazy<UCAppStyleCheckUpdate>,
    ucRestoreSession: Lazy<UCRestoreSession>,
    ucItemGetCategories: Lazy<UCItemGetCategories>,
    ucGalleryGet: Lazy<UCGalleryGet>,
    ucUserRegisterFCM: Lazy<UCUserRegisterFCM>,
    ucGetVersionUrl: Lazy<UCGetVersionUrl>,
    analytics: Analytics,
    sharedPreferences: SharedPreferences
) : ViewModel() {
    /**
     * Holds no value until the request finishes, so observers get nothing while it is loading.
     */
    val profileLoaded = MutableLiveData<Boolean>()

    init {
        // Started in init, so each view model sends the request once, however often its fragment's
        // view is rebuilt; setting value requires these callbacks to run on the main thread.
        ucGetBusinessProfile.requestAsync(null).subscribe({ profileLoaded.value = true }, true, {
            profileLoaded.value = false
        })
    }
}
