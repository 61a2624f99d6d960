/*
 * Base RecyclerView adapter on ListAdapter. DiffUtil compares each submitted list with the given
 * callback to work out row changes. Subclasses create a holder for each view type, and each holder
 * binds its own item and receives the click callback.
 */
package app.listing

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * A ListAdapter whose rows bind themselves: subclasses make the holders and may give view types.
 */
abstract class DiffItemAdapter<T>(
    diffCallback: DiffUtil.ItemCallback<T>,
    private val itemClick: (T) -> Unit = {}
) : ListAdapter<T, DiffItemAdapter.ItemViewHolder<T>>(diffCallback) {

    abstract fun createItemViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<T>

    // Every row has view type 0 unless a subclass overrides this; createItemViewHolder receives
    // the value.
    open fun getContentViewType(position: Int): Int = 0

    // Submitting an empty list lets DiffUtil dispatch removals for all current rows.
    open fun clearItems() {
        submitList(emptyList())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<T> =
        createItemViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: ItemViewHolder<T>, position: Int) {
        // The same itemClick is handed to every holder; the holder decides which view triggers it.
        holder.bind(getItem(position), itemClick)
    }

    override fun getItemViewType(position: Int): Int = getContentViewType(position)

    abstract class ItemViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(item: T, itemClick: (T) -> Unit)
    }
}
