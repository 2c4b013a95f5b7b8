package com.garrevio.whitelabel.activities.f1startactivity.fragments.ordertype

import android.location.Location

/** One step for the F1 order-type screen; every field has a default, so a state carries just its step. */
data class F1OrderTypeFragmentViewState(
    val hideKeyboard: Boolean = false,
    /** The progress message, then its tag. */
    val progressStackAdd: List<String>? = null,
    /** The tag of the progress to remove. */
    val progressStackRemove: String? = null,
    val findLocation: Boolean = false,
    val userLocationSetupOrderToTable: Location? = null,
    val onOrderToTableLocationProcessed: Boolean = false
)
