/*
 * Drives the start screen's store summary panel. For one chosen store it builds an HTML
 * availability text, picks a header, the logo and the buttons, and animates them into view. The
 * owner must construct it, then call initCallbacks and initViews before anything else, because
 * most methods touch views that ButterKnife binds in initViews. The chosen store and order method
 * live in displayedStore and isDisplayedStoreForDelivery. onBestStoreSelected, the store picker
 * result, the buttons and onDeepLinkAction all set them, and onProceedToMenuButtonClicked reads
 * them. It then opens the order method picker, warns about subscription weekdays, or calls
 * selectStore, whose success fires the onStorePicked callback. Around this sit menu-group basket
 * checks, a one-time coming-soon email prompt and a loading-state toggle.
 */
package com.garrevio.whitelabel.activities.startactivity;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garrevio.sevenonetapbottle.R;
import com.garrevio.whitelabel.Analytics;
import com.garrevio.whitelabel.Constants;
import com.garrevio.whitelabel.StyleConstants;
import com.garrevio.whitelabel.activities.ActivityBase;
import com.garrevio.whitelabel.contextstack.ProgressStack;
import com.garrevio.whitelabel.di.DI;
import com.garrevio.whitelabel.fragments.ComingSoonDialogHelper;
import com.garrevio.whitelabel.fragments.ImageLoaderHelper;
import com.garrevio.whitelabel.fragments.OrderMethodPickerDialog;
import com.garrevio.whitelabel.fragments.StoreHelper;
import com.garrevio.whitelabel.fragments.storepicker.StorePickerFragment;
import com.garrevio.whitelabel.logic.usecases.UCComingSoonSubmission;
import com.garrevio.whitelabel.logic.usecases.basket.UCBasketClear;
import com.garrevio.whitelabel.logic.usecases.store.JStoreProfile;
import com.garrevio.whitelabel.logic.usecases.user.UCUserChangeSelectedStore;
import com.garrevio.whitelabel.logic.usecases.user.UCUserPickBestStore;
import com.garrevio.whitelabel.models.OrderMethod;
import com.garrevio.whitelabel.models.appstyle.AppStyle;
import com.garrevio.whitelabel.models.basket.Basket;
import com.garrevio.whitelabel.models.basket.BasketItem;
import com.garrevio.whitelabel.models.business.BusinessProfile;
import com.garrevio.whitelabel.models.business.OrderTimeModel;
import com.garrevio.whitelabel.models.business.Store;
import com.garrevio.whitelabel.models.business.StoreSubscription;
import com.garrevio.whitelabel.models.business.SubscriptionDay;
import com.garrevio.whitelabel.models.categories.ItemCache;
import com.garrevio.whitelabel.models.user.StoreCache;
import com.garrevio.whitelabel.models.user.StoreUserLocationData;
import com.garrevio.whitelabel.models.user.UserDetailsCache;
import com.garrevio.whitelabel.util.PriceFormatter;
import com.garrevio.whitelabel.util.Util;
import com.garrevio.whitelabel.views.DialogHelper;
import com.garrevio.whitelabel.views.EditTextSimple;
import com.garrevio.whitelabel.views.ImageViewStyled;
import com.squareup.picasso.Picasso;

import dagger.Lazy;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.joda.time.DateTime;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Implements the order method picker callbacks, so the dialog opened from
 * onProceedToMenuButtonClicked reports back through onDeliveryAgentSelected or
 * onCollectionSelected.
 */
public class StoresResultsPresenter implements OrderMethodPickerDialog.DeliveryPickerDialogCallbacks {
    @BindView(R.id.etPostcode) EditTextSimple etPostcode;

    @BindView(R.id.tvViewOtherStores) TextView tvViewOtherStores;

    @BindView(R.id.btnDelivery) Button btnDelivery;
    @BindView(R.id.btnCollection) Button btnCollection;

    /**
     * Use cases come in Lazy wrappers, so each one is only built on its first get() call and not
     * when the presenter is constructed.
     */
    @Inject Lazy<UCComingSoonSubmission> ucComingSoonSubmissionLazy;
    @Inject Lazy<UCUserPickBestStore> ucUserPickBestStoreLazy;
    @Inject Lazy<UCUserChangeSelectedStore> ucUserChangeSelectedStoreLazy;
    @Inject Lazy<UCBasketClear> ucBasketClearLazy;

    /**
     * Holds the coming-soon dialog opened in onBestStoreSelected, so that a successful email
     * submission can cancel it; it is set back to null after cancelling.
     */
    private MaterialDialog comingSoonDialog;
    /**
     * Turned false the first time the coming-soon dialog opens, so that dialog appears at most
     * once per presenter instance.
     */
    private boolean firstTimeComingSoonShown = true;
    /**
     * Example: if the basket holds menu group 3 and the newly displayed store has menuGroupId 5,
     * the ids differ and the basket is cleared asynchronously.
     */
    private int oldMenuGroupId = 0; // used to detect a menu group change that requires clearing the basket
    private LocationFinderPresenter locationFinderPresenter;

    /**
     * Captured from the root ConstraintLayout on the first resetLayout call that sees one, then
     * re-applied on every later reset to restore the starting constraints.
     */
    private ConstraintSet originalConstraintSet;

    /**
     * The order method passed to selectStore. It is set from the best-store outcome, the store
     * picker result, the delivery and collection buttons, and the click-and-collect path.
     */
    private boolean isDisplayedStoreForDelivery;
    /**
     * Only onCollectionSelected sets this true, and initViews resets it to false. Once it is true,
     * onProceedToMenuButtonClicked skips the order method picker dialog so it doesn't reopen in a
     * loop.
     */
    private boolean hasUserPickedOrderMethod;

    private View rootView;

    @Inject Lazy<Picasso> picassoLazy;

    @BindView(com.garrevio.whitelabel.R.id.ivStorePhone) ImageView ivStorePhone;

    @BindView(com.garrevio.whitelabel.R.id.llProgressBarStoreDescription) ViewGroup llProgressBarStoreDescription;
    @BindView(com.garrevio.whitelabel.R.id.pbStoreDescription) ProgressBar pbStoreDescription;

    @BindView(com.garrevio.whitelabel.R.id.tvOrDivider) View tvOrDivider;

    @BindView(R.id.ivStoreLogo) ImageView ivStoreLogo;
    @BindView(R.id.tvLogoDistance) TextView tvLogoDistance;
    @BindView(com.garrevio.whitelabel.R.id.tvAvailabilityHeader) TextView tvAvailabilityHeader;
    @BindView(com.garrevio.whitelabel.R.id.tvAvailabilityBody) TextView tvAvailabilityBody;
    @BindView(com.garrevio.whitelabel.R.id.tvAvailabilityHeaderCentered) TextView tvAvailabilityHeaderCentered;
    @BindView(com.garrevio.whitelabel.R.id.tvAvailabilityBodyCentered) TextView tvAvailabilityBodyCentered;
    @BindView(com.garrevio.whitelabel.R.id.tvOrderToYourTable) TextView tvOrderToYourTable;
    @BindView(com.garrevio.whitelabel.R.id.storeDescriptionLayout) ViewGroup storeDescriptionLayout;

    @BindView(R.id.cbSearch) Button cbSearch;

    @BindView(com.garrevio.whitelabel.R.id.ivLocationArrow) ImageViewStyled ivLocationArrow;
    @BindView(com.garrevio.whitelabel.R.id.tvFindNearestTakeaway) TextView tvFindNearestTakeaway;
    @BindView(com.garrevio.whitelabel.R.id.cbProceedToMenu) Button cbProceedToMenu;
    @BindView(com.garrevio.whitelabel.R.id.cbClickAndCollect) Button cbClickAndCollect;

    /**
     * Used for dialogs, the fragment manager, starting intents and string lookups; res is cached
     * from it once, in the constructor.
     */
    final ActivityBase activity;
    final Resources res;

    // this represents the store chosen on the basis of the user location
    @Nullable
    private Store displayedStore;

    @Inject Lazy<Analytics> analyticsLazy;

    @Inject AppStyle appStyle;
    @Inject Constants constants;
    @Inject ProgressStack progressStack;
    @Inject BusinessProfile businessProfile;

    @Inject Lazy<Basket> basketLazy;
    @Inject Lazy<ItemCache> itemCacheLazy;

    @Inject StyleConstants styleConstants;

    @Inject StoreCache storeCache;
    @Inject StoreHelper storeHelper;
    @Inject UserDetailsCache userDetailsCache;

    /**
     * All five callbacks start as no-ops in the constructor, so handlers can invoke them safely
     * even before initCallbacks runs. The default postcode listener returns null, which keeps the
     * coming-soon prompt from ever opening.
     */
    @NonNull private Action0 onOrderToYourTableTapped;
    @NonNull private Action0 onStorePicked;
    @NonNull private Action0 onRequestLayoutReset;
    @NonNull private Action1<String> onUpdatePostcodeFieldInput;
    @NonNull private PostcodeInputListener postcodeInputListener;

