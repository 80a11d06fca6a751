/*
 * Contract for a role view that holds a root view, a label, a list of Roles and a listener told
 * when next is pressed.
 */
package net.caldetra.mea.view.fragments.geofencing.role;

import android.view.View;

import net.caldetra.mea.model.greenDao.Roles;

import java.util.List;

public interface IRoleView {

    View getView();

    void setView(View view);

    IRoleViewListener getViewListener();

    void setViewListener(IRoleViewListener viewListener);

    String getRoleLabelText();

    void setRoleLabelText(String roleLabelText);

    List<Roles> getRoleList();

    void setRoleList(List<Roles> roleList);

    View getDropdown();

    void initializeView();

    interface IRoleViewListener {
        /**
         * The role id is boxed, so null can be passed.
         */
        void onNextClicked(Long selectedRoleId, boolean tracking);
    }
}
