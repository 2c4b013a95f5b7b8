/*
 * Fills a StoresResultsPresenter's fields from the providers on an AppComponent in a single
 * injectMembers call. Fields named with Lazy get a DoubleCheck wrapper: the provider is called on
 * the first get(), and that one instance is returned afterwards. The other fields take an instance
 * from their provider at injection time.
 */
package com.garrevio.whitelabel.activities.startactivity;

import com.garrevio.whitelabel.di.AppComponent;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

/** Sets the injectable fields of a StoresResultsPresenter from the app component. */
public final class StoresResultsPresenter_MembersInjector implements MembersInjector<StoresResultsPresenter> {
  private final AppComponent component;

  public StoresResultsPresenter_MembersInjector(AppComponent component) {
    this.component = component;
  }

  @Override
  public void injectMembers(StoresResultsPresenter instance) {
    AppComponent c = component;
    // Wrapping defers creating these use cases and helpers until the presenter first asks for each
    // one.
    instance.ucComingSoonSubmissionLazy = DoubleCheck.lazy(c.ucComingSoonSubmission);
    instance.ucUserPickBestStoreLazy = DoubleCheck.lazy(c.ucUserPickBestStore);
    instance.ucUserChangeSelectedStoreLazy = DoubleCheck.lazy(c.ucUserChangeSelectedStore);
    instance.ucBasketClearLazy = DoubleCheck.lazy(c.ucBasketClear);
    instance.picassoLazy = DoubleCheck.lazy(c.picasso);
    instance.analyticsLazy = DoubleCheck.lazy(c.analytics);
    instance.appStyle = c.appStyle.get();
    instance.constants = c.constants.get();
    instance.progressStack = c.progressStack.get();
    instance.businessProfile = c.businessProfile.get();
    instance.basketLazy = DoubleCheck.lazy(c.basket);
    instance.itemCacheLazy = DoubleCheck.lazy(c.itemCache);
    instance.styleConstants = c.styleConstants.get();
    instance.storeCache = c.storeCache.get();
    instance.storeHelper = c.storeHelper.get();
    instance.userDetailsCache = c.userDetailsCache.get();
  }
}
