/*
 * Show or remove a view, and turn dp into pixels, e.g. 8 at density 2.0 gives 16f.
 */
package com.garrevio.whitelabel.util

import android.content.Context
import android.view.View

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun Int.dpToPx(context: Context): Float = this * context.resources.displayMetrics.density
