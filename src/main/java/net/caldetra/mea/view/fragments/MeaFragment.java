/*
 * Base of the screens, built on DialogFragment so the same screen can sit in the main container or
 * be shown as a modal. onStart resets whichever title bar the screen owns: it sets the colours,
 * empties the title, hides the left button and the big title bar, and wires the menu button to
 * ViewController. The other helpers then let the screen fill that title bar; each one looks it up
 * again through titlebar() and does nothing when there is none. In a modal, the screen's view is
 * put into the inflated mea_modal layout, and dismissing the modal clears ViewController's current
 * modal if that modal is still this screen.
 */
package net.caldetra.mea.view.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.view.activities.MainActivity;

/**
 * Base of every screen. A screen in the main container drives the activity's title bar; a screen
 * shown as a modal gets its own title bar at the top of its dialog.
 */
public abstract class MeaFragment extends DialogFragment {

    public static final String ARG_DEEP_LINK = "deepLink";

    /**
     * Shared singletons, captured when the fragment object is constructed.
     */
    protected MeaColor mColors = MeaColor.getInstance();
    protected GlobalPreferences mGlobalPreferences = GlobalPreferences.getInstance();
    protected ViewController mViewController = ViewController.getInstance();
    /**
     * Set in onAttach. Because of the cast, attaching these screens to any context other than
     * MainActivity throws a ClassCastException.
     */
    protected MainActivity mActivity;

    /**
     * Subclasses clear this to keep the menu button hidden. enableMenuButton, including the call
     * in onStart, then does nothing, so paging is not switched on either.
     */
    protected boolean allowEnableMenu = true;
    /**
     * Subclasses clear this to keep whatever status bar colour is set, instead of the corporate
     * colour applied in onStart.
     */
    protected boolean allowColoringStatusBarByParent = true;

    /**
     * The identity check keeps a late dismiss from clearing a newer modal that ViewController has
     * registered in the meantime.
     */
    private final DialogInterface.OnDismissListener mOnDismissListener = dialog -> {
        if (ViewController.getCurrentModal() == this) {
            ViewController.setCurrentModal(null);
        }
    };

    public abstract String getName();

