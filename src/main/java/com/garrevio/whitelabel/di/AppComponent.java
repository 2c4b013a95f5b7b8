/*
 * Builds the application's dependency graph from the Application and hands it out through Provider
 * fields and inject methods. Shared objects sit behind DoubleCheck providers, so each is created
 * on its first get() and reused afterwards. Use cases and view models are plain lambdas that build
 * a new object on every get() and pull the shared singletons in. Lambdas read other fields only
 * when called, but Provider objects handed to the view-model map are read as the map is built. The
 * inject methods copy providers or resolved instances into activities, fragments and presenters;
 * the store pickers call them from onAttach.
 */
package com.garrevio.whitelabel.di;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.ViewModel;

import com.facebook.CallbackManager;
import com.garrevio.whitelabel.Analytics;
import com.garrevio.whitelabel.Constants;
import com.garrevio.whitelabel.NetworkStateObservable;
import com.garrevio.whitelabel.StyleConstants;
import com.garrevio.whitelabel.activities.ActivityBase;
import com.garrevio.whitelabel.activities.ActivityBase_MembersInjector;
import com.garrevio.whitelabel.activities.f1startactivity.F1StartActivity;
import com.garrevio.whitelabel.activities.f1startactivity.F1StartActivity_MembersInjector;
import com.garrevio.whitelabel.activities.f1startactivity.fragments.hostfragment.F1HostFragment;
import com.garrevio.whitelabel.activities.f1startactivity.fragments.hostfragment.F1HostFragmentVM;
import com.garrevio.whitelabel.activities.f1startactivity.fragments.hostfragment.F1HostFragmentVM_Factory;
import com.garrevio.whitelabel.activities.f1startactivity.fragments.hostfragment.F1HostFragment_MembersInjector;
import com.garrevio.whitelabel.activities.f1startactivity.fragments.ordertype.F1OrderTypeFragment;
import com.garrevio.whitelabel.activities.f1startactivity.fragments.ordertype.F1OrderTypeFragmentVM;
import com.garrevio.whitelabel.activities.f1startactivity.fragments.ordertype.F1OrderTypeFragmentVM_Factory;
import com.garrevio.whitelabel.activities.f1startactivity.fragments.ordertype.F1OrderTypeFragment_MembersInjector;
import com.garrevio.whitelabel.activities.startactivity.LocationFinderPresenter;
import com.garrevio.whitelabel.activities.startactivity.PostcodeSearchFragment;
import com.garrevio.whitelabel.activities.startactivity.ResourceProvider;
import com.garrevio.whitelabel.activities.startactivity.StartActivity;
import com.garrevio.whitelabel.activities.startactivity.StoresResultsPresenter;
import com.garrevio.whitelabel.activities.startactivity.StoresResultsPresenter_MembersInjector;
import com.garrevio.whitelabel.activities.startactivity.fragments.order_method.OrderMethodFlowFragment;
import com.garrevio.whitelabel.activities.startactivity.fragments.order_method.OrderMethodFragmentVM;
import com.garrevio.whitelabel.activities.startactivity.fragments.store_list_first.StoreListFlowFragment;
import com.garrevio.whitelabel.activities.startactivity.fragments.store_list_first.StoresAdapter;
import com.garrevio.whitelabel.activities.startactivity.fragments.store_list_first.StorelistFlowFragmentVM;
import com.garrevio.whitelabel.contextstack.ContextStack;
import com.garrevio.whitelabel.contextstack.ProgressStack;
import com.garrevio.whitelabel.fragments.StoreHelper;
import com.garrevio.whitelabel.fragments.storepicker.StorePickerFragment;
import com.garrevio.whitelabel.fragments.storepicker.StorePickerFragmentForTable;
import com.garrevio.whitelabel.logic.usecases.OrderingApi;
import com.garrevio.whitelabel.logic.usecases.UCComingSoonSubmission;
import com.garrevio.whitelabel.logic.usecases.UCGalleryGet;
import com.garrevio.whitelabel.logic.usecases.UCGetBusinessProfile;
import com.garrevio.whitelabel.logic.usecases.UCGetVersionUrl;
import com.garrevio.whitelabel.logic.usecases.UCRestoreSession;
import com.garrevio.whitelabel.logic.usecases.appstyle.UCAppStyleCheckUpdate;
import com.garrevio.whitelabel.logic.usecases.basket.UCBasketClear;
import com.garrevio.whitelabel.logic.usecases.basket.UCBasketGet;
import com.garrevio.whitelabel.logic.usecases.items.UCItemGetCategories;
import com.garrevio.whitelabel.logic.usecases.user.UCUserChangeSelectedStore;
import com.garrevio.whitelabel.logic.usecases.user.UCUserLogout;
import com.garrevio.whitelabel.logic.usecases.user.UCUserPickBestStore;
import com.garrevio.whitelabel.logic.usecases.user.UCUserRegisterFCM;
import com.garrevio.whitelabel.logic.usecases.user.UCUserSetLocation;
import com.garrevio.whitelabel.models.appstyle.AppStyle;
import com.garrevio.whitelabel.models.basket.Basket;
import com.garrevio.whitelabel.models.business.BusinessProfile;
import com.garrevio.whitelabel.models.categories.ItemCache;
import com.garrevio.whitelabel.models.user.StoreCache;
import com.garrevio.whitelabel.models.user.UserDetailsCache;
import com.garrevio.whitelabel.util.GeocoderWrapper;
import com.garrevio.whitelabel.util.ViewModelFactory;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The app's object graph, written by hand: the singletons, the use cases and an inject method per injected class. */
public class AppComponent {
    /**
     * The Application given to the constructor, used for preferences, Picasso, Constants,
     * StyleConstants, ProgressStack and ResourceProvider.
     */
    public final Application application;

