/*
 * Custom layout behind the acceptance screen, driven by AcceptanceFragment through
 * IAcceptanceView. initializeView applies the shared colour scheme, labels the accept button and
 * sends its clicks to the current listener. It also installs LinkToWebView so that links in the
 * acceptance text are handled by it. Children are found by id, so these methods only work after
 * the layout's children have been inflated.
 */
package net.caldetra.mea.view.fragments.geofencing.acceptance

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout

import net.caldetra.mea.R
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.util.LinkToWebView
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.MeaButton
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

class AcceptanceViewImpl @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        CoordinatorLayout(context, attrs, defStyleAttr), IAcceptanceView {

    private val colors = MeaColor.getInstance()

    private var view: View? = null

    /**
     * Returns the more-button area that the fragment passes to TitlebarMoreButtonHelper.
     */
    override fun getDropdown(): View? {
        return findViewById<RelativeLayout>(R.id.clickToHideMoreButton)
    }

    private var acceptanceText: String? = null

    override fun getView(): View? {
        return view
    }

    override fun setView(value: View?) {
        view = value
    }

    override fun getViewListener(): IAcceptanceView.IAcceptanceViewListener? {
        return viewListener
    }

    override fun setViewListener(viewListener: IAcceptanceView.IAcceptanceViewListener?) {
        this.viewListener = viewListener
    }

    override fun getAcceptanceText(): String? {
        return acceptanceText
    }

    /**
     * The text view shows the prepared content, while the field keeps the raw markup, which is
     * what getAcceptanceText returns.
     */
    override fun setAcceptanceText(value: String?) {
        val acceptanceTextField = findViewById<MeaRegularTextView>(R.id.acceptance)
        acceptanceTextField.text = Utils.prepareContent(value)
        acceptanceText = value
    }

    private var viewListener: IAcceptanceView.IAcceptanceViewListener? = null

    override fun initializeView() {
        setBackgroundColor(colors.backgroundColor)
        findViewById<MeaRegularTextView>(R.id.acceptance).setTextColor(colors.fontColor)
        findViewById<LinearLayout>(R.id.acceptButtonBackground).setBackgroundColor(colors.backgroundColor)
        findViewById<MeaButton>(R.id.acceptButton).text = L.get(LKey.GENERAL_BTN_ACCEPT)
        // viewListener is read at click time, so a listener set after initialization still works,
        // and a null listener makes the click do nothing.
        findViewById<MeaButton>(R.id.acceptButton).setOnClickListener { viewListener?.onAcceptClicked() }

        // The fragment manager comes from the controller's current activity. The configured
        // instance then becomes the text view's movement method below.
        val linkToWebView = LinkToWebView(Controller.getInstance().currentActivity.supportFragmentManager)
        linkToWebView.openUrlExtern(true)
        findViewById<MeaRegularTextView>(R.id.acceptance).setLinkTextColor(MeaColor.getInstance().corporateLinkColor)
        findViewById<MeaRegularTextView>(R.id.acceptance).movementMethod = linkToWebView
    }

    companion object {

    }

}
