// Stand-in for the accessors that the retired kotlin-android-extensions plugin generated from the
// layout of the same name: one View extension property per id, looked up with findViewById.
package kotlinx.android.synthetic.main.fragment_geofencing_scanner.view

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import net.caldetra.mea.R

val View.searchingLabel: TextView get() = findViewById(R.id.searchingLabel)
val View.clickToHideMoreButton: RelativeLayout get() = findViewById(R.id.clickToHideMoreButton)