    public StoresResultsPresenter(ActivityBase activity) {
        DI.getAppComponent().inject(this);
        this.activity = activity;
        res = activity.getResources();
        onOrderToYourTableTapped = () -> {};
        onStorePicked = () -> {};
        onRequestLayoutReset = () -> {};
        onUpdatePostcodeFieldInput = s -> {};
        postcodeInputListener = () -> null;
    }

    /**
     * Replaces the constructor's no-op defaults; all arguments are marked non-null, because the
     * handlers call them without checks.
     */
    public void initCallbacks(@NonNull Action0 onOrderToYourTableTapped, @NonNull Action0 onStorePicked, @NonNull Action0 onRequestLayoutReset,
                              @NonNull Action1<String> onUpdatePostcodeFieldInput, @NonNull PostcodeInputListener postcodeInputListener) {
        this.onOrderToYourTableTapped = onOrderToYourTableTapped;
        this.onStorePicked = onStorePicked;
        this.onRequestLayoutReset = onRequestLayoutReset;
        this.onUpdatePostcodeFieldInput = onUpdatePostcodeFieldInput;
        this.postcodeInputListener = postcodeInputListener;
    }

    /**
     * Must run before any method that touches bound views. rootView is stored before resetLayout,
     * because resetLayout needs it to capture the original constraint set.
     */
    public void initViews(View rootView) {
        ButterKnife.bind(this, rootView);
        this.rootView = rootView;
        // Tints the indeterminate spinner opaque white: SRC_IN keeps the drawable's shape and
        // replaces its colour with the ARGB value 0xffffffff.
        pbStoreDescription.getIndeterminateDrawable().setColorFilter(0xffffffff, PorterDuff.Mode.SRC_IN);
        tvViewOtherStores.setOnClickListener(view -> onViewOtherStores());
        tvOrderToYourTable.setOnClickListener(view -> onOrderToYourTableTapped.call());
        cbProceedToMenu.setOnClickListener(view -> onProceedToMenuButtonClicked());
        btnDelivery.setOnClickListener(view -> onDeliveryButtonClicked());
        btnCollection.setOnClickListener(view -> onCollectionButtonClicked());
        // A freshly bound view starts with the order method undecided, so the picker dialog can be
        // offered again.
        hasUserPickedOrderMethod = false;
        resetLayout();

        // business id of the Denny's app
        if (businessProfile.businessId == 896) {
            // Only when businessId equals 896 is the extra click-and-collect button shown and
            // wired; resetLayout repeats the same check.
            adjustTheLayoutForDennys();
        }
    }

    /**
     * Makes cbClickAndCollect visible and routes its taps to selectTheFirstStoreAndGoToMenu
     * through onDennysButtonClicked.
     */
    private void adjustTheLayoutForDennys() {
        cbClickAndCollect.setVisibility(View.VISIBLE);
        cbClickAndCollect.setOnClickListener(this::onDennysButtonClicked);
    }

    /**
     * Optional. If it is never set, selectTheFirstStoreAndGoToMenu shows an error toast instead of
     * resolving a location.
     */
    public void setLocationFinderPresenter(LocationFinderPresenter locationFinderPresenter) {
        this.locationFinderPresenter = locationFinderPresenter;
    }

    private void onDennysButtonClicked(View view) {
        selectTheFirstStoreAndGoToMenu();
    }

    /**
     * Re-reads the displayed store from storeCache by its id, so the panel shows fresh cached
     * data. It does nothing when no store is displayed. If the cache returns null for that id, the
     * panel renders its nothing-available branch.
     */
    public void refreshStoreDescription() {
        if (displayedStore != null) {
            displayedStore = storeCache.getStore(displayedStore.storeId);
            invalidateStoreDescription(displayedStore);
        }
    }

