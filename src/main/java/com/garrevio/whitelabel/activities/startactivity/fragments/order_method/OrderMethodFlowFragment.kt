/*
 * Builds the screen where the user picks an order method (collection, delivery, table, room or
 * custom place) and sends each choice to the matching next step. The fragment asks
 * OrderMethodFragmentVM for the available order types, and render turns each view state it gets
 * into buttons, progress entries, a toast, a store picker dialog or a jump to MainActivity. Each
 * button's click handler first writes the chosen method into StoreCache. It then either hands the
 * store to the view model, moves the StartActivity pager on, or starts the table flow in
 * LocationFinderPresenter. Dependencies are injected in onViewCreated, so no injected field may be
 * used before then.
 */
package com.garrevio.whitelabel.activities.startactivity.fragments.order_method

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.garrevio.whitelabel.R
import com.garrevio.whitelabel.activities.MainActivity
import com.garrevio.whitelabel.activities.startactivity.LocationFinderPresenter
import com.garrevio.whitelabel.activities.startactivity.StartActivity
import com.garrevio.whitelabel.contextstack.ProgressStack
import com.garrevio.whitelabel.di.DI
import com.garrevio.whitelabel.fragments.StoreHelper
import com.garrevio.whitelabel.fragments.storepicker.StorePickerFragmentForTable
import com.garrevio.whitelabel.logic.usecases.user.UCUserChangeSelectedStore
import com.garrevio.whitelabel.logic.usecases.user.UCUserSetLocation
import com.garrevio.whitelabel.models.OrderMethod
import com.garrevio.whitelabel.models.business.BusinessProfile
import com.garrevio.whitelabel.models.business.Store
import com.garrevio.whitelabel.models.user.StoreCache
import com.garrevio.whitelabel.models.user.UserDetailsCache
import com.garrevio.whitelabel.util.ViewModelFactory
import com.garrevio.whitelabel.views.SimpleWebViewDialog
import com.garrevio.whitelabel.views.StyledButton
import javax.inject.Inject
import rx.functions.Action0

class OrderMethodFlowFragment : Fragment() {

    @Inject lateinit var progressStack: ProgressStack
    @Inject lateinit var userDetails: UserDetailsCache
    @Inject lateinit var storeCache: StoreCache
    @Inject lateinit var businessProfile: BusinessProfile

    @Inject lateinit var ucUserSetLocation: UCUserSetLocation
    @Inject lateinit var ucUserChangeSelectedStore: UCUserChangeSelectedStore

    @Inject lateinit var viewModelFactory: ViewModelFactory

    @Inject lateinit var storeHelper: StoreHelper

    lateinit var viewModel: OrderMethodFragmentVM

    /**
     * Store chosen before this screen, or null. It is passed to the view model when the type list
     * is requested, and collection and delivery taps read it to decide where to go next.
     */
    var selectedStore: Store? = null

    lateinit var locationPresenter: LocationFinderPresenter

    @LayoutRes
    private val layout: Int = R.layout.order_method_flow_fragment


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layout, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Injection happens here rather than at attach, so the fields below and the click handlers
        // only work once the view exists.
        DI.getAppComponent().inject(this)


        viewModel = ViewModelProvider(this, viewModelFactory).get(OrderMethodFragmentVM::class.java)

        // The presenter is bound to the hosting StartActivity, so this cast fails if the fragment
        // is shown in any other activity.
        locationPresenter = LocationFinderPresenter(requireActivity() as StartActivity)
        locationPresenter.attachContext(context)


        viewModel.viewState.observe(viewLifecycleOwner, Observer {
            render(it)
        })

