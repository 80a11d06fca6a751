/*
 * Builds the app's dialog from the mea_dialog layout. The title, buttons, content view and flags
 * live in static fields, so every helper instance shares one set. A new helper resets them, the
 * setters fill them in, and the static createDialog reads them when it runs. Settings therefore
 * apply to the next dialog built, not to dialogs already built. The buttons forward clicks to a
 * DialogCallback and close the dialog unless dismissal was blocked.
 */
package net.caldetra.mea.util;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;

/**
 * The app's standard dialog: optional title, content view, positive and negative button. A new
 * helper clears what the last one set; createDialog builds from what was set since.
 */
public class MeaDialogHelper {

    /**
     * Shared by all instances; creating a helper between setting values and calling createDialog
     * wipes them.
     */
    private static String sTitle;
    private static String sPositiveButton;
    private static String sNegativeButton;
    private static View sContentView;
    private static boolean sRemovePaddings;
    private static boolean sBlockDismiss;

    /**
     * Also clears a block set by blockDismiss, so blockDismiss has to be called after the
     * constructor.
     */
    public MeaDialogHelper() {
        sTitle = null;
        sPositiveButton = null;
        sNegativeButton = null;
        sContentView = null;
        sRemovePaddings = false;
        sBlockDismiss = false;
    }

    public void setTitle(String title) {
        sTitle = title;
    }

    public void setPositiveButton(String text) {
        sPositiveButton = text;
    }

    public void setNegativeButton(String text) {
        sNegativeButton = text;
    }

    public void setContentView(View view) {
        sContentView = view;
    }

    public void removePaddings() {
        sRemovePaddings = true;
    }

    /**
     * While blocked, the dialog can't be cancelled and its buttons leave closing to the callback.
     */
    public static void blockDismiss(boolean block) {
        // Static and read only inside createDialog, so it affects dialogs built afterwards.
        sBlockDismiss = block;
    }

    public static Dialog createDialog(final DialogCallback callback) {
        final Dialog dialog = new AppCompatDialog(Controller.getInstance().getCurrentActivity());
        View layout = LayoutInflater.from(dialog.getContext()).inflate(R.layout.mea_dialog, null);
        // Copied so the click handlers keep this dialog's setting even if blockDismiss changes
        // later.
        final boolean blockDismiss = sBlockDismiss;

        TextView title = layout.findViewById(R.id.dialogTitle);
        // With no title, the view keeps the visibility the layout gives it.
        if (sTitle != null) {
            title.setText(sTitle);
            title.setVisibility(View.VISIBLE);
        }

        ViewGroup content = layout.findViewById(R.id.dialogContent);
        // Zero padding lets the content view fill the container edge to edge.
        if (sRemovePaddings) {
            content.setPadding(0, 0, 0, 0);
        }
        if (sContentView != null) {
            content.addView(sContentView);
        }

        TextView positive = layout.findViewById(R.id.dialogPositiveButton);
        if (sPositiveButton != null) {
            positive.setText(sPositiveButton);
            positive.setVisibility(View.VISIBLE);
            // Runs onPositiveButtonClicked, then markAsDone, then dismisses unless blocked. A null
            // callback still dismisses.
            positive.setOnClickListener(view -> {
                if (callback != null) {
                    callback.onPositiveButtonClicked();
                    callback.markAsDone();
                }
                if (!blockDismiss) {
                    dialog.dismiss();
                }
            });
        }

        // Captured at build time so closePressed gets this dialog's label, not one set for a later
        // dialog.
        final String negativeText = sNegativeButton;
        TextView negative = layout.findViewById(R.id.dialogNegativeButton);
        if (negativeText != null) {
            negative.setText(negativeText);
            negative.setVisibility(View.VISIBLE);
            negative.setOnClickListener(view -> {
                if (callback != null) {
                    callback.onNegativeButtonClicked();
                    callback.closePressed(negativeText);
                }
                if (!blockDismiss) {
                    dialog.dismiss();
                }
            });
        }

        dialog.setContentView(layout);
        // When blocked, the back key and outside taps don't close the dialog; closing is then left
        // to the callback.
        dialog.setCancelable(!blockDismiss);
        return dialog;
    }

    /**
     * Every method has an empty default, so callers override only what they need.
     */
    public interface DialogCallback {
        default void onPositiveButtonClicked() {
        }

        default void onNegativeButtonClicked() {
        }

        /**
         * @param info the label of the button that closed the dialog
         */
        default void closePressed(String info) {
        }

        default void markAsDone() {
        }
    }
}
