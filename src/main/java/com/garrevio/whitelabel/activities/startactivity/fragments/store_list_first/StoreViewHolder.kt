/*
 * Row for one store that shows its name and reports taps through the supplied callback. Styling
 * happens once, at construction. bind replaces the click listener for each store, so a recycled
 * row reports the store it shows now.
 */
package com.garrevio.whitelabel.activities.startactivity.fragments.store_list_first

import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.view.View

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.garrevio.whitelabel.R
import com.garrevio.whitelabel.models.appstyle.AppStyle
import com.garrevio.whitelabel.models.business.Store
import com.garrevio.whitelabel.util.dpToPx
import com.garrevio.whitelabel.views.TextViewStyled

class StoreViewHolder(
    private val v: View,
    appStyle: AppStyle,
    private val onStoreClick: (store:Store) -> Unit
) : RecyclerView.ViewHolder(v) {
    private val tvStoreName = v.findViewById<TextViewStyled>(com.garrevio.sevenonetapbottle.R.id.tvStoreName)

    init {
        // When colour entry 2 is null, the row keeps its layout background.
        appStyle.colours[2]?.let { colour ->
            val drawable = GradientDrawable().apply {
                setColorFilter(colour.color, PorterDuff.Mode.SRC_IN)
                // 16 dp converted to pixels for this view's display density.
                cornerRadius = 16.dpToPx(v.context)
            }
            v.background = drawable
            // Alpha runs from 0 to 255, so the background is drawn partly transparent.
            v.background.alpha = 199
        }
    }

    fun getTvStoreName(): TextViewStyled {
        return tvStoreName
    }

    fun bind(store: Store) {
        // Set on each bind, not in init, so the captured store matches the current item.
        v.setOnClickListener {
            onStoreClick.invoke(store)
        }
        tvStoreName.text = store.name
    }

    companion object {
        @LayoutRes
        var layout: Int = R.layout.store_view_holder_item
            private set
    }
}