        viewModel.getAllAvailableOrderingTypes(selectedStore)

    }

    /**
     * Adds one animated button per order type to llOrderTypesContainer, in list order, and gives
     * each a click handler chosen by its method.
     */
    private fun loadTheOrderingTypes(orderTypes: List<OrderTypeHelper>) {
        // Every index is filled inside the loop, so the later non-null assertion holds for each
        // entry.
        var animators = arrayOfNulls<Pair<ObjectAnimator, ObjectAnimator>>(orderTypes.size)


        orderTypes.forEachIndexed { i, orderTypeHelper ->

            val button = LayoutInflater.from(requireContext()).inflate(R.layout.order_type_button, null, false) as StyledButton
            button.text = orderTypeHelper.btnName
            button.id = View.generateViewId()

            when (orderTypeHelper.orderType) {
                OrderMethod.COLLECTION -> {
                    button.setOnClickListener { onCollectionOrder(it) }
                }
                OrderMethod.DELIVERY -> {
                    button.setOnClickListener { onDeliveryOrder(it) }

                }
                OrderMethod.TABLE -> {
                    button.setOnClickListener { onTableOrder(it) }
                }
                OrderMethod.ROOM_ORDER -> {
                    button.setOnClickListener { onRoomOrder(it) }

                }
                OrderMethod.CUSTOM_PLACE_ORDER -> {
                    button.setOnClickListener { onCustomPlaceOrder(orderTypeHelper.store) }
                }
                else -> {
                }
            }

            // setOnClickListener replaces the listener set above, so any type with a booking
            // widget URL opens the web dialog instead of its order flow.
            if (orderTypeHelper.bookingWidgetUrl != null) {
                button.setOnClickListener {
                    val dialog = SimpleWebViewDialog.getInstance(orderTypeHelper.bookingWidgetUrl, orderTypeHelper.btnName)
                    dialog.show(childFragmentManager, "simpleWebViewDialog")

                    dialog.setOnCompleteCallback(Action0 { dialog.dismiss() })
                }
            }


            // Only the first button has no top gap; every later one sits 8dp below the one before.
            val topMargin = if (i == 0) 0 else 8
            setMargins(button, 16, topMargin, 16, 0)


            // Starting at zero scale keeps each button hidden until the animator set first updates
            // it.
            button.scaleX = 0f
            button.scaleY = 0f

            val translationAnimation = ObjectAnimator.ofFloat(button, View.TRANSLATION_X, -350f, 0f)
            translationAnimation.interpolator = AccelerateDecelerateInterpolator()
            translationAnimation.duration = 155

            val scaleAnimation = ObjectAnimator.ofFloat(button, View.SCALE_X, 0.35f, 1f)
            scaleAnimation.interpolator = AccelerateDecelerateInterpolator()
            scaleAnimation.duration = 155
            // Copying scaleX into scaleY makes the button grow evenly in both directions, from 35%
            // to full size over 155ms, while it slides in from 350px to the left.
            scaleAnimation.addUpdateListener { button.scaleY = it.animatedValue as Float } //animate height

            animators[i] = Pair(translationAnimation, scaleAnimation)

            // The label is only changed when collection is the single type on offer and the view
            // model finds exactly one store that can handle it.
            if(orderTypes.size == 1 && orderTypeHelper.orderType == OrderMethod.COLLECTION){
                if(viewModel.isOnlyOneStoreDoingCollection() != null){
                    button.text = "Place Your Order"
                }
            }
            // Inserting at index i keeps the buttons in the order of the list, ahead of any views
            // the layout already holds.
            requireView().findViewById<LinearLayout>(R.id.llOrderTypesContainer).addView(button, i)

        }

        val animatorSet = AnimatorSet()
        // No pair is sequenced after another, so all slide and scale animations start together.
        animators.forEach { pair ->

            animatorSet.playTogether(pair!!.first, pair.second)
        }

        animatorSet.start()

    }

    /**
     * Swaps in new full-width, wrap-height layout params with margins converted from dp to pixels;
     * at density 2.0, 16dp becomes 32px and 8dp becomes 16px.
     */
    private fun setMargins(view: View, l: Int, t: Int, r: Int, b: Int) {
        val density = resources.displayMetrics.density
        val p = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val dpToPx = { dp: Int -> (dp * density).toInt() }

        p.setMargins(dpToPx(l), dpToPx(t), dpToPx(r), dpToPx(b))
        view.layoutParams = p
    }

    private fun onCollectionOrder(v: View) {

        storeCache.orderMethod = OrderMethod.COLLECTION

        // A store chosen earlier takes priority. If there is none, a single collection store is
        // used automatically, and only when no such store exists does the pager move to the next
        // page.
        if (selectedStore != null) {
            viewModel.setUserLocation(selectedStore!!)
        } else {

            val collectionStore = viewModel.isOnlyOneStoreDoingCollection()

            if (collectionStore != null) {

                viewModel.setUserLocation(collectionStore)
            } else {
                val activity = (requireActivity() as StartActivity)
                activity.pagerGoToNextPage()
            }

        }
    }

    private fun onDeliveryOrder(v: View) {
        storeCache.orderMethod = OrderMethod.DELIVERY

        // With a store already chosen, the pager skips ahead to postcode search; otherwise it
        // moves to the next page as usual.
        if (selectedStore != null) {
            val activity = (requireActivity() as StartActivity)
            activity.pagerGoToPostCodeSearchFromOrderTypeList()
        } else {
            val activity = (requireActivity() as StartActivity)
            activity.pagerGoToNextPage()
        }


    }

    private fun onCustomPlaceOrder(store: Store?) {
        // A missing store stops here, before the order method is written, so StoreCache keeps its
        // previous method.
        if (store == null) {
            Toast.makeText(requireContext(), "Ups, something went wrong.", Toast.LENGTH_LONG).show()
            return
        }
        storeCache.orderMethod = OrderMethod.CUSTOM_PLACE_ORDER
        viewModel.onCustomPlaceOrder(store)
    }

    private fun onRoomOrder(v: View) {
        storeCache.orderMethod = OrderMethod.ROOM_ORDER

        // The callback must be registered before the table flow starts, because picking a store
        // runs it. It then opens MainActivity as a new task and clears the existing one.
        locationPresenter.onStorePickedCallback(Action0 {
            val activity = requireActivity() as StartActivity
            val mainIntent = Intent(activity, MainActivity::class.java)
            mainIntent.apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK }
            requireActivity().startActivity(mainIntent)
        })

        locationPresenter.onOrderToYourTableTapped()

    }

    /**
     * Uses the same presenter flow as room orders; only the method saved to StoreCache differs.
     */
    private fun onTableOrder(v: View) {
        storeCache.orderMethod = OrderMethod.TABLE

        locationPresenter.onStorePickedCallback(Action0 {
            val activity = requireActivity() as StartActivity
            val mainIntent = Intent(activity, MainActivity::class.java)
            mainIntent.apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK }
            requireActivity().startActivity(mainIntent)
        })

        locationPresenter.onOrderToYourTableTapped()

    }


    /**
     * The order of checks matters: the custom place dialog returns first, then store selection
     * progress is set, then an error ends processing.
     */
    private fun render(viewState: OrderMethodFragmentViewState) {
        viewState.orderTypes?.let {
            loadTheOrderingTypes(it)
        }

        // A custom place order with a positive store id opens a picker limited to that one store,
        // and returning here skips the progress and navigation steps below.
        if (viewState.changeScreen && viewState.customPlaceSelectedStoreId > 0) {
            val tableFrag = StorePickerFragmentForTable()
            tableFrag.setOneStoreToShow(viewState.customPlaceSelectedStoreId)
            tableFrag.setDialogForCustomPlaceOrders()
            tableFrag.padForStatusBar()
            tableFrag.showDialog(object : StorePickerFragmentForTable.StorePickerListener {
                override fun onDismiss() {
                }

                override fun onStorePicked() {
                    val activity = requireActivity() as StartActivity
                    val mainIntent = Intent(activity, MainActivity::class.java)
                    mainIntent.apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK }
                    startActivity(mainIntent)
                }

                override fun onDialogDisplayed() {
                }

            }, requireActivity().supportFragmentManager)

            return
        }

        if (viewState.blockUI) {
            // Progress entries are added and removed by tag, so the tags used here must match in
            // both branches.
            progressStack.add(getString(R.string.progress_selecting_store, getString(businessProfile.getStoreNamePerNameModel(false))), "selectingStore")
        } else {
             progressStack.remove( "selectingStore")
        }

        // On error, the message is shown and the basket-wipe progress and the navigation to
        // MainActivity are both skipped.
        if (viewState.errorMessage != null) {
            Toast.makeText(requireContext(), viewState.errorMessage, Toast.LENGTH_LONG).show()
            return
        }

        if (viewState.showProgress) {
            progressStack.add(R.string.progress_basket_change, "wipeBasket")
        } else {
            progressStack.remove( "wipeBasket")
        }

        // Clearing the task means back navigation from MainActivity cannot return to this start
        // flow.
        if (viewState.resetStack) {
            val activity = requireActivity() as StartActivity
            val mainIntent = Intent(activity, MainActivity::class.java)
            mainIntent.apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK }
            startActivity(mainIntent)
        }

    }

}
