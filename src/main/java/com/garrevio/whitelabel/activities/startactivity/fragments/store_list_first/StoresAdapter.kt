/*
 * RecyclerView adapter that lists stores, one StoreViewHolder per row, styled by appStyle. init
 * replaces the list and redraws every row, and row clicks go through the adapter's current click
 * handler.
 */
package com.garrevio.whitelabel.activities.startactivity.fragments.store_list_first

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garrevio.whitelabel.models.appstyle.AppStyle
import com.garrevio.whitelabel.models.business.Store

class StoresAdapter(private val appStyle: AppStyle) : RecyclerView.Adapter<StoreViewHolder>() {
    private var stores: List<Store> = emptyList()
    private var onStoreClick: (Store) -> Unit = {}

    fun init(stores: List<Store>) {
        this.stores = stores
        notifyDataSetChanged()
    }

    fun setOnStoreClick(onStoreClick: (Store) -> Unit) {
        this.onStoreClick = onStoreClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoreViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(StoreViewHolder.layout, parent, false)
        // The holder gets a lambda that reads onStoreClick at click time, so a handler set after
        // the rows exist still applies.
        return StoreViewHolder(view, appStyle) { onStoreClick(it) }
    }

    override fun onBindViewHolder(holder: StoreViewHolder, position: Int) = holder.bind(stores[position])

    override fun getItemCount(): Int = stores.size
}