    public abstract void setName(String name);

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (MainActivity) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AppCompatDialog(requireContext(), R.style.AppTheme) {
            @Override
            public void setContentView(@NonNull View view) {
                // Each content view the DialogFragment sets is placed in a fresh mea_modal layout
                // before it reaches the dialog; that is where titlebar() later finds R.id.titlebar
                // for a modal.
                LinearLayout modal = (LinearLayout) getLayoutInflater().inflate(R.layout.mea_modal, null);
                // A height of 0 with weight 1 lets the screen take all the height the modal's
                // other children leave, instead of wrapping its own content.
                modal.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
                super.setContentView(modal);
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        View titlebar = titlebar();
        if (titlebar == null) {
            // When the screen owns no title bar, nothing is styled, not even the status bar.
            return;
        }
        titlebar.setBackgroundColor(mColors.getCorporateBackgroundColor());
        TextView title = titlebar.findViewById(R.id.titlebarTitle);
        // This runs after onViewCreated, so a title, left button or big title bar set there is
        // wiped. Subclasses must set them after super.onStart(). For the activity's title bar,
        // this also clears what the previous screen left.
        title.setText("");
        title.setTextColor(mColors.getCorporateContrastColor());
        ((TextView) titlebar.findViewById(R.id.bigTitlebarDesc)).setTextColor(mColors.getCorporateContrastColor());
        titlebar.findViewById(R.id.titlebarLeftButton).setVisibility(View.GONE);
        titlebar.findViewById(R.id.bigTitlebar).setVisibility(View.GONE);
        titlebar.findViewById(R.id.bigTitlebarProgress).setVisibility(View.GONE);
        // Wired again on each start because all container screens share the activity's title bar.
        titlebar.findViewById(R.id.titlebarMenuButton).setOnClickListener(view -> mViewController.menuButtonClick(view));
        // Shows the menu button and enables paging, unless allowEnableMenu is false.
        enableMenuButton();
        coloringStatusBar();
    }

    /**
     * The title bar this screen drives: its dialog's when shown as a modal, the activity's when it
     * fills the main container, none otherwise (e.g. the side menu).
     */
    private View titlebar() {
        Dialog dialog = getDialog();
        // A modal's own title bar takes precedence over the activity's.
        if (getShowsDialog() && dialog != null) {
            return dialog.findViewById(R.id.titlebar);
        }
        // Only a screen placed in the mainView container drives the activity's title bar; a screen
        // in another container, or one not yet attached, gets none.
        if (mActivity != null && getId() == R.id.mainView) {
            return mActivity.findViewById(R.id.titlebar);
        }
        return null;
    }

    public void setTitle(String title) {
        View titlebar = titlebar();
        if (titlebar != null) {
            ((TextView) titlebar.findViewById(R.id.titlebarTitle)).setText(title);
        }
    }

    public void disableMenuButton() {
        showMenuButton(false);
    }

    public void enableMenuButton() {
        if (allowEnableMenu) {
            showMenuButton(true);
        }
    }

    private void showMenuButton(boolean show) {
        View titlebar = titlebar();
        if (titlebar != null) {
            titlebar.findViewById(R.id.titlebarMenuButton).setVisibility(show ? View.VISIBLE : View.GONE);
            // Paging follows the menu button: hiding the button also disables paging, and neither
            // changes when there is no title bar.
            mViewController.setPagingEnabled(show);
        }
    }

    public void enableLeftMultiPurposeButton(@DrawableRes int icon, View.OnClickListener listener) {
        View titlebar = titlebar();
        if (titlebar != null) {
            ImageView button = titlebar.findViewById(R.id.titlebarLeftButton);
            button.setImageResource(icon);
            button.setOnClickListener(listener);
            button.setVisibility(View.VISIBLE);
        }
    }

    public void enableBackButton() {
        // Goes through the activity's onBackPressed, so a registered back-button listener gets the
        // press before the default back-stack handling.
        enableLeftMultiPurposeButton(R.drawable.back_icon, view -> mActivity.onBackPressed());
    }

    public void setBigTitlebarIconAndDesc(@DrawableRes int icon, String desc) {
        View titlebar = titlebar();
        if (titlebar != null) {
            ((ImageView) titlebar.findViewById(R.id.bigTitlebarIcon)).setImageResource(icon);
            ((TextView) titlebar.findViewById(R.id.bigTitlebarDesc)).setText(desc);
            titlebar.findViewById(R.id.bigTitlebar).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows step {@code step} (counted from 0) of {@code steps} under the big title bar.
     */
    public void addProgressToBigTitlebar(int step, int steps) {
        View titlebar = titlebar();
        if (titlebar != null) {
            ProgressBar progress = titlebar.findViewById(R.id.bigTitlebarProgress);
            // The max is the step count and the progress is step + 1, so step 0 of 4 fills a
            // quarter and step 3 fills the bar.
            progress.setMax(steps);
            progress.setProgress(step + 1);
            progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collapses the big title bar for the rest of this screen.
     */
    public void lockBigTitlebar() {
        View titlebar = titlebar();
        if (titlebar != null) {
            // Only hides it: a later setBigTitlebarIconAndDesc makes it visible again.
            titlebar.findViewById(R.id.bigTitlebar).setVisibility(View.GONE);
        }
    }

    public void coloringStatusBar() {
        if (allowColoringStatusBarByParent && mActivity != null) {
            // Applied each time a screen starts, so the last screen to start decides the colour
            // for the whole window.
            mActivity.getWindow().setStatusBarColor(mColors.getCorporateBackgroundColor());
        }
    }

    public DialogInterface.OnDismissListener getOnDismissListener() {
        return mOnDismissListener;
    }

    /**
     * Keeps the deep link that opened this screen in its arguments.
     *
     * @return false when this screen can't show the link
     */
    public boolean initDeepLinkParams(String deepLink) {
        // Reuses the existing bundle, so arguments the constructors stored (e.g. an event id) stay
        // next to the link. setArguments throws once the fragment is added and its state saved, so
        // call this before adding the screen.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        arguments.putString(ARG_DEEP_LINK, deepLink);
        setArguments(arguments);
        // The base accepts any link; subclasses override this to reject links they can't show, as
        // EventDetailsFragment does.
        return true;
    }
}
