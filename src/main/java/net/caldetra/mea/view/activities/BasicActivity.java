package net.caldetra.mea.view.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import net.caldetra.mea.constants.IntentDefinitions;
import net.caldetra.mea.controll.PushController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.NotificationQueries;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.model.greenDao.Notifications;

/**
 * Base activity: knows whether its state is saved (fragment transactions made meanwhile are
 * committed when it resumes), lets a screen take over the back button, and forwards permission
 * results to the screen that asked for them. While resumed it shows the notifications broadcast
 * to the running app (beacon hints) as the in-app notification.
 */
public abstract class BasicActivity extends AppCompatActivity {

    private BackButtonListener mBackButtonListener;
    private Fragment mFragmentForCustomActivityResult;

    private final BroadcastReceiver mPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Notifications notification = NotificationQueries.getInstance().getLatestNotification(intent.getStringExtra("type"), intent.getStringExtra("push_id"));
            if (notification != null) {
                PushController.addToPending(notification, false, true);
            }
        }
    };

    /** The fragment manager's own saved state, which a new intent or a start clears. */
    public boolean isActivityStateIsSaved() {
        return getSupportFragmentManager().isStateSaved();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(IntentDefinitions.Push.ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mPushReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mPushReceiver, filter);
        }
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mPushReceiver);
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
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
