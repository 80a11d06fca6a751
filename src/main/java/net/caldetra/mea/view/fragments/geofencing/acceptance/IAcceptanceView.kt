/*
 * Contract for an acceptance view: accessors for its root view, dropdown, listener and acceptance
 * text, an initializeView call, and an accept-click callback.
 */
package net.caldetra.mea.view.fragments.geofencing.acceptance

import android.view.View

interface IAcceptanceView {

    fun getDropdown(): View?

    fun getView(): View?

    fun setView(value: View?)

    fun getViewListener(): IAcceptanceViewListener?

    fun setViewListener(viewListener: IAcceptanceViewListener?)

    fun getAcceptanceText(): String?

    fun setAcceptanceText(value: String?)

    fun initializeView()

    interface IAcceptanceViewListener {
        fun onAcceptClicked()
    }
}
