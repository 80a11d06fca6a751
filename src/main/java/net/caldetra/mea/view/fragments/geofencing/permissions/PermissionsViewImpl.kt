/*
 * Builds a three-row permissions screen for mobile data, GPS and push messages, with a next button
 * below the rows. initializeView styles the child views by id and routes each activate click and
 * the next click to viewListener. The view does not react to those clicks on its own; the listener
 * is expected to call the matching set*ToActive method once a permission is in place. Each of
 * those methods hides its row's activate button and shows its active icon. The visibility of the
 * three active icons is the only state this view keeps: checkNextButton reads it after every
 * change to decide whether the next button is usable.
 */
package net.caldetra.mea.view.fragments.geofencing.permissions

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout

import net.caldetra.mea.R
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.Utils
import net.caldetra.mea.view.customViews.MeaButton
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

class PermissionsViewImpl @JvmOverloads constructor(context: Context,
                            attrs: AttributeSet? = null,
                            defStyleAttr: Int = 0) : CoordinatorLayout(context, attrs, defStyleAttr), IPermissionsView {

    /**
     * Nullable, and every call goes through a safe call, so clicks that happen before a listener
     * is assigned are silently dropped.
     */
    override var viewListener: IPermissionsView.IPermissionsViewListener? = null
    override var view: View? = null

    /**
     * Every color in this view comes from this one MeaColor instance, read again at each use
     * rather than cached.
     */
    private val colors: MeaColor = MeaColor.getInstance()

    /**
     * Must run after the child views are inflated; findViewById returns null for a missing id, and
     * the first dereference would then throw. Calling it again only reapplies texts, colors and
     * listeners and does not reset any row that is already active.
     */
    override fun initializeView() {
        this.setBackgroundColor(colors.getBackgroundColor())

        val permissionsHint = findViewById<MeaRegularTextView>(R.id.permissionsHint)
        permissionsHint.text = "Um die volle Funktionalität nutzen zu können, müssen Sie Ihre mobilen Daten " +
                "und Ihr GPS aktivieren. Dabei können Gebühren Ihres Mobilfunkdienstleisters anfallen. " +
                "Weiterhin wird eine Erlaubnis zum Versand von Push-Nachrichten vorausgesetzt, um " +
                "alle Funktionen vollumfänglich nutzen zu können."
        permissionsHint.setTextColor(colors.getFontColor())

        val mobileDataIcon = findViewById<MeaIcoMoonTextView>(R.id.mobileDataIcon)
        mobileDataIcon.setTextColor(colors.getCorporateLinkColor())
        val mobileDataLabel = findViewById<MeaRegularTextView>(R.id.mobileDataLabel)
        mobileDataLabel.text = "Mobile Daten"
        mobileDataLabel.setTextColor(colors.getCorporateLinkColor())
        val mobileDataActiveButton = findViewById<MeaRegularTextView>(R.id.mobileDataActiveButton)
        mobileDataActiveButton.text = "Aktivieren"
        mobileDataActiveButton.setTextColor(colors.getCorporateLinkColor())
        mobileDataActiveButton.disableColorChange()
        // The cast requires each activate button's background to be a GradientDrawable; any other
        // drawable throws ClassCastException here.
        val mobileDataDrawable = mobileDataActiveButton.background as GradientDrawable
        // The float returned by Utils.convertDpToPixel(1f) is truncated by toInt, so a value of
        // 2.75 gives a 2 px stroke.
        mobileDataDrawable.setStroke(Utils.convertDpToPixel(1f).toInt(), colors.getCorporateLinkColor())
        // Only reports the click; the row stays in its inactive state until setMobileDataToActive
        // is called.
        mobileDataActiveButton.setOnClickListener {
            viewListener?.onMobileDataClicked()
        }
        val mobileDataActiveIcon = findViewById<MeaIcoMoonTextView>(R.id.mobileDataActiveIcon)
        mobileDataActiveIcon.setTextColor(colors.getCorporateLinkColor())

        val gpsIcon = findViewById<MeaIcoMoonTextView>(R.id.gpsIcon)
        gpsIcon.setTextColor(colors.getCorporateLinkColor())
        val gpsLabel = findViewById<MeaRegularTextView>(R.id.gpsLabel)
        gpsLabel.text = "GPS"
        gpsLabel.setTextColor(colors.getCorporateLinkColor())
        val gpsActiveButton = findViewById<MeaRegularTextView>(R.id.gpsActiveButton)
        gpsActiveButton.text = "Aktivieren"
        gpsActiveButton.setTextColor(colors.getCorporateLinkColor())
        gpsActiveButton.disableColorChange()
        val gpsDrawable = gpsActiveButton.background as GradientDrawable
        gpsDrawable.setStroke(Utils.convertDpToPixel(1f).toInt(), colors.getCorporateLinkColor())
        gpsActiveButton.setOnClickListener {
            viewListener?.onGpsClicked()
        }
        val gpsActiveIcon = findViewById<MeaIcoMoonTextView>(R.id.gpsActiveIcon)
        gpsActiveIcon.setTextColor(colors.getCorporateLinkColor())

        val pushIcon = findViewById<MeaIcoMoonTextView>(R.id.pushIcon)
        pushIcon.setTextColor(colors.getCorporateLinkColor())
        val pushLabel = findViewById<MeaRegularTextView>(R.id.pushLabel)
        pushLabel.text = "Push-Nachrichten"
        pushLabel.setTextColor(colors.getCorporateLinkColor())
        val pushActiveButton = findViewById<MeaRegularTextView>(R.id.pushActiveButton)
        pushActiveButton.text = "Aktivieren"
        pushActiveButton.setTextColor(colors.getCorporateLinkColor())
        pushActiveButton.disableColorChange()
        val pushDrawable = pushActiveButton.background as GradientDrawable
        pushDrawable.setStroke(Utils.convertDpToPixel(1f).toInt(), colors.getCorporateLinkColor())
        pushActiveButton.setOnClickListener {
            viewListener?.onPushClicked()
        }
        val pushActiveIcon = findViewById<MeaIcoMoonTextView>(R.id.pushActiveIcon)
        pushActiveIcon.setTextColor(colors.getCorporateLinkColor())

        val nextButtonBackground = findViewById<LinearLayout>(R.id.nextButtonBackground)
        nextButtonBackground.setBackgroundColor(colors.getBackgroundColor())
        val nextButtonClick = findViewById<MeaButton>(R.id.nextButton)
        // nextButtonClick and nextButton below are two lookups of the same R.id.nextButton view.
        nextButtonClick.setOnClickListener {
            viewListener?.onNextClicked()
        }
        val nextButton = findViewById<MeaButton>(R.id.nextButton)
        nextButton.text = "Weiter"
        // Sets the initial enabled state from whatever icon visibility the layout or earlier
        // set*ToActive calls left behind.
        checkNextButton()
    }

    /**
     * GONE removes the activate button from layout so the active icon takes its place; calling
     * this twice leaves the same result.
     */
    override fun setMobileDataToActive() {
        val mobileDataActiveButton = findViewById<MeaRegularTextView>(R.id.mobileDataActiveButton)
        mobileDataActiveButton.visibility = View.GONE
        val mobileDataActiveIcon = findViewById<MeaIcoMoonTextView>(R.id.mobileDataActiveIcon)
        mobileDataActiveIcon.visibility = View.VISIBLE

        checkNextButton()
    }

    /**
     * Same switch as the mobile data row, applied to the GPS row.
     */
    override fun setGpsToActive() {
        val gpsActiveButton = findViewById<MeaRegularTextView>(R.id.gpsActiveButton)
        gpsActiveButton.visibility = View.GONE
        val gpsActiveIcon = findViewById<MeaIcoMoonTextView>(R.id.gpsActiveIcon)
        gpsActiveIcon.visibility = View.VISIBLE

        checkNextButton()
    }

    /**
     * Same switch as the mobile data row, applied to the push row.
     */
    override fun setPushToActive() {
        val pushActiveButton = findViewById<MeaRegularTextView>(R.id.pushActiveButton)
        pushActiveButton.visibility = View.GONE
        val pushActiveIcon = findViewById<MeaIcoMoonTextView>(R.id.pushActiveIcon)
        pushActiveIcon.visibility = View.VISIBLE

        checkNextButton()
    }

    /**
     * Returns the RelativeLayout with id clickToHideMoreButton; nothing in this class reads it.
     */
    override fun getDropdown(): View {
        return findViewById<RelativeLayout>(R.id.clickToHideMoreButton)
    }

    // The next button is only enabled once mobile data, GPS and push are all active
    private fun checkNextButton() {
        // The nested checks act as an AND over the three icons; INVISIBLE and GONE both count as
        // not active. For example, with GPS and push active but mobile data not, control falls
        // through to the disabled branch.
        if (findViewById<MeaIcoMoonTextView>(R.id.gpsActiveIcon).visibility == View.VISIBLE) {
            if (findViewById<MeaIcoMoonTextView>(R.id.mobileDataActiveIcon).visibility == View.VISIBLE) {
                if (findViewById<MeaIcoMoonTextView>(R.id.pushActiveIcon).visibility == View.VISIBLE) {
                    // Enabled at full opacity, and the early return skips the disabling lines
                    // below.
                    findViewById<MeaButton>(R.id.nextButton).isEnabled = true
                    findViewById<MeaButton>(R.id.nextButton).alpha = 1f
                    return
                }
            }
        }
        // Any missing permission leaves the button disabled and dimmed to 25% opacity.
        findViewById<MeaButton>(R.id.nextButton).isEnabled = false
        findViewById<MeaButton>(R.id.nextButton).alpha = 0.25f
    }

    companion object

}
