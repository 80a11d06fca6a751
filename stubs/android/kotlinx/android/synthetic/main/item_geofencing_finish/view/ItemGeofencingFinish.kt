// Stand-in for the accessors that the retired kotlin-android-extensions plugin generated from the
// layout of the same name: one View extension property per id, looked up with findViewById.
package kotlinx.android.synthetic.main.item_geofencing_finish.view

import android.view.View
import net.caldetra.mea.R
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView
import net.caldetra.mea.view.customViews.text.MeaRegularTextView
import net.caldetra.mea.view.fragments.geofencing.tasks.adapter.views.GeofencingTaskItemView

val View.geofencingTask: GeofencingTaskItemView get() = findViewById(R.id.geofencingTask)
val View.label: MeaRegularTextView get() = findViewById(R.id.label)
val View.taskIcon: MeaIcoMoonTextView get() = findViewById(R.id.taskIcon)
val View.taskType: MeaRegularTextView get() = findViewById(R.id.taskType)
val View.taskName: MeaRegularTextView get() = findViewById(R.id.taskName)
val View.checkmark: MeaIcoMoonTextView get() = findViewById(R.id.checkmark)