    /**
     * DoubleCheck memoizes: the first get() runs the constructor reference and every later get()
     * returns that same object, so each of these exists once per component.
     */
    public final Provider<BusinessProfile> businessProfile = DoubleCheck.provider(BusinessProfile::new);
    public final Provider<AppStyle> appStyle = DoubleCheck.provider(AppStyle::new);
    public final Provider<StoreCache> storeCache = DoubleCheck.provider(StoreCache::new);
    public final Provider<UserDetailsCache> userDetailsCache = DoubleCheck.provider(UserDetailsCache::new);
    /**
     * Assigned in the constructor; Basket is built around the same StoreCache instance that every
     * other consumer receives.
     */
    public final Provider<Basket> basket;
    public final Provider<ItemCache> itemCache = DoubleCheck.provider(ItemCache::new);
    public final Provider<StoreHelper> storeHelper = DoubleCheck.provider(StoreHelper::new);
    /**
     * One stack, shared with ProgressStack below and with F1StartActivity's injector.
     */
    public final Provider<ContextStack<ActivityBase>> contextStack = DoubleCheck.provider(ContextStack::new);
    public final Provider<ProgressStack> progressStack;
    public final Provider<Constants> constants;
    public final Provider<StyleConstants> styleConstants;
    public final Provider<Analytics> analytics = DoubleCheck.provider(Analytics::new);
    public final Provider<Picasso> picasso;
    public final Provider<CallbackManager> callbackManager = DoubleCheck.provider(CallbackManager.Factory::create);
    public final Provider<NetworkStateObservable> networkStateObservable = DoubleCheck.provider(NetworkStateObservable::new);
    final Provider<OrderingApi> api;
    final Provider<ViewModelFactory> viewModelFactory;

    /**
     * Plain lambdas, not DoubleCheck: every get() builds a fresh use case, while the objects
     * passed into it come from the memoized singletons.
     */
    public final Provider<UCGetBusinessProfile> ucGetBusinessProfile;
    public final Provider<UCUserSetLocation> ucUserSetLocation;
    public final Provider<UCUserChangeSelectedStore> ucUserChangeSelectedStore;
    public final Provider<UCUserPickBestStore> ucUserPickBestStore;
    public final Provider<UCBasketGet> ucBasketGet;
    public final Provider<UCBasketClear> ucBasketClear;
    public final Provider<UCComingSoonSubmission> ucComingSoonSubmission;

