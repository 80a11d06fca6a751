/*
 * Base for the rows of the geofencing task list: each subclass supplies a layout, a view type from
 * the companion constants and a fixed id. onCreateHolder inflates the layout into a holder that
 * keeps the root view as T. internalOnBindView then unwraps that holder and passes the view to
 * onBindView, and clicks are reported through listener.
 */
package net.caldetra.mea.view.fragments.geofencing.tasks.adapter.items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

abstract class BaseGefofencingTaskItem<T : View>(@LayoutRes val layoutRes: Int) {


    var listener : ItemsListener? = null

    companion object {
        const val TYPE_START_END = 0
        const val TYPE_ROLE = 1
        const val TYPE_TASK = 2
        const val TYPE_DIVIDER = 3
        const val TYPE_FINISH = 4
    }

    fun onCreateHolder(parent: ViewGroup, inflater: LayoutInflater)
            = BaseGeofencingTaskViewHolder(inflater.inflate(layoutRes, parent, false) as T)

    /**
     * A holder of any other class fails the safe cast, so nothing is bound and no error is raised.
     */
    fun internalOnBindView(holder: RecyclerView.ViewHolder) {
        (holder as? BaseGefofencingTaskItem<*>.BaseGeofencingTaskViewHolder)?.let { onBindView(it.view as T) }
    }

    abstract fun onBindView(view: T)

    abstract fun getViewType(): Int

    abstract fun getItemId(): Long

    interface ItemsListener {
        fun onItemClicked(type : String, data : Any? = null, data2 : Any? = null)
    }

    inner class BaseGeofencingTaskViewHolder(var view: T) : RecyclerView.ViewHolder(view)

}