    /**
     * The main branch needs a non-null store that has user location data and is not on order
     * pause; anything else falls to the no-open-stores branch. Lines are collected through append,
     * joined with <br> and rendered as HTML. Visibility choices are collected into locals first
     * and applied to the views after the branches. The parameter shadows the field of the same
     * name.
     */
    private void invalidateStoreDescription(@Nullable Store displayedStore) {
        StringBuilder storeDescriptionBuilder = new StringBuilder();
        // Left null when no header should show. Every branch either assigns it or deliberately
        // leaves it null, for example when both delivery and collection are available in the
        // menu-group layout.
        @Nullable Integer headerResId;
        String proceedToMenuBtnLabel;

        // True selects the centred header and body views without a logo; false selects the
        // left-aligned views next to the logo.
        boolean storeNameOnly;
        int logoVisibility;
        int proceedToMenuVisibility;
        int deliveryBtnVisibility;
        int collectionBtnVisibility;
        int viewOtherStoresVisibility;

        if (displayedStore != null && displayedStore.getStoreUserLocationData() != null && !displayedStore.orderPause) {
            StoreUserLocationData locationData = displayedStore.getStoreUserLocationData();
            // These two times drive most branches below: a null time is treated as that order
            // method not being currently available.
            DateTime earliestDeliveryTime = storeHelper.computeEarliestOrderCompletion(displayedStore, true, businessProfile.orderTimeModel);
            DateTime earliestCollectionTime = storeHelper.computeEarliestOrderCompletion(displayedStore, false, businessProfile.orderTimeModel);
            boolean deliveryAvailable = false;
            boolean collectionAvailable = false;

            // Under the subscription time model, availability comes from the store's subscriptions
            // rather than from the earliest times, which may still be null.
            if (businessProfile.orderTimeModel == OrderTimeModel.SUBSCRIPTION) {
                deliveryAvailable = storeHelper.hasOrderTypeForSubscription(displayedStore, true);
                collectionAvailable = storeHelper.hasOrderTypeForSubscription(displayedStore, false);
            }

            // When the menu is displayed automatically, the panel is not rendered at all: the code
            // proceeds straight to the menu flow and returns before any view changes.
            if (businessProfile.menuDisplayedAutomatically) {
                onProceedToMenuButtonClicked();
                return;
            }

            headerResId = null;
            // set when the store is shown as closed
            boolean isClosed = false;

            // The menu-group layout shows the store logo with its distance label beside
            // left-aligned text.
            if (businessProfile.useMenuGroups) {
                // load store image:
                ImageLoaderHelper.loadImage(picassoLazy.get(), ivStoreLogo, displayedStore.logo, styleConstants.IMAGE_STORE_LOGO_PLACEHOLDER.get());
                final String distanceLabel = displayedStore.getDistanceLabel(false);
                // The distance label only shows when distances aren't hidden and the label is
                // non-null and non-empty; otherwise the view is removed from layout.
                if (!businessProfile.hideStoreDistances && distanceLabel != null && !distanceLabel.isEmpty()) {
                    tvLogoDistance.setVisibility(View.VISIBLE);
                    tvLogoDistance.setText(distanceLabel);
                } else {
                    tvLogoDistance.setVisibility(View.GONE);
                }

                // If both methods are available, headerResId stays null and no header shows.
                // Example: delivery true and collection false reaches the deliveries-only branch;
                // both false means closed and sets isClosed.
                if (businessProfile.orderTimeModel == OrderTimeModel.SUBSCRIPTION) {
                    if (deliveryAvailable && collectionAvailable) {
                        // nothing - special case
                    } else if (!deliveryAvailable && collectionAvailable) {
                        headerResId = com.garrevio.whitelabel.R.string.startup_availability_collections_only;
                    } else if (deliveryAvailable) {
                        headerResId = com.garrevio.whitelabel.R.string.startup_availability_deliveries_only;
                    } else {
                        headerResId = com.garrevio.whitelabel.R.string.startup_availability_closed;
                        isClosed = true;
                    }
                } else {
                    // For timetable models, with both times null and slots in use, the header is
                    // closed only when a next-open delivery text exists and neither slot time is
                    // set. Otherwise the header stays null.
                    if (earliestDeliveryTime != null && earliestCollectionTime != null) {
                        // nothing - special case
                    } else if (earliestDeliveryTime == null && earliestCollectionTime != null) {
                        headerResId = com.garrevio.whitelabel.R.string.startup_availability_collections_only;
                    } else if (earliestDeliveryTime != null && earliestCollectionTime == null) {
                        headerResId = com.garrevio.whitelabel.R.string.startup_availability_deliveries_only;
                    } else if (!displayedStore.useTimeTableSlots) {
                        headerResId = com.garrevio.whitelabel.R.string.startup_availability_closed;
                        isClosed = true;
                    } else if (locationData.nextOpenDelivery != null && !locationData.nextOpenDelivery.isEmpty()
                            && locationData.earliestSlotDeliveryTime == null && locationData.earliestSlotCollectionTime == null) {
                        headerResId = com.garrevio.whitelabel.R.string.startup_availability_closed;
                        isClosed = true;
                    }
                }

                // * Appending the title (aka Takeaway name) if the list
                // is displayed grouped by menu groups
                if (displayedStore.contactPhoneNumber != null && !displayedStore.contactPhoneNumber.isEmpty()
                        && !businessProfile.useDeliveryFirms
                        && businessProfile.menuGroupStoreStyle != null
                        && !businessProfile.menuGroupStoreStyle.equals("hide_telephone")
                        ) {
                    // Both branches append the store name; only the phone icon differs. It shows
                    // when a phone number exists, delivery firms are off, and menuGroupStoreStyle
                    // is non-null and not "hide_telephone".
                    append(storeDescriptionBuilder, displayedStore.name);
                    ivStorePhone.setVisibility(View.VISIBLE);
                    // The lambda captures the method parameter, so it dials the number of the
                    // store rendered at that moment. ACTION_DIAL opens the dialer with the number
                    // filled in but does not place the call.
                    ivStorePhone.setOnClickListener(v -> {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + displayedStore.contactPhoneNumber));
                        v.getContext().startActivity(intent);
                    });
                } else {
                    append(storeDescriptionBuilder, displayedStore.name);
                    ivStorePhone.setVisibility(View.GONE);
                }

                // * Appending the delivery agent, or else the delivery cost and delivery details
                if (displayedStore.deliveryRedirect != null && displayedStore.deliveryRedirect.name != null && !displayedStore.deliveryRedirect.name.isEmpty()) {
                    // When a delivery agent with a non-empty name is set, its line replaces the
                    // delivery cost and every delivery timing line.
                    String deliveryAgentName = displayedStore.deliveryRedirect.name;
                    append(storeDescriptionBuilder, res.getString(com.garrevio.whitelabel.R.string.startup_availability_delivery_agent, deliveryAgentName));
                } else {
                    if (earliestDeliveryTime != null) {
                        // The delivery cost line appears only when an earliest delivery time
                        // exists; it is formatted with the store's price settings.
                        append(storeDescriptionBuilder, res.getString(com.garrevio.whitelabel.R.string.startup_store_description_delivery_cost_label, PriceFormatter.format(locationData.deliveryCost, false, displayedStore)));
                    }
                    // * Appending "text delivery", if defined
                    if (displayedStore.deliveryText != null && !displayedStore.deliveryText.isEmpty()) {
                        // A store-defined delivery text takes precedence over the subscription
                        // summary, the slot range and the computed earliest time.
                        append(storeDescriptionBuilder, displayedStore.deliveryText);
                    }
                    // * Appending the earliest delivery time
                    else if (businessProfile.orderTimeModel == OrderTimeModel.SUBSCRIPTION && deliveryAvailable) {
                        append(storeDescriptionBuilder, res.getString(com.garrevio.whitelabel.R.string.startup_availability_delivery, storeHelper.getSubscriptionSummary(displayedStore, res, true)));
                    } else if (displayedStore.useTimeTableSlots) {
                        // timetable slots
                        if (locationData.earliestSlotDeliveryTime != null) {
                            try {
                                // The slot string is expected as two date-time texts joined by " -
                                // ", each parsed by Joda's DateTime constructor. An unparsable
                                // part, or a missing second part that makes times[1] throw, is
                                // swallowed and the line is skipped.
                                final String [] times = locationData.earliestSlotDeliveryTime.split(" - ");
                                final DateTime startTime = new DateTime(times[0]);
                                final DateTime endTime = new DateTime(times[1]);
                                final String label = Util.getTimeSlotsLabel(businessProfile.deliveryTimePickerFormat, startTime, endTime);
                                append(storeDescriptionBuilder, res.getString(com.garrevio.whitelabel.R.string.startup_availability_earliest_delivery, label));
                            } catch (Exception ignore) {
                                // ignore it - nothing to Report
                            }
                        } else if (displayedStore.hasDeliveries && locationData.canDeliver) {
                            // A next-open delivery text is preferred. Otherwise the no-slots line
                            // is added only when the store isn't shown as closed, so the body
                            // doesn't repeat the closed header.
                            if (locationData.nextOpenDelivery != null && !locationData.nextOpenDelivery.isEmpty())
                                append(storeDescriptionBuilder, res.getString(com.garrevio.whitelabel.R.string.startup_availability_next_open_for_delivery, locationData.nextOpenDelivery));
                            else if (!isClosed) {
                                append(storeDescriptionBuilder, res.getString(com.garrevio.whitelabel.R.string.startup_availability_no_delivery_slots_available));
                            }
                        }
                    } else if (earliestDeliveryTime != null) {
                        // appending "earliest delivery" time if the "text delivery" field isn't defined
                        DateTime deliveryTime = Util.roundDate(earliestDeliveryTime, 5);
                        // The earliest delivery time goes through Util.roundDate with 5 before
                        // formatting, so the label shows the rounded value rather than the raw
                        // computed instant.
                        final String deliveryFormatted = Util.formatDateWithoutDay(activity, deliveryTime, businessProfile.orderTimeModel, businessProfile.showOrderDateOnly);
                        String storeDeliveryStr = res.getString(com.garrevio.whitelabel.R.string.startup_availability_earliest_delivery, deliveryFormatted);
                        append(storeDescriptionBuilder, storeDeliveryStr);
                    } else if (locationData.canDeliver && locationData.nextOpenDelivery != null && !locationData.nextOpenDelivery.isEmpty()) {
                        // A last resort when no earliest delivery time exists: it shows the next
                        // opening, but only if the location can be delivered to.
                        append(storeDescriptionBuilder, res.getString(com.garrevio.whitelabel.R.string.startup_availability_next_open_for_delivery, locationData.nextOpenDelivery));
                    }
                }


                // * Appending "earliest collection time"
                if (businessProfile.orderTimeModel == OrderTimeModel.SUBSCRIPTION && collectionAvailable) {
                    // Collection lines follow the delivery order of precedence: subscription
                    // summary, then slot range, then no-slots text, then earliest time. There is
                    // no collection counterpart to the agent or delivery text.
                    append(storeDescriptionBuilder, res.getString(com.garrevio.whitelabel.R.string.startup_availability_collection, storeHelper.getSubscriptionSummary(displayedStore, res, false)));
                } else if (displayedStore.useTimeTableSlots) {
                    if (locationData.earliestSlotCollectionTime != null) {
                        try {
                            final String [] times = locationData.earliestSlotCollectionTime.split(" - ");
                            final DateTime startTime = new DateTime(times[0]);
                            final DateTime endTime = new DateTime(times[1]);
                            final String label = Util.getTimeSlotsLabel(businessProfile.collectionTimePickerFormat, startTime, endTime);
                            append(storeDescriptionBuilder, res.getString(com.garrevio.whitelabel.R.string.startup_availability_earliest_collection, label));
                        } catch (Exception ignore) {
                            // ignore it - nothing to Report
                        }
                    } else if (displayedStore.hasCollections && !isClosed) {
                        // The same isClosed guard as for delivery keeps a no-slots line from
                        // contradicting a closed header.
                        final String value = res.getString(com.garrevio.whitelabel.R.string.startup_availability_no_collection_slots_available);
                        append(storeDescriptionBuilder, value);
                    }
                } else if (earliestCollectionTime != null) {
                    // appending "earliest collection" time
                    DateTime collectionTime = Util.roundDate(earliestCollectionTime, 5);
                    final String collectionFormatted = Util.formatDateWithoutDay(activity, collectionTime, businessProfile.orderTimeModel, businessProfile.showOrderDateOnly);
                    String storeCollectionStr = res.getString(com.garrevio.whitelabel.R.string.startup_availability_earliest_collection, collectionFormatted);
                    append(storeDescriptionBuilder, storeCollectionStr);
                }

                // The menu-group layout shows the logo and uses the left-aligned text views.
                logoVisibility = View.VISIBLE;
                storeNameOnly = false;
            } else {
                // Unlike the menu-group layout, this branch gives a header even when both methods
                // are available, using the combined deliveries-and-collections string.
                if (businessProfile.orderTimeModel == OrderTimeModel.SUBSCRIPTION) {
                    if (deliveryAvailable && collectionAvailable) {
                        headerResId = com.garrevio.whitelabel.R.string.startup_availability_deliveries_and_collections;
                    } else if (!deliveryAvailable && collectionAvailable) {
                        headerResId = com.garrevio.whitelabel.R.string.startup_availability_collections_only;
                    } else if (deliveryAvailable) {
                        headerResId = com.garrevio.whitelabel.R.string.startup_availability_deliveries_only;
                    } else {
                        headerResId = com.garrevio.whitelabel.R.string.startup_availability_closed;
                        isClosed = true;
                    }
                } else {
                    // timetable hours & timetable hours asap
                    if (earliestDeliveryTime != null && earliestCollectionTime != null) {
                        headerResId = com.garrevio.whitelabel.R.string.startup_availability_deliveries_and_collections;
                    } else if (earliestDeliveryTime == null && earliestCollectionTime != null) {
                        headerResId = com.garrevio.whitelabel.R.string.startup_availability_collections_only;
                    } else if (earliestDeliveryTime != null && earliestCollectionTime == null) {
                        headerResId = com.garrevio.whitelabel.R.string.startup_availability_deliveries_only;
                    } else if (!displayedStore.useTimeTableSlots) {
                        headerResId = com.garrevio.whitelabel.R.string.startup_availability_closed;
                        isClosed = true;
                    } else if (locationData.nextOpenDelivery != null && !locationData.nextOpenDelivery.isEmpty()
                            && locationData.earliestSlotDeliveryTime == null && locationData.earliestSlotCollectionTime == null) {
                        headerResId = com.garrevio.whitelabel.R.string.startup_availability_closed;
                        isClosed = true;
                    }
                }

                // * Appending the store type and name
                String storeName = res.getString(com.garrevio.whitelabel.R.string.startup_availability_type_name,
                        res.getString(businessProfile.getStoreNamePerNameModel(true)),
                        displayedStore.name);

                // Store type label and store name form the first body line, ahead of the distance
                // and order lines.
                if (storeName != null && !storeName.isEmpty()) {
                    append(storeDescriptionBuilder, storeName);
                }
                // * Appending the distance if distances are visible.
                if (!businessProfile.hideStoreDistances) {
                    // Here the distance goes into the body text rather than into tvLogoDistance,
                    // and there is no check for an empty label, only the hide setting.
                    append(storeDescriptionBuilder, res.getString(com.garrevio.whitelabel.R.string.startup_availability_distance, displayedStore.getDistanceLabel(false)));
                }

                // appending "storeDeliveryRedirectStr"
                if (displayedStore.deliveryRedirect != null && displayedStore.deliveryRedirect.name != null) {
                    // This branch only requires a non-null agent name, while the menu-group branch
                    // also rejects an empty one.
                    String deliveryAgentName = displayedStore.deliveryRedirect.name;
                    String storeDeliveryRedirectStr = res.getString(com.garrevio.whitelabel.R.string.startup_availability_delivery_agent, deliveryAgentName);
                    append(storeDescriptionBuilder, storeDeliveryRedirectStr);
                } else if (businessProfile.orderTimeModel == OrderTimeModel.SUBSCRIPTION && deliveryAvailable) {
                    append(storeDescriptionBuilder, res.getString(com.garrevio.whitelabel.R.string.startup_availability_delivery, storeHelper.getSubscriptionSummary(displayedStore, res, true)));
                } else if (displayedStore.useTimeTableSlots) {
                    // appending "storeDeliveryStr"
                    if (locationData.earliestSlotDeliveryTime != null) {
                        try {
                            final String [] times = locationData.earliestSlotDeliveryTime.split(" - ");
                            // appending the earliest -> latest delivery slot
                            final DateTime startTime = new DateTime(times[0]);
                            final DateTime endTime = new DateTime(times[1]);
                            final String label = Util.getTimeSlotsLabel(businessProfile.deliveryTimePickerFormat, startTime, endTime);
                            append(storeDescriptionBuilder, res.getString(com.garrevio.whitelabel.R.string.startup_availability_earliest_delivery, label));
                        } catch (Exception ignore) {
                            // ignore it - nothing to Report
                        }
                    } else  if (displayedStore.hasDeliveries && locationData.canDeliver) {
                        if (locationData.nextOpenDelivery != null && !locationData.nextOpenDelivery.isEmpty())
                            append(storeDescriptionBuilder, res.getString(com.garrevio.whitelabel.R.string.startup_availability_next_open_for_delivery, locationData.nextOpenDelivery));
                        else if (!isClosed) {
                            append(storeDescriptionBuilder, res.getString(com.garrevio.whitelabel.R.string.startup_availability_no_delivery_slots_available));
                        }
                    }
                } else if (earliestDeliveryTime != null) {
                    // appending "storeDeliveryStr" (not in timetable slots mode)
                    if (displayedStore.deliveryText != null && !displayedStore.deliveryText.isEmpty()) {
                        // Here the delivery text is used only when slots are off and an earliest
                        // delivery time exists, whereas the menu-group branch checks it regardless
                        // of times.
                        append(storeDescriptionBuilder, displayedStore.deliveryText);
                    } else {
                        DateTime deliveryTime = Util.roundDate(earliestDeliveryTime, 5);
                        final String deliveryFormatted = Util.formatDateWithoutDay(activity, deliveryTime, businessProfile.orderTimeModel, businessProfile.showOrderDateOnly);
                        String storeDeliveryStr = res.getString(com.garrevio.whitelabel.R.string.startup_availability_earliest_delivery, deliveryFormatted);
                        append(storeDescriptionBuilder, storeDeliveryStr);
                    }
                } else if (locationData.canDeliver && locationData.nextOpenDelivery != null && !locationData.nextOpenDelivery.isEmpty()) {
                    append(storeDescriptionBuilder, res.getString(com.garrevio.whitelabel.R.string.startup_availability_next_open_for_delivery, locationData.nextOpenDelivery));
                }

                // appending "storeCollectionStr"
                if (businessProfile.orderTimeModel == OrderTimeModel.SUBSCRIPTION && collectionAvailable) {
                    append(storeDescriptionBuilder, res.getString(com.garrevio.whitelabel.R.string.startup_availability_collection, storeHelper.getSubscriptionSummary(displayedStore, res, false)));
                } else if (displayedStore.useTimeTableSlots) {
                    if (locationData.earliestSlotCollectionTime != null) {
                        try {
                            final String [] times = locationData.earliestSlotCollectionTime.split(" - ");
                            final DateTime startTime = new DateTime(times[0]);
                            final DateTime endTime = new DateTime(times[1]);
                            final String label = Util.getTimeSlotsLabel(businessProfile.collectionTimePickerFormat, startTime, endTime);
                            append(storeDescriptionBuilder, res.getString(com.garrevio.whitelabel.R.string.startup_availability_earliest_collection, label));
                        } catch (Exception ignore) {
                            // ignore it - nothing to Report
                        }
                    } else if (displayedStore.hasCollections && !isClosed) {
                        final String value = res.getString(com.garrevio.whitelabel.R.string.startup_availability_no_collection_slots_available);
                        append(storeDescriptionBuilder, value);
                    }
                } else if (earliestCollectionTime != null) {
                    // appending "storeCollectionStr" (not in timetable slots mode)
                    DateTime collectionTime = Util.roundDate(earliestCollectionTime, 5);
                    final String collectionFormatted = Util.formatDateWithoutDay(activity, collectionTime, businessProfile.orderTimeModel, businessProfile.showOrderDateOnly);
                    String storeCollectionStr = res.getString(com.garrevio.whitelabel.R.string.startup_availability_earliest_collection, collectionFormatted);
                    append(storeDescriptionBuilder, storeCollectionStr);
                }

                // Without menu groups the logo is hidden and the body uses the centred views.
                logoVisibility = View.GONE;
                storeNameOnly = true;
            }

