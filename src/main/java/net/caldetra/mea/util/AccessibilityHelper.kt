/*
 * Gives plain views the accessibility role of a button.
 */
package net.caldetra.mea.util

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button

class AccessibilityHelper {

    companion object {

        /**
         * Makes accessibility services (TalkBack) announce the view as a button.
         */
        fun setViewButtonRole(view: View) {
            // Replaces any delegate the view already had.
            view.accessibilityDelegate = object : View.AccessibilityDelegate() {
                override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
                    super.onInitializeAccessibilityNodeInfo(host, info)
                    // Set after super fills in the node, so this class name is what accessibility
                    // services read to pick the announced role.
                    info.className = Button::class.java.name
                }
            }
        }
    }
}
