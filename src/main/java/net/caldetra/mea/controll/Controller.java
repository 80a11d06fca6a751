/*
 * Holds, in one lazily created instance, the Application passed to initialize and the activity
 * last passed to setCurrentActivity. DatabaseController reads the Application to open the
 * database, and NotificationController reads the activity to anchor its dialog. Both stay null
 * until set. getInstance is synchronized, so concurrent first calls share one instance.
 */
package net.caldetra.mea.controll;

import android.app.Application;

import net.caldetra.mea.view.activities.BasicActivity;

/**
 * App-wide holder of the running Application and the activity in the foreground.
 */
public class Controller {

    private static Controller mInstance;

    private Application mApplication;
    private BasicActivity mCurrentActivity;

    public static synchronized Controller getInstance() {
        if (mInstance == null) {
            mInstance = new Controller();
        }
        return mInstance;
    }

    public void initialize(Application application) {
        mApplication = application;
    }

    public Application getCurrentApplication() {
        return mApplication;
    }

    public BasicActivity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(BasicActivity activity) {
        mCurrentActivity = activity;
    }
}
