package net.caldetra.mea.view.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.interfaces.BackButtonListener;

/**
 * Base activity: knows whether its state is saved (fragment transactions made meanwhile are
 * committed when it resumes), lets a screen take over the back button, and forwards permission
 * results to the screen that asked for them.
 */
public abstract class BasicActivity extends AppCompatActivity {

    private boolean mActivityStateIsSaved = false;
    private BackButtonListener mBackButtonListener;
    private Fragment mFragmentForCustomActivityResult;

    public boolean isActivityStateIsSaved() {
        return mActivityStateIsSaved;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mActivityStateIsSaved = true;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mActivityStateIsSaved = false;
        ViewController.getInstance().executePendingTransactions();
    }

    public void setBackButtonListener(BackButtonListener listener) {
        mBackButtonListener = listener;
    }

    public void removeBackButtonListener(BackButtonListener listener) {
        if (mBackButtonListener == listener) {
            mBackButtonListener = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (mBackButtonListener != null) {
            mBackButtonListener.backButtonPressed();
        } else {
            handleBackButton();
        }
    }

    /**
     * The activity's own back handling: pops the back stack, or leaves.
     */
    public void handleBackButton() {
        super.onBackPressed();
    }

    public void setFragmentForCustomActivityResult(Fragment fragment) {
        mFragmentForCustomActivityResult = fragment;
    }

    /**
     * Results of requests the activity made (16-bit request codes) go to the registered screen;
     * requests a fragment made itself reach that fragment through the result registry.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mFragmentForCustomActivityResult != null && (requestCode & 0xffff0000) == 0) {
            mFragmentForCustomActivityResult.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