            // There is no order availability at this moment in time
            // for this store. In this case, only offer to view the menu.
            if ((displayedStore.useTimeTableSlots
                    && locationData.earliestSlotCollectionTime == null
                    && locationData.earliestSlotDeliveryTime == null)
                    || (earliestDeliveryTime == null && earliestCollectionTime == null)) {
                // Worked case: with slots on and an earliest slot delivery time set, but both
                // earliest times null, the second condition still holds, so the label is View
                // menu. Place your order needs both conditions false.
                proceedToMenuBtnLabel = res.getString(com.garrevio.whitelabel.R.string.startup_view_menu);
            } else {
                proceedToMenuBtnLabel = res.getString(com.garrevio.whitelabel.R.string.startup_place_your_order);
            }

            // separate delivery & collection buttons replace the continue button when both order methods are available
            if ("separate_options".equals(businessProfile.startScreenAppContinueButton)) {
                // Separate delivery and collection buttons replace the continue button if any one
                // of three holds: both earliest times exist, both slot times exist in slot mode,
                // or a subscription store has a WEEKDAYS cycle with both methods available.
                boolean bothAvailable = earliestDeliveryTime != null && earliestCollectionTime != null;
                boolean bothSlotsAvailable = displayedStore.useTimeTableSlots
                        && locationData.earliestSlotDeliveryTime != null
                        && locationData.earliestSlotCollectionTime != null;
                boolean bothSubscriptionsAvailable = businessProfile.orderTimeModel == OrderTimeModel.SUBSCRIPTION
                        && storeHelper.hasCycleType(displayedStore, StoreSubscription.CycleType.WEEKDAYS)
                        && deliveryAvailable && collectionAvailable;
                if (bothAvailable || bothSlotsAvailable || bothSubscriptionsAvailable) {
                    // The continue button is hidden because the two method buttons take its place;
                    // they set isDisplayedStoreForDelivery before proceeding.
                    proceedToMenuVisibility = View.GONE;
                    deliveryBtnVisibility = View.VISIBLE;
                    collectionBtnVisibility = View.VISIBLE;
                } else {
                    proceedToMenuVisibility = View.VISIBLE;
                    deliveryBtnVisibility = View.GONE;
                    collectionBtnVisibility = View.GONE;
                }
            } else {
                proceedToMenuVisibility = View.VISIBLE;
                deliveryBtnVisibility = View.GONE;
                collectionBtnVisibility = View.GONE;
            }

