// Stand-in for the accessors that the retired kotlin-android-extensions plugin generated from the
// layout of the same name: one View extension property per id, looked up with findViewById.
package kotlinx.android.synthetic.main.item_geofencing_role.view

import android.view.View
import net.caldetra.mea.R
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

val View.roleLabel: MeaRegularTextView get() = findViewById(R.id.roleLabel)
val View.role: MeaRegularTextView get() = findViewById(R.id.role)
val View.name: MeaRegularTextView get() = findViewById(R.id.name)
