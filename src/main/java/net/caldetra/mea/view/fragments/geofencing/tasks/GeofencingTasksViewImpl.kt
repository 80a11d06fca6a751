/*
 * Shows geofencing task items in a vertical RecyclerView, with a route button, inside a
 * RelativeLayout that implements IGeofencingTasksView. The host sets geofences and viewListener in
 * either order, then calls initializeView once the child views exist, because that method and most
 * properties look the children up by id on every access. initializeView builds the adapter, hands
 * it the stored list and styles the route button. Item clicks go from the adapter to
 * adapterListener, which forwards them by type tag to viewListener, and route button taps go to
 * onRouteClicked.
 */
package net.caldetra.mea.view.fragments.geofencing.tasks

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.caldetra.mea.R
import net.caldetra.mea.model.greenDao.Geofences
import net.caldetra.mea.model.greenDao.Tasks
import net.caldetra.mea.model.greenDao.Vehicles
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.MeaFilterButton
import net.caldetra.mea.view.fragments.geofencing.tasks.adapter.GeofencingTasksAdapter
import net.caldetra.mea.view.fragments.geofencing.tasks.adapter.items.BaseGefofencingTaskItem
import net.caldetra.mea.view.fragments.geofencing.tasks.adapter.items.GeofencingFinishItem
import net.caldetra.mea.view.fragments.geofencing.tasks.adapter.items.GeofencingRoleItem
import net.caldetra.mea.view.fragments.geofencing.tasks.adapter.items.GeofencingTaskItem
import net.caldetra.mea.view.iconFont.EIcon
import net.caldetra.mea.view.iconFont.IconFontDrawable

class GeofencingTasksViewImpl @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), IGeofencingTasksView {

    /**
     * Stays null until initializeView runs, and each call to that method replaces it with a new
     * adapter.
     */
    private var adapter: GeofencingTasksAdapter? = null
    private var storedViewImpl: View? = null
    private val colors = MeaColor.getInstance()

    /**
     * Looked up by id on each read rather than cached, so it needs the layout child to exist.
     */
    override val dropdown: View
        get() = findViewById<RelativeLayout>(R.id.clickToHideMoreButton)

    override var viewImpl: View?
        get() = this
        set(storedViewImpl) {
            this.storedViewImpl = storedViewImpl
        }

    override val recyclerView: RecyclerView?
        get() = findViewById(R.id.taskRecyclerView)

    override var hideRouteButton: Boolean = false
        set(hide) {
            field = hide
            if (hide) {
                findViewById<MeaFilterButton>(R.id.routeFab).visibility = View.GONE
            } else {
                findViewById<MeaFilterButton>(R.id.routeFab).visibility = View.VISIBLE
            }
        }

    override var viewListener: IGeofencingTasksView.IGeofencingTasksViewListener? = null


    /**
     * Defaults to an empty list, so initializeView always hands the adapter a non-null list.
     */
    override var geofences: List<BaseGefofencingTaskItem<*>> = ArrayList()
        set(items) {
            field = items
            // Until initializeView runs the adapter is null, so the list is only kept in the
            // field, and initializeView passes it on.
            if (adapter != null) {
                adapter!!.items = items
            }
        }

    // Dispatches item clicks by their type tag to the view listener
    private val adapterListener = object : BaseGefofencingTaskItem.ItemsListener {
        // Each tag expects its own payload: a Vehicles for a role click, or a Tasks plus its
        // Geofences for a task click. The unchecked casts throw if any other type arrives. Unknown
        // tags are ignored, and every branch does nothing while viewListener is null.
        override fun onItemClicked(type: String, item: Any?, secondItem: Any?) {

            when (type) {
                GeofencingRoleItem.CLICK_GEOFENCING_NAME -> if (viewListener != null) {
                    viewListener!!.onRoleClicked(item as Vehicles)
                }

                GeofencingFinishItem.CLICK_GEOFENCING_FINISH -> if (viewListener != null) {
                    viewListener!!.onFinishClicked()
                }
                GeofencingTaskItem.CLICK_TASK -> if (viewListener != null) {
                    viewListener!!.onTaskClicked(item as Tasks, secondItem as Geofences)
                }
            }
        }
    }

    override fun initializeView() {
        setBackgroundColor(colors.backgroundColor)
        adapter = GeofencingTasksAdapter(context)
        // Passes on any list assigned to geofences before the adapter existed.
        adapter!!.items = geofences

        findViewById<RecyclerView>(R.id.taskRecyclerView).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.taskRecyclerView).adapter = adapter
        // The adapter copies this listener onto each item when it binds it, so item clicks reach
        // adapterListener only from the first bind onward.
        adapter?.listener = adapterListener


        val builder = IconFontDrawable.IconFontDrawableBuilder(context, EIcon.ROUTE)
        builder.setColor(colors.corporateContrastColor)
        // 30 on tablets and 24 otherwise, in whatever units IconFontDrawableBuilder uses.
        builder.setSize(if (Utils.isTablet(context)) 30 else 24)
        findViewById<MeaFilterButton>(R.id.routeFab).setIcon(builder.build())
        findViewById<MeaFilterButton>(R.id.routeFab).setText(L.get(LKey.GEOFENCING_LBL_ROUTE))
        findViewById<MeaFilterButton>(R.id.routeFab).setCounter(0)
        findViewById<MeaFilterButton>(R.id.routeFab).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Taps made before a listener is assigned are dropped.
                if (viewListener != null) {
                    viewListener!!.onRouteClicked()
                }
            }
        })
    }

    companion object
}
