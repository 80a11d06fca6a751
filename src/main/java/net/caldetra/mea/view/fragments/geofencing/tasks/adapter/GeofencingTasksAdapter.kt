/*
 * Feeds a RecyclerView from a list of items that supply their own view type, id, view holder and
 * binding, so the adapter holds no per-type logic. Assigning items refreshes the whole list. At
 * bind time the adapter copies its current listener onto the item before the item binds itself. A
 * null list behaves as empty.
 */
package net.caldetra.mea.view.fragments.geofencing.tasks.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import net.caldetra.mea.R
import net.caldetra.mea.view.fragments.geofencing.tasks.adapter.items.BaseGefofencingTaskItem

class GeofencingTasksAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val layoutInflater: LayoutInflater

    var items: List<BaseGefofencingTaskItem<*>>? = null
        set(items) {
            field = items
            notifyDataSetChanged()
        }

    var listener: BaseGefofencingTaskItem.ItemsListener? = null


    init {
        this.layoutInflater = LayoutInflater.from(context)
        // Stable ids let RecyclerView match holders to items across notifyDataSetChanged, so every
        // item's getItemId must be unique and must not change.
        setHasStableIds(true)
    }

    override fun getItemViewType(position: Int): Int {
        return if (items != null) {
            if (items!![position] != null) {
                items!![position].getViewType()
            } else 0
        } else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (items != null) {
            // The first item with a matching view type builds the holder for all items of that
            // type. For example, if items 0 and 4 both report type 3, item 0's onCreateHolder
            // serves both, so items sharing a type must create the same kind of holder.
            for (childItem in items!!) {
                if (childItem.getViewType() == viewType) {
                    return childItem.onCreateHolder(parent, layoutInflater)
                }
            }
        }

        // Fallback when no item provides a holder for this view type
        val view = layoutInflater.inflate(R.layout.item_dummy, parent, false)
        return DummyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (items != null) {
            // Assigned on every bind, so a listener replaced later reaches each item when it is
            // next bound.
            items!![position].listener = listener
            items!![position].internalOnBindView(holder)
        }
    }

    override fun getItemId(position: Int): Long {
        return if (items != null) {
            if (items!![position] != null) {
                items!![position].getItemId()
            } else 0
        } else 0
    }

    inner class DummyViewHolder(var view: View) : RecyclerView.ViewHolder(view)


}
