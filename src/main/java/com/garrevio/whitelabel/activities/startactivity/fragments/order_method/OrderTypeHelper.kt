/*
 * Holds one order-method button: its label and order type, and optionally a custom-place store or
 * a booking URL.
 */
package com.garrevio.whitelabel.activities.startactivity.fragments.order_method

import com.garrevio.whitelabel.models.OrderMethod
import com.garrevio.whitelabel.models.business.Store

data class OrderTypeHelper(val btnName: String, val orderType: OrderMethod,
                           val store:Store? = null, val bookingWidgetUrl: String? = null)
