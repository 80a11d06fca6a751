/*
 * Opens mea.db through greenDAO's DevOpenHelper and caches the DaoSession in static fields, tied
 * to the Application that Controller currently holds. getDaoSession reopens the database only when
 * no session exists yet or Controller reports a different Application, so Controller.initialize
 * must run first. The method is synchronized, so threads share one session.
 */
package net.caldetra.mea.controll;

import android.app.Application;

import net.caldetra.mea.model.greenDao.DaoMaster;
import net.caldetra.mea.model.greenDao.DaoSession;

/**
 * Opens the app's greenDAO database for the current application and holds its session.
 */
public class DatabaseController {

    private static final String DB_NAME = "mea.db";

    private static Application mApplication;
    private static DaoSession mDaoSession;

    public static synchronized DaoSession getDaoSession() {
        Application application = Controller.getInstance().getCurrentApplication();
        if (mDaoSession == null || mApplication != application) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(application, DB_NAME);
            mDaoSession = new DaoMaster(helper.getWritableDb()).newSession();
            mApplication = application;
        }
        return mDaoSession;
    }
}