            // set view other stores
            if (storeHelper.shouldShowViewOtherStores(storeCache.getStores())) {
                // The separator argument is a newline when a cached store supports ordering to
                // table and the traits override is off, putting the link text on its own line;
                // otherwise it is a space.
                String otherStoresString = res.getString(businessProfile.getStoreNamePerNameModel(true, true));
                tvViewOtherStores.setText(res.getString(com.garrevio.whitelabel.R.string.startup_view_other,
                        storeHelper.hasOrderToTable(storeCache.getStores())
                                && !constants.useTraitsOverride() ? "\n" : " ",
                        otherStoresString));
                viewOtherStoresVisibility = View.VISIBLE;
            } else {
                // Cleared so no previous store's label lingers while the link is hidden.
                tvViewOtherStores.setText("");
                viewOtherStoresVisibility = View.GONE;
            }

        } else {
            // the case where there are no open stores around
            headerResId = com.garrevio.whitelabel.R.string.startup_availability_nothing_available_sorry;

            // if there's a holiday message -> show it instead
            String holidayMessage = storeHelper.getAnyHolidayMessage(storeCache.getStores());
            // Any holiday message from the cached stores replaces the generic no-open-stores
            // sentence.
            if (holidayMessage != null) {
                append(storeDescriptionBuilder, holidayMessage);
            } else {
                // Looks up a store naming string resource via getStoreNamePerNameModel(false,
                // true) and fills it into the no-open sentence.
                final int storeKey = businessProfile.getStoreNamePerNameModel(false, true);
                String storeName = res.getString(storeKey);
                append(storeDescriptionBuilder, res.getString(com.garrevio.whitelabel.R.string.startup_availability_no_open, storeName));
            }

            // In this branch the button can only offer the menu, never ordering.
            proceedToMenuBtnLabel = res.getString(com.garrevio.whitelabel.R.string.startup_view_menu);

            // Hide the "View Menu" button when there is no store or more than one menu group
            if (this.displayedStore != null && !hasMultipleMenuGroups()) {
                // Reads the field, not the parameter. View menu shows only when a store is set and
                // the cached stores span at most one menu group.
                proceedToMenuVisibility = View.VISIBLE;
            } else {
                proceedToMenuVisibility = View.GONE;
            }
            // No order method buttons, logo or other-stores link appear when nothing is available.
            deliveryBtnVisibility = View.GONE;
            logoVisibility = View.GONE;
            storeNameOnly = true;
            collectionBtnVisibility = View.GONE;
            viewOtherStoresVisibility = View.GONE;
        }

        // Set header text:
        if (headerResId != null) {
            // Exactly one header view ends up visible: the centred one when storeNameOnly,
            // otherwise the left-aligned one. The other is hidden and emptied.
            if (storeNameOnly) {
                tvAvailabilityHeader.setVisibility(View.GONE);
                tvAvailabilityHeader.setText("");
                tvAvailabilityHeaderCentered.setVisibility(View.VISIBLE);
                tvAvailabilityHeaderCentered.setText(headerResId);
            } else {
                tvAvailabilityHeader.setVisibility(View.VISIBLE);
                tvAvailabilityHeader.setText(headerResId);
                tvAvailabilityHeaderCentered.setVisibility(View.GONE);
                tvAvailabilityHeaderCentered.setText("");
            }
        } else {
            // With no header, both header views are hidden and emptied.
            tvAvailabilityHeader.setVisibility(View.GONE);
            tvAvailabilityHeader.setText("");
            tvAvailabilityHeaderCentered.setVisibility(View.GONE);
            tvAvailabilityHeaderCentered.setText("");
        }

        // Set logo image:
        ivStoreLogo.setVisibility(logoVisibility);
        tvLogoDistance.setVisibility(logoVisibility);

        // Set text:
        if (storeNameOnly) {
            // Html.fromHtml turns the <br> separators into line breaks; any markup inside
            // store-provided strings is interpreted as well.
            tvAvailabilityBody.setVisibility(View.GONE);
            tvAvailabilityBody.setText("");
            tvAvailabilityBodyCentered.setVisibility(View.VISIBLE);
            tvAvailabilityBodyCentered.setText(Html.fromHtml(storeDescriptionBuilder.toString()));
        } else {
            tvAvailabilityBody.setVisibility(View.VISIBLE);
            tvAvailabilityBody.setText(Html.fromHtml(storeDescriptionBuilder.toString()));
            tvAvailabilityBodyCentered.setVisibility(View.GONE);
            tvAvailabilityBodyCentered.setText("");
        }

        // Set View Other Stores button
        tvViewOtherStores.setVisibility(viewOtherStoresVisibility);

        // keep the button's space when no button at all is shown
        int proceedVisibility = proceedToMenuVisibility == View.GONE
                && deliveryBtnVisibility == View.GONE
                && collectionBtnVisibility == View.GONE ? View.INVISIBLE : proceedToMenuVisibility;
        // Worked case: in the no-store branch with several menu groups, all three visibilities are
        // GONE, so the button becomes INVISIBLE and keeps its layout space.
        cbProceedToMenu.setVisibility(proceedVisibility);
        cbProceedToMenu.setText(proceedToMenuBtnLabel);

        // The description fades and scales in from 0.25 over 333 ms, started straight away and
        // separately from the animator set below.
        showStoreDescription();

        // Each factory call immediately makes its view VISIBLE at alpha 0 and returns an unstarted
        // animator. Views that shouldn't appear are set GONE again below.
        ValueAnimator descriptionAnimator = getAppearingAnimationForView(storeDescriptionLayout, new LinearInterpolator());
        ValueAnimator deliveryAnimator = getAppearingAnimationForView(btnDelivery, new OvershootInterpolator());
        ValueAnimator collectionAnimator = getAppearingAnimationForView(btnCollection, new OvershootInterpolator());
        // Creating this animator makes tvOrderToYourTable VISIBLE at alpha 0 on every call; it is
        // hidden again below when there is no order-to-table store.
        ValueAnimator orderToYourTableAnimator = getAppearingAnimationForView(tvOrderToYourTable, new LinearInterpolator());

        // The set starts every animator passed to play together when animatorSet.start() runs.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(descriptionAnimator);
        boolean showDeliveryButton = deliveryBtnVisibility == View.VISIBLE;
        boolean showCollectionButton = collectionBtnVisibility == View.VISIBLE;
        if (showDeliveryButton && showCollectionButton) {
            animatorSet.playTogether(deliveryAnimator, collectionAnimator);
        }
        if (showDeliveryButton) {
            animatorSet.play(deliveryAnimator);
        } else {
            // The factory already made this button VISIBLE at alpha 0, so it has to be set GONE
            // here to take it out of the layout.
            btnDelivery.setVisibility(View.GONE);
        }
        if (showCollectionButton) {
            animatorSet.play(collectionAnimator);
        } else {
            btnCollection.setVisibility(View.GONE);
        }
        // The order-to-table link is animated in only when a cached store supports ordering to
        // table.
        if (storeHelper.hasOrderToTable(storeCache.getStores())) {
            animatorSet.play(orderToYourTableAnimator);
        } else {
            tvOrderToYourTable.setVisibility(View.GONE);
        }
        animatorSet.start();

        // the "order to your table" text breaks its line like the "view other stores" text
        tvViewOtherStores.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first layout pass, so it runs once per
                // render; each call to this method registers a new one.
                tvViewOtherStores.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                String tableName = res.getString(businessProfile.getTableNamePerNameModel(true));
                // Worked case: if the other-stores link is visible and wraps to 2 lines, the
                // separator is "\n", so the order-to-table text wraps the same way; any other line
                // count uses a space.
                boolean isTwoLines = tvViewOtherStores.getVisibility() == View.VISIBLE
                        && tvViewOtherStores.getLineCount() == 2;
                tvOrderToYourTable.setText(res.getString(com.garrevio.whitelabel.R.string.startup_view_order_to_your_table,
                        isTwoLines ? "\n" : " ", tableName));
            }
        });

        if (rootView != null) {
            ConstraintLayout constraintLayout = (ConstraintLayout) rootView;
            ConstraintSet cs = new ConstraintSet();
            cs.clone(constraintLayout);
        }
    }

    private void animateAppearIn(View view) {
        view.setAlpha(0);
        view.setVisibility(View.VISIBLE);
        ValueAnimator va = ValueAnimator.ofFloat(0.33f, 1.0f);
        va.setInterpolator(new LinearInterpolator());
        va.setDuration(333);
        va.addUpdateListener(animation -> {
            float animatedValue = (float) animation.getAnimatedValue();
            view.setScaleX(animatedValue);
            view.setScaleY(animatedValue);
            view.setAlpha(animatedValue);
        });
        va.start();
    }

    /**
     * Returns false whenever menu groups are off. Otherwise it counts distinct menuGroupId values:
     * ids 1, 1, 2 give the set {1, 2} of size 2, so true; an empty store list gives false.
     */
    private boolean hasMultipleMenuGroups() {
        boolean hasMultipleMenuGroups = false;
        if (businessProfile.useMenuGroups) {
            Set<Integer> menuGroupIds = new HashSet<>();

            for (Store store : storeCache.getStores()) {
                menuGroupIds.add(store.menuGroupId);
            }

            hasMultipleMenuGroups = menuGroupIds.size() > 1;
        }
        return hasMultipleMenuGroups;
    }

    /**
     * Puts <br> before every line except the first and skips null strings, so there are no blank
     * lines. Example: appending "A", null, then "B" yields "A<br>B".
     */
    private void append(StringBuilder storeDescriptionBuilder, String str) {
        if (storeDescriptionBuilder != null && str != null) {
            if (storeDescriptionBuilder.length() > 0) {
                storeDescriptionBuilder.append("<br>");
            }
            storeDescriptionBuilder.append(str);
        }
    }

    /**
     * Hides every part of the panel, including the spinner. cbClickAndCollect is not hidden here,
     * only re-shown for the matching business id.
     */
    public void resetLayout() {
        llProgressBarStoreDescription.setVisibility(View.GONE);
        storeDescriptionLayout.setVisibility(View.GONE);
        ivStoreLogo.setVisibility(View.GONE);
        tvLogoDistance.setVisibility(View.GONE);
        tvAvailabilityHeader.setVisibility(View.GONE);
        tvAvailabilityBody.setVisibility(View.GONE);
        tvAvailabilityHeaderCentered.setVisibility(View.GONE);
        tvAvailabilityBodyCentered.setVisibility(View.GONE);
        tvViewOtherStores.setVisibility(View.GONE);
        tvOrderToYourTable.setVisibility(View.GONE);
        cbProceedToMenu.setVisibility(View.GONE);
        btnDelivery.setVisibility(View.GONE);
        btnCollection.setVisibility(View.GONE);

        // business id of the Denny's app
        if (businessProfile.businessId == 896) {
            adjustTheLayoutForDennys();
        }

        // On the first call the current constraints are saved; on later calls the saved set is
        // re-applied. If rootView is null or not a ConstraintLayout, neither step happens.
        if (originalConstraintSet == null) {
            if (rootView instanceof ConstraintLayout) {
                ConstraintLayout constraintLayout = (ConstraintLayout) rootView;
                originalConstraintSet = new ConstraintSet();
                originalConstraintSet.clone(constraintLayout);
            }
        } else {
            if (rootView instanceof ConstraintLayout) {
                ConstraintLayout constraintLayout = (ConstraintLayout) rootView;
                originalConstraintSet.applyTo(constraintLayout);
            }
        }

    }

    /**
     * Opens the store picker as a dialog padded for the status bar; the chosen store and order
     * method come back through onStorePickerResult.
     */
    private void onViewOtherStores() {
        StorePickerFragment storePickerFragment = new StorePickerFragment();
        storePickerFragment.padForStatusBar();
        storePickerFragment.showDialog((store, isForDelivery) -> onStorePickerResult(store, isForDelivery),
                activity.getSupportFragmentManager());
    }

    /**
     * Records the picked store and method. For businessId 772 it proceeds at once through
     * onStorePicked, without re-rendering or calling selectStore; any other business re-renders
     * the panel.
     */
    private void onStorePickerResult(Store store, boolean isForDelivery) {
        this.displayedStore = store;
        this.isDisplayedStoreForDelivery = isForDelivery;
        // this business goes straight on with the picked store
        if (businessProfile.businessId == 772) {
            onStorePicked.call();
        } else {
            invalidateStoreDescription(this.displayedStore);
        }
    }

    /**
     * With proceedToMenuAfter true, the panel isn't redrawn, because the flow continues to the
     * menu, either directly or after a basket clear.
     */
    public void onBestStoreSelected(UCUserPickBestStore.Outcome bestStoreOutcome, boolean proceedToMenuAfter) {
        displayedStore = bestStoreOutcome.bestMatchStore;
        isDisplayedStoreForDelivery = bestStoreOutcome.bestMatchStoreOrderMethod == OrderMethod.DELIVERY;

        if (!proceedToMenuAfter) {
            invalidateStoreDescription(displayedStore);
        }

        // Read once here and captured by the dialog callback, so the submission uses the postcode
        // typed when the dialog opened.
        @Nullable String inputPostcode = postcodeInputListener.getCurrentPostcodeInput();

        // The coming-soon prompt needs all of these: a non-empty coming-soon text, first time
        // only, a postcode not covered by delivery, and a non-empty typed postcode.
        if (businessProfile.getComingSoonText() != null
                && !businessProfile.getComingSoonText().isEmpty()
                && firstTimeComingSoonShown
                && !bestStoreOutcome.postcodeCoveredByDelivery
                && inputPostcode != null
                && !inputPostcode.isEmpty()) {
            firstTimeComingSoonShown = false;
            comingSoonDialog = ComingSoonDialogHelper.showDialog(activity, businessProfile.getComingSoonText(),
                    (inputEmail) -> onComingSoonSubmissionDialogSend(inputEmail, inputPostcode));
        }

        // this is necessary, as we might want to empty the basket if the store that we've selected has a different menu group id than the one that the basket has;
        // checking the new selected store. If the new selection doesn't match the old one, we need to empty the basket.
        if (businessProfile.useMenuGroups) {
            // Saves the basket's current menu group before the comparison with the newly displayed
            // store below.
            oldMenuGroupId = basketLazy.get().menuGroupId;
        }

        if (businessProfile.useMenuGroups) {
            final Basket basket = basketLazy.get();
            final BasketItem[] basketItems = basket.basketItemsArray;

            // The item cache is cleared on every best-store result while menu groups are on,
            // whether or not the basket changes.
            itemCacheLazy.get().clear();

            // only relevant if there are any items in the basket
            if (this.displayedStore != null && basketItems != null && basketItems.length > 0) {
                // On a menu group mismatch, the basket is cleared under the "clearBasket" progress
                // key, and both the success and error callbacks remove that key. Afterwards the
                // flow either proceeds to the menu or explains the incompatibility.
                if (oldMenuGroupId != this.displayedStore.menuGroupId) {

                    progressStack.add(com.garrevio.whitelabel.R.string.progress_basket_change, "clearBasket");
                    ucBasketClearLazy.get().requestAsync(null).subscribe(clearedBasket -> {
                        progressStack.remove("clearBasket");
                        if (proceedToMenuAfter) {
                            onProceedToMenuButtonClicked();
                        } else {
                            // Picks one of three region variants of the incompatible-location
                            // message.
                            int resID = businessProfile.getResID(
                                    com.garrevio.whitelabel.R.string.menu_groups_incompatible_location_UK,
                                    com.garrevio.whitelabel.R.string.menu_groups_incompatible_location_CA,
                                    com.garrevio.whitelabel.R.string.menu_groups_incompatible_location_US);
                            DialogHelper.builderWithAppStyle(this.activity)
                                    .title(com.garrevio.whitelabel.R.string.menu_groups_incompatible_basket_and_location)
                                    .positiveText(com.garrevio.whitelabel.R.string.ok)
                                    .content(resID)
                                    .onPositive((d, a) -> d.dismiss())
                                    .show();
                        }
                    }, true, () -> progressStack.remove("clearBasket"));
                } else if (bestStoreOutcome.menuGroupCompatibleStore != bestStoreOutcome.bestOpenStore
                        && bestStoreOutcome.bestOpenStore != null
                        && bestStoreOutcome.bestOpenStore.getStoreUserLocationData() != null
                        && !basket.deliveryInformation.isForDelivery) {

                    // we're trying to give a warning here
                    DialogHelper.builderWithAppStyle(activity)
                            .title(com.garrevio.whitelabel.R.string.menu_groups_incompatible_basket_and_location)
                            .positiveText(com.garrevio.whitelabel.R.string.ok)
                            .onPositive((d, a) -> d.dismiss())
                            .content(com.garrevio.whitelabel.R.string.menu_groups_compatible_collection_not_nearest)
                            .negativeText(com.garrevio.whitelabel.R.string.menu_groups_nearest_location)
                            .onNegative((d, a) -> {
                                // This warning applies when the compatible store isn't the nearest
                                // open store and the basket is for collection. Choosing the
                                // nearest store selects bestOpenStore, with delivery taken from
                                // its canDeliver flag, then clears the basket and re-renders.
                                d.dismiss();
                                if (bestStoreOutcome.bestOpenStore != null) {
                                    UCUserChangeSelectedStore.RequestWrapper req = UCUserChangeSelectedStore.createRequest(
                                            bestStoreOutcome.bestOpenStore.storeId,
                                            bestStoreOutcome.bestOpenStore.getStoreUserLocationData().canDeliver,
                                            storeHelper.getAnySubscriptionCycle(bestStoreOutcome.bestOpenStore));
                                    // Reuses the same progress text as selectStore, but under its
                                    // own key so the two can't remove each other's entry.
                                    String progressMsg = res.getString(com.garrevio.whitelabel.R.string.progress_selecting_store, res.getString(businessProfile.getStoreNamePerNameModel(false)));
                                    progressStack.add(progressMsg, "changeToNearestStore");

                                    // The basket clear is requested inside the selection callback,
                                    // so it only starts after the store change emits. Either error
                                    // path removes the progress entry.
                                    ucUserChangeSelectedStoreLazy.get().requestAsync(req).subscribe(success -> {
                                        ucBasketClearLazy.get().requestAsync(null)
                                                .subscribe(cleared -> {
                                                    progressStack.remove("changeToNearestStore");
                                                    // The panel re-renders from the cache's selected
                                                    // store rather than from the outcome object, so it
                                                    // shows what the change actually selected.
                                                    this.displayedStore = storeCache.getSelectedStore();
                                                    // refresh the description of the selected store
                                                    invalidateStoreDescription(this.displayedStore);
                                                }, true, () -> progressStack.remove("changeToNearestStore"));
                                    }, true, () -> progressStack.remove("changeToNearestStore"));
                                }
                            })
                            .show();
                } else if (proceedToMenuAfter) {
                    // When the basket is compatible and there is no warning, the flow can go
                    // straight to the menu.
                    onProceedToMenuButtonClicked();
                }
            }

            // The store picker may open automatically right after a result. This runs without
            // waiting for any basket clear still in flight.
            if (!proceedToMenuAfter && businessProfile.storePickerDisplayedAutomatically) {

                if (storeHelper.shouldShowViewOtherStores(storeCache.getStores())) {
                    onViewOtherStores();
                }
            }
        } else {
            // Without menu groups there are no basket or item cache checks.
            if (proceedToMenuAfter) {
                onProceedToMenuButtonClicked();
            }
        }
    }

    /**
     * Selects the first cached store for collection, skipping the subscription weekday checks; an
     * empty store list does nothing.
     */
    public void selectStoreForCollection() {
        List<Store> stores = storeCache.getStores();
        if (!stores.isEmpty()) {
            selectStore(stores.get(0), false);
        }
    }

    private void onProceedToMenuButtonClicked() {
        analyticsLazy.get().actionHit("continue_order_from_find_store");

        if (displayedStore != null) {

            // Delivery by agent counts as possible if the store accepts such orders now or will
            // later today.
            final DateTime currentTime = Util.getCurrentTime();
            final boolean canAdvanceOrderForDelivery = storeHelper.acceptsOrders(displayedStore, OrderMethod.DELIVERY_BY_AGENT, currentTime)
                    || storeHelper.willAcceptOrdersToday(displayedStore, OrderMethod.DELIVERY_BY_AGENT, currentTime);

            // The picker opens only while the user hasn't chosen collection in it yet. It relies
            // on deliveryRedirect being non-null whenever agent delivery is possible.
            if (canAdvanceOrderForDelivery && !hasUserPickedOrderMethod) {
                // find out if an order for collection can be placed for this store:
                final boolean canAdvanceOrderForCollection = storeHelper.acceptsOrders(displayedStore, OrderMethod.COLLECTION, currentTime)
                        || storeHelper.willAcceptOrdersToday(displayedStore, OrderMethod.COLLECTION, currentTime);
                // let the user pick between the delivery agent and collection
                OrderMethodPickerDialog orderMethodPickerDialog = OrderMethodPickerDialog.getInstance(
                        displayedStore.deliveryRedirect.name, canAdvanceOrderForCollection, this);
                orderMethodPickerDialog.show(activity.getSupportFragmentManager(), OrderMethodPickerDialog.class.getSimpleName());

            } else {
                // Under subscriptions, a warning is only considered when a store is already
                // selected and either the store or the delivery flag differs from the basket's.
                if (businessProfile.orderTimeModel == OrderTimeModel.SUBSCRIPTION) {

                    if (storeCache.getSelectedStore() != null &&
                            (storeCache.getSelectedStore().storeId != displayedStore.storeId
                                || basketLazy.get().deliveryInformation.isForDelivery != isDisplayedStoreForDelivery)) {


                        // A non-empty set of incompatible weekdays opens a two-button dialog; only
                        // the continue button goes on to selectStore.
                        Set<Integer> incompatibleWeekDays = basketLazy.get().incompatibleSubscriptionWeekdays(
                                displayedStore.storeId,
                                isDisplayedStoreForDelivery);
                        if (incompatibleWeekDays != null && incompatibleWeekDays.size() > 0) {
                            String weekdays = SubscriptionDay.getDaysLabels(incompatibleWeekDays);
                            DialogHelper.showInfoDialogWithTwoButtons(activity,
                                    res.getString(com.garrevio.whitelabel.R.string.store_select_subscription_weekdays_differ_title),
                                    res.getString(com.garrevio.whitelabel.R.string.store_select_subscription_weekdays_differ_message, weekdays),
                                    res.getString(com.garrevio.whitelabel.R.string.store_select_subscription_weekdays_differ_continue_button),
                                    res.getString(com.garrevio.whitelabel.R.string.cancel),
                                    new MaterialDialog.ButtonCallback() {
                                        @Override public void onPositive(MaterialDialog dialog) {
                                            super.onPositive(dialog);
                                            selectStore(displayedStore, isDisplayedStoreForDelivery);
                                        }
                                    } );
                        } else  {
                            selectStore(displayedStore, isDisplayedStoreForDelivery);
                        }
                    } else {
                        selectStore(displayedStore, isDisplayedStoreForDelivery);
                    }
                } else {
                    selectStore(displayedStore, isDisplayedStoreForDelivery);
                }
            }
        } else {
            // With no displayed store, control passes to the owner through onStorePicked without
            // any selection request.
            onStorePicked.call();
        }
    }

    /**
     * Runs only when the profile has exactly one store. It builds a Store from that profile with
     * null location arguments, then resolves the user location from the store's postcode before
     * continuing.
     */
    void selectTheFirstStoreAndGoToMenu() {
        if (businessProfile.storeProfiles == null || businessProfile.storeProfiles.length != 1)  return;
        JStoreProfile storeProfile = businessProfile.storeProfiles[0];
        displayedStore = new Store(businessProfile, storeProfile,
                businessProfile.getOrderTimeModel(), constants, null, null, businessProfile.getOrderRequestTimeMinutesWindow());

        // Without a location finder the flow stops with an error toast; the continuation only runs
        // from the location callback.
        if (locationFinderPresenter != null) {
            locationFinderPresenter.setUserLocationForClickAndCollect(displayedStore.postCode,
                    locatedPostcode -> {
                        continueSelectTheFirstStoreAndGoToMenu();
                    });
        } else
            Toast.makeText(activity.getApplicationContext(), "Ups, error occurred. Please try again later.", Toast.LENGTH_LONG).show();
    }

    /**
     * A store without collections hides the click-and-collect button and stops. Every path that
     * continues sets collection and proceeds; timetable-hours models ask first when the store is
     * closed for collection.
     */
    private void continueSelectTheFirstStoreAndGoToMenu() {
        if (!displayedStore.hasCollections) {
            cbClickAndCollect.setVisibility(View.GONE);
            return;
        }

        // Uses DateTime.now() here, while onProceedToMenuButtonClicked takes its time from
        // Util.getCurrentTime().
        final DateTime currentTime = DateTime.now();
        if (!storeHelper.isOpenFor(displayedStore, false, currentTime)) {
            if (businessProfile.orderTimeModel == OrderTimeModel.TIMETABLE_HOURS_ONLY
                    || businessProfile.orderTimeModel == OrderTimeModel.TIMETABLE_HOURS_ONLY_ASAP) {
                final String takeawayName = displayedStore.name;
                DialogHelper.builderWithAppStyle(activity)
                        .title(takeawayName)
                        .positiveText("Menu")
                        .negativeText("Cancel")
                        .content(takeawayName + " is closed for collection at the moment. You can still browse the store's menu.")
                        .onPositive((d,a) -> {
                            d.dismiss();
                            isDisplayedStoreForDelivery = false;
                            onProceedToMenuButtonClicked();
                        })
                        .onNegative((d,a) -> {
                            d.dismiss();
                        })
                        .show();
            } else {
                isDisplayedStoreForDelivery = false;
                onProceedToMenuButtonClicked();
            }
        } else {
            isDisplayedStoreForDelivery = false;
            onProceedToMenuButtonClicked();
        }
    }

    /**
     * Sets delivery and proceeds; hasUserPickedOrderMethod stays unchanged, so the agent picker
     * can still open.
     */
    private void onDeliveryButtonClicked() {
        isDisplayedStoreForDelivery = true;
        onProceedToMenuButtonClicked();
    }

    private void onCollectionButtonClicked() {
        isDisplayedStoreForDelivery = false;
        onProceedToMenuButtonClicked();
    }

    /**
     * A null store is ignored. Progress is keyed "selectStore" and removed on both success and
     * error. onStorePicked fires only when the use case emits true.
     */
    private void selectStore(@Nullable Store store, boolean isForDelivery) {
        if (store != null) {

            UCUserChangeSelectedStore.RequestWrapper req = UCUserChangeSelectedStore.createRequest(
                    store.storeId,
                    isForDelivery,
                    storeHelper.getAnySubscriptionCycle(store));
            String progressMsg = res.getString(com.garrevio.whitelabel.R.string.progress_selecting_store, res.getString(businessProfile.getStoreNamePerNameModel(false)));

            // indicate to the user
            progressStack.add(progressMsg, "selectStore");

            ucUserChangeSelectedStoreLazy.get().requestAsync(req).subscribe(success -> {
                progressStack.remove("selectStore");

                if (success) {
                    onStorePicked.call();
                }
            }, true, () -> progressStack.remove("selectStore"));
        }
    }

    @Override
    public void onDeliveryAgentSelected() {
        // Opens the delivery agent's URL in a viewer app; a missing store, redirect or URL shows
        // an error toast instead.
        if (displayedStore != null && displayedStore.deliveryRedirect != null && displayedStore.deliveryRedirect.url != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(displayedStore.deliveryRedirect.url));
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, "Error occurred - please try again", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCollectionSelected() {
        // Set before proceeding again, so the re-entered onProceedToMenuButtonClicked doesn't
        // reopen the picker dialog.
        hasUserPickedOrderMethod = true;
        onCollectionButtonClicked();
    }

    /**
     * A null response or null result is ignored. Success cancels the prompt and confirms. A server
     * email error shows its message. Anything else, including the error callback, shows the
     * general error header.
     */
    private void onComingSoonSubmissionDialogSend(String inputEmail, String inputPostcode) {
        UCComingSoonSubmission.Request req = UCComingSoonSubmission.createRequest(inputEmail, inputPostcode);
        ucComingSoonSubmissionLazy.get().requestAsync(req).subscribe(resp -> {
            if (resp != null && resp.result != null) {
                if (resp.result.status) {
                    // Close dialogs from this call hierarchy
                    if (comingSoonDialog != null) {
                        comingSoonDialog.cancel();
                        comingSoonDialog = null;
                    }
                    activity.showInfoDialog(com.garrevio.whitelabel.R.string.start_new_stores_email_sent_title,
                            com.garrevio.whitelabel.R.string.start_new_stores_email_sent_message, null);
                } else if (resp.result.errors != null && resp.result.errors.email != null) {
                    showComingSoonError(resp.result.errors.email);
                } else {
                    showComingSoonError(activity.getString(com.garrevio.whitelabel.R.string.error_general_header));
                }
            }
        }, true, () -> showComingSoonError(activity.getString(com.garrevio.whitelabel.R.string.error_general_header)));
    }

    /**
     * Inflates a standalone error view each time. A null message leaves the layout's own text in
     * place; the dialog closes on OK.
     */
    private void showComingSoonError(String html) {
        LinearLayout content = (LinearLayout) LayoutInflater.from(activity).inflate(com.garrevio.whitelabel.R.layout.coming_soon_error_content, null);
        TextView tvMessage = content.findViewById(com.garrevio.whitelabel.R.id.tvContent);
        if (html != null) {
            tvMessage.setText(html);
        }

        MaterialDialog.Builder b = DialogHelper.builderWithAppStyle(activity);

        b.customView(content, true)
                .positiveText(com.garrevio.whitelabel.R.string.ok)
                .onPositive((dialog, which) -> {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                });
        b.show();
    }

    /**
     * Clears any fragments on top, fills the postcode field, then requests the best store. If one
     * is found it proceeds without redrawing the panel; otherwise the owner resets the layout.
     * Errors are ignored.
     */
    public void onDeepLinkAction() {
        // pop any currently open fragments to display the startup page
        activity.removeAllFragmentsOnTop();

        // fill the postcode field and select the best store
        onUpdatePostcodeFieldInput.call(userDetailsCache.postcodeForSearching);

        ucUserPickBestStoreLazy.get().requestAsync(null).subscribe(resp -> {
            displayedStore = resp.bestMatchStore;
            isDisplayedStoreForDelivery = resp.bestMatchStoreOrderMethod == OrderMethod.DELIVERY;
            if (displayedStore != null) {
                onProceedToMenuButtonClicked();
            } else {
                onRequestLayoutReset.call();
            }
        }, true, () -> {});
    }

    /**
     * Scale and alpha both grow linearly from 0.25 to 1 over 333 ms; the view is made visible at
     * alpha 0.25 first, so it doesn't flash at full opacity.
     */
    private void showStoreDescription() {
        // animate the appearance of a new text data
        storeDescriptionLayout.setAlpha(0.25f);
        storeDescriptionLayout.setVisibility(View.VISIBLE);
        ValueAnimator va = ValueAnimator.ofFloat(0.25f, 1.0f);
        va.setInterpolator(new LinearInterpolator());
        va.setDuration(333);
        va.addUpdateListener(animation -> {
            float animatedValue = (float) animation.getAnimatedValue();
            storeDescriptionLayout.setScaleX(animatedValue);
            storeDescriptionLayout.setScaleY(animatedValue);
            storeDescriptionLayout.setAlpha(animatedValue);
        });
        va.start();
    }

    /**
     * Prepares the view right away by making it VISIBLE at alpha 0, and returns an unstarted 299
     * ms animator from 0 to 1 that scales and fades it; the caller must start it.
     */
    public ValueAnimator getAppearingAnimationForView(View view, Interpolator interpolator) {
        view.setAlpha(0);
        view.setVisibility(View.VISIBLE);
        ValueAnimator va = ValueAnimator.ofFloat(0, 1.0f);
        va.setInterpolator(interpolator);
        va.setDuration(299);
        va.addUpdateListener(animation -> {
            float animatedValue = (float) animation.getAnimatedValue();
            view.setScaleX(animatedValue);
            view.setScaleY(animatedValue);
            view.setAlpha(animatedValue);
        });
        return va;
    }

    /**
     * STARTED shows the spinner and keeps the description's space with INVISIBLE. FINISHED hides
     * the spinner and fades the old description back in, but leaves the buttons hidden until the
     * next render. Any other value resets the layout.
     */
    public void setLoadingProgress(LoadingProgress loadingProgress) {
        if (loadingProgress == LoadingProgress.STARTED) {
            llProgressBarStoreDescription.setVisibility(View.VISIBLE);
            storeDescriptionLayout.setVisibility(View.INVISIBLE);
            cbProceedToMenu.setVisibility(View.INVISIBLE);
            btnDelivery.setVisibility(View.GONE);
            btnCollection.setVisibility(View.GONE);
        } else if (loadingProgress == LoadingProgress.FINISHED) {
            llProgressBarStoreDescription.setVisibility(View.GONE);
            showStoreDescription();
            cbProceedToMenu.setVisibility(View.INVISIBLE);
            btnDelivery.setVisibility(View.GONE);
            btnCollection.setVisibility(View.GONE);
        } else {
            resetLayout();
        }
    }

    /**
     * Supplies the postcode currently typed by the user; null or empty suppresses the coming-soon
     * prompt in onBestStoreSelected.
     */
    public interface PostcodeInputListener {
        @Nullable
        String getCurrentPostcodeInput();
    }
}
