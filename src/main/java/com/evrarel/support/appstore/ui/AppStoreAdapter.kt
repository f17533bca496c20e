/*
 * Feeds a RecyclerView with an optional single header followed by app rows, shifting every app
 * position by the header count. The header is one view instance handed to its holder as it is. App
 * rows are inflated and bound from items, and each row's click passes its AppInfo to the listener
 * set with setOnItemClickListener.
 */
package com.evrarel.support.appstore.ui

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.AppLauncher
import com.bumptech.glide.Glide
import com.evrarel.jalnonor.R
import model.AppInfo

/**
 * The more-apps list: an optional header view (the banner carousel) above one card per app with
 * its icon, name, description and Open (installed) or Get.
 */
class AppStoreAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<AppInfo>()
    private var header: View? = null
    private var onItemClick: ((AppInfo) -> Unit)? = null

    fun setOnItemClickListener(listener: (AppInfo) -> Unit) {
        onItemClick = listener
    }

    /**
     * Replaces any earlier header; only one is kept, and it always sits at position 0.
     */
    fun addHeader(view: View) {
        header = view
        notifyDataSetChanged()
    }

    fun setData(list: List<AppInfo>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    private fun headerCount() = if (header == null) 0 else 1

    override fun getItemCount() = headerCount() + items.size

    override fun getItemViewType(position: Int) = if (position < headerCount()) TYPE_HEADER else TYPE_APP

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_HEADER) {
            // The header view is used directly rather than inflated, so it is given full-width,
            // wrap-height RecyclerView layout params.
            val view = header!!
            view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return object : RecyclerView.ViewHolder(view) {}
        }
        return AppHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_app_store, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is AppHolder) return
        // With a header, adapter position 1 is items[0].
        val app = items[position - headerCount()]
        holder.name.text = app.name
        holder.description.text = app.description
        holder.action.setText(if (app.isInstalled) R.string.appstore_open else R.string.appstore_get)
        val context = holder.itemView.context
        // The icon load is skipped when the row's context is an Activity that AppLauncher reports
        // as destroyed.
        if (context !is Activity || !AppLauncher.isActivityDestroyed(context)) {
            Glide.with(context).load(app.iconUrl).into(holder.icon)
        }
        // The lambda reads onItemClick at tap time, so a listener set after binding still receives
        // clicks.
        holder.itemView.setOnClickListener { onItemClick?.invoke(app) }
    }

    private class AppHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.appIcon)
        val name: TextView = itemView.findViewById(R.id.appName)
        val description: TextView = itemView.findViewById(R.id.appDescription)
        val action: TextView = itemView.findViewById(R.id.appAction)
    }

    private companion object {
        const val TYPE_HEADER = 1
        const val TYPE_APP = 2
    }
}
