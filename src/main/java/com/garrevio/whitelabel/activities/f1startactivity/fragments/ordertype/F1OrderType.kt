/*
 * Lists the two F1 order types: delivery and collection.
 */
package com.garrevio.whitelabel.activities.f1startactivity.fragments.ordertype

enum class F1OrderType {
    DELIVERY, COLLECTION
}
