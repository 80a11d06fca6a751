// Stand-in for the accessors that the retired kotlin-android-extensions plugin generated from the
// layout of the same name: one View extension property per id, looked up with findViewById.
package kotlinx.android.synthetic.main.item_geofencing_start_end.view

import android.view.View
import net.caldetra.mea.R
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

val View.label: MeaRegularTextView get() = findViewById(R.id.label)
val View.flagIcon: MeaIcoMoonTextView get() = findViewById(R.id.flagIcon)
