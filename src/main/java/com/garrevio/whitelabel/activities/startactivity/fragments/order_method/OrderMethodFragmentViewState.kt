package com.garrevio.whitelabel.activities.startactivity.fragments.order_method

/** One update of the order-method page; every field has a default, so a state carries just its update. */
data class OrderMethodFragmentViewState(
    val orderTypes: List<OrderTypeHelper>? = null,
    /** A store is being selected. */
    val blockUI: Boolean = false,
    val errorMessage: String? = null,
    /** The basket is being wiped. */
    val showProgress: Boolean = false,
    /** The store is selected: the start is over. */
    val resetStack: Boolean = false,
    /** Go on to the custom-place picker for the store customPlaceSelectedStoreId. */
    val changeScreen: Boolean = false,
    val customPlaceSelectedStoreId: Int = 0
)
