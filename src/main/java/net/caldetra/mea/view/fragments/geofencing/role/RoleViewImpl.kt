/*
 * Is the view for the role step: a CoordinatorLayout that holds a label, a role list and a
 * listener handed in by the fragment. The setters only store values. Nothing is drawn until
 * initializeView runs, and that call must come after setRoleList with a non-null list. Each build
 * clears the container and makes one MeaRoleButton per role. The chosen role's id and tracking
 * flag live in local variables shared by the button click handlers and the Next handler, which
 * passes them to the listener.
 */
package net.caldetra.mea.view.fragments.geofencing.role

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import net.caldetra.mea.R
import net.caldetra.mea.model.greenDao.Roles
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.MeaButton
import net.caldetra.mea.view.customViews.MeaRoleButton
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

class RoleViewImpl @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CoordinatorLayout(context, attrs, defStyleAttr), IRoleView {
    private val colors = MeaColor.getInstance()
    private val roleViewList = ArrayList<MeaRoleButton>()

    private var viewListener: IRoleView.IRoleViewListener? = null

    private var view : View? = null
    private var roleLabelText : String? = null
    private var roleList : List<Roles>? = null

    override fun setView(view: View?) {
        this.view = view
    }

    /**
     * Returns this layout itself, not the value stored through setView.
     */
    override fun getView(): View {
        return this
    }

    override fun setViewListener(viewListener: IRoleView.IRoleViewListener?) {
        this.viewListener = viewListener
    }

    override fun getRoleLabelText(): String? {
        return roleLabelText
    }

    override fun setRoleLabelText(roleLabelText: String?) {
        this.roleLabelText = roleLabelText
    }

    override fun getRoleList(): List<Roles>? {
        return roleList
    }

    override fun setRoleList(roleList: List<Roles>?) {
        this.roleList = roleList
    }

    override fun getViewListener(): IRoleView.IRoleViewListener? {
        return viewListener
    }

    override fun getDropdown() : View {
        // The fragment uses this view as the anchor for its onboarding dropdown.
        return findViewById<RelativeLayout>(R.id.clickToHideMoreButton)
    }

    override fun initializeView() {
        // set colors, margins and texts here
        setBackgroundColor(colors.backgroundColor)
        findViewById<MeaRegularTextView>(R.id.roleLabel).setText(roleLabelText)
        findViewById<MeaRegularTextView>(R.id.roleLabel).setTextColor(colors.fontColor)

        // The container and roleViewList are cleared together, so a repeated call does not
        // duplicate buttons or keep stale ones in the uncheck loop.
        findViewById<LinearLayout>(R.id.roleContainer).removeAllViews()
        roleViewList.clear()
        // These locals are captured by the click lambdas below and act as the selection state for
        // this build only.
        var selectedRoleId : Long? = null
        var isTracking = false
        for (role in roleList!!) {
            val roleView = MeaRoleButton(context)
            // the role icon is given as a hexadecimal character code
            val iconChar = role.icon.toInt(16).toChar()
            roleView.setIcon(iconChar.toString())
            roleView.setName(role.name)
            roleView.setChecked(false)
            val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // A 25dp gap above each button, converted to pixels.
            layoutParams.topMargin = Utils.convertDpToPixel(25f).toInt()
            roleView.setLayoutParams(layoutParams)
            // Every button is unchecked first, so the toggle below always ends up checked.
            // Clicking the selected role again keeps it selected.
            roleView.setOnClickListener { v: View ->
                for (roleButton in roleViewList) {
                    roleButton.setChecked(false)
                }
                val clickedButton = v as MeaRoleButton
                clickedButton.setChecked(!clickedButton.getChecked())

                // The last clicked role wins. Once any role is clicked, the Next button stays
                // enabled.
                selectedRoleId = role.id
                isTracking = role.tracking
                findViewById<MeaButton>(R.id.nextButton).isEnabled = true
                findViewById<MeaButton>(R.id.nextButton).alpha = 1f
            }
            (findViewById<View>(R.id.roleContainer) as LinearLayout).addView(roleView)
            roleViewList.add(roleView)
        }
        findViewById<MeaButton>(R.id.nextButton).text = L.get(LKey.GENERAL_BTN_CONTINUE)
        // Next starts disabled and faded until a role is clicked. With an empty role list, it
        // stays that way.
        findViewById<MeaButton>(R.id.nextButton).isEnabled = false
        findViewById<MeaButton>(R.id.nextButton).alpha = 0.25f
        findViewById<MeaButton>(R.id.nextButton).setOnClickListener { view ->
            if (viewListener != null) {
                // selectedRoleId can only be null if no role was clicked, which the disabled state
                // prevents.
                viewListener!!.onNextClicked(selectedRoleId, isTracking)
            }
        }
    }

    companion object
}
