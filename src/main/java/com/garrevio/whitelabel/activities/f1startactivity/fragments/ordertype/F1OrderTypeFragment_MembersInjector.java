/*
 * Sets five fields of an F1OrderTypeFragment from providers stored at construction. injectMembers
 * rejects a null fragment. It then assigns each field by calling that field's provider's get()
 * once, with no Lazy wrappers. All five dependencies therefore exist as soon as injection returns.
 */
package com.garrevio.whitelabel.activities.f1startactivity.fragments.ordertype;

import androidx.lifecycle.ViewModelProvider;

import com.garrevio.whitelabel.contextstack.ProgressStack;
import com.garrevio.whitelabel.models.business.BusinessProfile;
import com.garrevio.whitelabel.models.user.StoreCache;
import com.garrevio.whitelabel.models.user.UserDetailsCache;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class F1OrderTypeFragment_MembersInjector implements MembersInjector<F1OrderTypeFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<BusinessProfile> businessProfileProvider;

  private final Provider<ProgressStack> progressStackProvider;

  private final Provider<UserDetailsCache> userDetailsCacheProvider;

  private final Provider<StoreCache> storeCacheProvider;

  public F1OrderTypeFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<BusinessProfile> businessProfileProvider,
      Provider<ProgressStack> progressStackProvider,
      Provider<UserDetailsCache> userDetailsCacheProvider,
      Provider<StoreCache> storeCacheProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.businessProfileProvider = businessProfileProvider;
    this.progressStackProvider = progressStackProvider;
    this.userDetailsCacheProvider = userDetailsCacheProvider;
    this.storeCacheProvider = storeCacheProvider;
  }

  /**
   * Static shorthand for the constructor, keeping the same argument order.
   */
  public static MembersInjector<F1OrderTypeFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<BusinessProfile> businessProfileProvider,
      Provider<ProgressStack> progressStackProvider,
      Provider<UserDetailsCache> userDetailsCacheProvider,
      Provider<StoreCache> storeCacheProvider) {
    return new F1OrderTypeFragment_MembersInjector(
        viewModelFactoryProvider,
        businessProfileProvider,
        progressStackProvider,
        userDetailsCacheProvider,
        storeCacheProvider);
  }

  @Override
  public void injectMembers(F1OrderTypeFragment instance) {
    // The check comes before any get(), so a null argument triggers no provider work.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }

    // Fields are assigned in this order. If a provider throws, the fields set before it keep their
    // new values and the later ones stay unset.
    instance.viewModelFactory = viewModelFactoryProvider.get();
    instance.businessProfile = businessProfileProvider.get();
    instance.progressStack = progressStackProvider.get();
    instance.userDetailsCache = userDetailsCacheProvider.get();
    instance.storeCache = storeCacheProvider.get();
  }
}