    /**
     * Field initializers run before this body. The lambdas assigned here read other fields only
     * when get() is called, so their order matters only where a Provider object itself is passed
     * along.
     */
    AppComponent(Application application) {
        this.application = application;
        basket = DoubleCheck.provider(() -> new Basket(storeCache.get()));
        // The first progressStack.get() also forces the shared context stack to be created.
        progressStack = DoubleCheck.provider(() -> new ProgressStack(application, contextStack.get()));
        constants = DoubleCheck.provider(() -> new Constants(application));
        styleConstants = DoubleCheck.provider(() -> new StyleConstants(application));
        picasso = DoubleCheck.provider(() -> new Picasso.Builder(application).build());
        // Built on the first api.get(). The base URL is read from Constants once then, but the
        // interceptor reads sessionId on every request, so a session id set later reaches each
        // following call without rebuilding Retrofit.
        api = DoubleCheck.provider(() -> new Retrofit.Builder()
                .baseUrl(constants.get().getBaseUrl())
                .client(new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("X-Session-Id", userDetailsCache.get().sessionId).build())).build())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(OrderingApi.class));

        ucGetBusinessProfile = () -> new UCGetBusinessProfile(api.get(), businessProfile.get(), appStyle.get(), storeCache.get(), constants.get());
        ucUserSetLocation = () -> new UCUserSetLocation(api.get(), storeCache.get(), userDetailsCache.get());
        ucUserChangeSelectedStore = () -> new UCUserChangeSelectedStore(api.get(), storeCache.get(), basket.get());
        ucUserPickBestStore = () -> new UCUserPickBestStore(storeCache.get(), storeHelper.get(), basket.get(), businessProfile.get());
        ucBasketGet = () -> new UCBasketGet(api.get(), basket.get());
        ucBasketClear = () -> new UCBasketClear(api.get(), basket.get());
        ucComingSoonSubmission = () -> new UCComingSoonSubmission(api.get());

        // Maps each view-model class to the provider that builds it; ViewModelFactory receives
        // this map.
        Map<Class<? extends ViewModel>, Provider<? extends ViewModel>> viewModels = new HashMap<>();
        // The Provider objects are passed as they are, so ucUserSetLocation and the other fields
        // must already be assigned here; a field still null would reach the factory as null.
        // MembersInjectors.noOp() means nothing is injected after construction.
        viewModels.put(F1OrderTypeFragmentVM.class, F1OrderTypeFragmentVM_Factory.create(MembersInjectors.noOp(),
                GeocoderWrapper::new, analytics, storeCache, ucUserSetLocation, userDetailsCache, businessProfile));
        // Opened once, eagerly, in private mode; the lambda below returns this same instance on
        // every get().
        SharedPreferences preferences = application.getSharedPreferences("whitelabel", Context.MODE_PRIVATE);
        // Constructor references such as UCAppStyleCheckUpdate::new act as providers that build a
        // new use case on each get().
        viewModels.put(F1HostFragmentVM.class, F1HostFragmentVM_Factory.create(MembersInjectors.noOp(),
                businessProfile, ucGetBusinessProfile, UCAppStyleCheckUpdate::new, UCRestoreSession::new,
                UCItemGetCategories::new, UCGalleryGet::new, UCUserRegisterFCM::new, UCGetVersionUrl::new,
                analytics, () -> preferences));
        // Not memoized: each get() builds a new view model with fresh use cases and a new
        // ResourceProvider, while the caches, basket and progress stack are the shared singletons.
        viewModels.put(OrderMethodFragmentVM.class, () -> new OrderMethodFragmentVM(businessProfile.get(), storeHelper.get(),
                storeCache.get(), userDetailsCache.get(), ucUserSetLocation.get(), ucUserChangeSelectedStore.get(),
                basket.get(), ucBasketClear.get(), itemCache.get(), ucBasketGet.get(), progressStack.get(),
                new ResourceProvider(application)));
        viewModels.put(StorelistFlowFragmentVM.class, () -> new StorelistFlowFragmentVM(storeCache.get()));
        // Memoized once the map is complete, so every fragment gets the one factory holding these
        // four entries.
        viewModelFactory = DoubleCheck.provider(() -> new ViewModelFactory(viewModels));
    }

    /**
     * Sets the two fields that every ActivityBase subclass relies on; StartActivity reaches this
     * method through the cast below.
     */
    public void inject(ActivityBase activity) {
        ActivityBase_MembersInjector.injectNetworkStateObservable(activity, networkStateObservable);
        ActivityBase_MembersInjector.injectCallbackManager(activity, callbackManager);
    }

    /**
     * The injector receives the same network-state and callback-manager providers that
     * inject(ActivityBase) sets, plus the progress and context stacks.
     */
    public void inject(F1StartActivity activity) {
        F1StartActivity_MembersInjector.create(progressStack, contextStack, networkStateObservable, callbackManager)
                .injectMembers(activity);
    }

    public void inject(StartActivity activity) {
        // The cast selects the ActivityBase overload. Without it, overload resolution would pick
        // inject(StartActivity) again and recurse without end.
        inject((ActivityBase) activity);
        // Resolved instances, not providers: the activity keeps these objects, and each use case
        // here is a new one per injection.
        activity.storeCache = storeCache.get();
        activity.ucGetBusinessProfile = ucGetBusinessProfile.get();
        activity.ucUserSetLocation = ucUserSetLocation.get();
    }

    /**
     * viewModelFactory::get binds this component's provider, so the fragment's provider returns
     * the single factory; UCUserLogout::new builds a new logout use case per get().
     */
    public void inject(F1HostFragment fragment) {
        F1HostFragment_MembersInjector.create(businessProfile, appStyle, picasso, viewModelFactory::get,
                styleConstants, userDetailsCache, progressStack, UCUserLogout::new).injectMembers(fragment);
    }

    public void inject(F1OrderTypeFragment fragment) {
        F1OrderTypeFragment_MembersInjector.create(viewModelFactory::get, businessProfile, progressStack,
                userDetailsCache, storeCache).injectMembers(fragment);
    }

    public void inject(StoreListFlowFragment fragment) {
        fragment.storeCache = storeCache.get();
        // Each injection gets a new StoresAdapter built with the shared AppStyle.
        fragment.storesAdapter = new StoresAdapter(appStyle.get());
        fragment.viewModelFactory = viewModelFactory.get();
    }

    /**
     * Fields are filled straight from get(), so each injected fragment gets fresh use-case
     * instances alongside the shared caches.
     */
    public void inject(OrderMethodFlowFragment fragment) {
        fragment.progressStack = progressStack.get();
        fragment.userDetails = userDetailsCache.get();
        fragment.storeCache = storeCache.get();
        fragment.businessProfile = businessProfile.get();
        fragment.ucUserSetLocation = ucUserSetLocation.get();
        fragment.ucUserChangeSelectedStore = ucUserChangeSelectedStore.get();
        fragment.viewModelFactory = viewModelFactory.get();
        fragment.storeHelper = storeHelper.get();
    }

    public void inject(PostcodeSearchFragment fragment) {
        fragment.ucUserSetLocation = ucUserSetLocation.get();
        fragment.ucUserPickBestStore = ucUserPickBestStore.get();
        fragment.businessProfile = businessProfile.get();
    }

    /**
     * The injector is handed the whole component and takes what it needs from it.
     */
    public void inject(StoresResultsPresenter presenter) {
        new StoresResultsPresenter_MembersInjector(this).injectMembers(presenter);
    }

    public void inject(LocationFinderPresenter presenter) {
        presenter.ucUserSetLocation = ucUserSetLocation.get();
        presenter.progressStack = progressStack.get();
        presenter.storeCache = storeCache.get();
    }

    /**
     * Also runs for StorePickerFragmentForTable, whose onAttach calls super first, so these base
     * fields are set before the table overload adds its own.
     */
    public void inject(StorePickerFragment fragment) {
        fragment.storeCache = storeCache.get();
        fragment.businessProfile = businessProfile.get();
    }

    /**
     * Sets only the fields the table picker adds on top of the base picker.
     */
    public void inject(StorePickerFragmentForTable fragment) {
        fragment.ucUserChangeSelectedStore = ucUserChangeSelectedStore.get();
        fragment.progressStack = progressStack.get();
        fragment.storeHelper = storeHelper.get();
    }
}
