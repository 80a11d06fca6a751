/*
 * Checks what the application and MainActivity do on start. It covers the application registering
 * with Controller, the loading screen and error toast of a call loaded in view, and Sentry's
 * capture listener depending on the crash-reporting opt-in. It also checks which fragment the
 * launcher intent, web links and meaapp deep links end on. Several tests move mActivity through
 * pause, stop and restart by hand, to show that a link or convention sync finishing while the
 * activity is stopped takes effect only on resume.
 */
package net.caldetra.mea.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.joshdholtz.sentry.Sentry;

import net.caldetra.mea.R;
import net.caldetra.mea.RunningApp;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.controll.refac.OfflineDataController;
import net.caldetra.mea.network.core.eLoadingType;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.fragments.DashboardFragment;
import net.caldetra.mea.view.fragments.NewsFragment;
import net.caldetra.mea.view.fragments.splashscreen.SplashScreenFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import kotlin.Unit;

/** Main's start and the launcher activity. */
public class MainActivityTest extends RunningApp {

    @Test
    public void appStartHoldsTheAppSetsTheNetworkListenersAndStartsSentryOnlyWhenOptedIn() {
        // The application's start handed itself to Controller as the current application.
        assertSame(mApp, Controller.getInstance().getCurrentApplication());

        // a call loading in view shows the loading screen until it fails, and the failure is reported
        View loading = mActivity.get().findViewById(R.id.loadingScreen);
        // eLoadingType.VIEW is what puts the loading screen up. The success handler throws because
        // convention 999 does not exist, so only the error path may run.
        OfflineDataController.INSTANCE.fetchOfflineData("999", eLoadingType.VIEW, data -> {
            throw new AssertionError("no convention 999 on the server");
        }, error -> Unit.INSTANCE);
        // The loading screen shows right after the call and before any response, so this check has
        // to come before the await.
        assertEquals(View.VISIBLE, loading.getVisibility());
        await(() -> loading.getVisibility() == View.GONE);
        // The failure is reported as a toast with the localized server error text.
        assertEquals(L.get(LKey.ALERT_MSG_SERVER_ERROR_2), ShadowToast.getTextOfLatestToast());

        // Sentry's state outlives an app start in this JVM, so only the starts below may set its listener
        Sentry.setCaptureListener(null);
        // Without the opt-in, onCreate installs no capture listener, so the captured event gets no
        // tags.
        mApp.onCreate();
        Sentry.SentryEventBuilder event = new Sentry.SentryEventBuilder();
        Sentry.captureEvent(event);
        assertEquals(0, event.getTags().length());

        mPreferences.setUserEnabledCrashReporting(true);
        // After opting in, a new onCreate installs the listener, and it tags captured events with
        // the platform.
        mApp.onCreate();
        Sentry.captureEvent(event);
        assertEquals("android", event.getTags().optString("platform"));
    }

    @Test
    public void launcherShowsSplashWithoutConventionDashboardWithOneAndOpensAWebLinkItStartsWith() {
        Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        // The package's launcher intent resolves to MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(ViewController.getCurrentFragment() instanceof SplashScreenFragment);
        assertEquals("SplashScreen", ((TextView) mActivity.get().findViewById(R.id.titlebarTitle)).getText().toString());

        // With a current convention stored, a fresh launch ends on the dashboard instead of the
        // splash screen.
        mPreferences.setCurrentConvention("12");
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle();
        assertTrue(ViewController.getCurrentFragment() instanceof DashboardFragment);

        // A web link the activity is started with is handed on to another activity whose data
        // starts with the same address.
        MainActivity linked = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/info"))).setup().get();
        assertTrue(shadowOf(linked).getNextStartedActivity().getDataString().startsWith("https://example.org/info"));
    }

    @Test
    public void freshInstallLoadsTheConventionsAndItsLinkEntersOneAlsoWhenTheAppLeavesMeanwhile() {
        assertTrue(ViewController.getCurrentFragment() instanceof SplashScreenFragment);
        // A nonzero config version shows that the splash already loaded the configuration,
        // including the localized strings checked next.
        assertNotEquals(0L, mPreferences.getVersionConfig());
        assertEquals("This content is not available.", L.get(LKey.ALERT_MSG_NO_CONTENT));

        open("meaapp://4711/start");
        // the user leaves the app while the convention loads, and comes back
        mActivity.pause().stop().saveInstanceState(new Bundle());
        await(() -> mPreferences.isConventionSync(4711L));
        // While the activity is stopped the fragment is not switched; the switch to the dashboard
        // waits for resume.
        assertTrue(ViewController.getCurrentFragment() instanceof SplashScreenFragment);
        mActivity.restart().start().resume().postResume();
        idle();
        assertTrue(ViewController.getCurrentFragment() instanceof DashboardFragment);
    }

    @Test
    public void freshInstallStartedWithAConventionLinkEntersItOnceTheSplashHasLoaded() {
        // as before the first start: no conventions stored yet
        DatabaseController.getDaoSession().getConventionDao().deleteAll();
        // Started with the link and with no conventions stored, the activity must first let the
        // splash load the conventions before entering 4711.
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("meaapp://4711/start"))).setup();
        await(() -> mPreferences.isConventionSync(4711L));
        idle();
        // Entering the convention through the link stores it as the current convention.
        assertEquals("4711", mPreferences.getCurrentConventionString());
        assertTrue(ViewController.getCurrentFragment() instanceof DashboardFragment);
    }

    @Test
    public void linkReachingTheAppInTheBackgroundOpensItsScreenOnReturn() {
        mActivity.pause().stop().saveInstanceState(new Bundle());
        // The link arrives while the activity is stopped, and its screen opens only after restart
        // and resume.
        open("meaapp://news-overview");
        mActivity.restart().start().resume().postResume();
        idle();
        assertTrue(ViewController.getCurrentFragment() instanceof NewsFragment);
    }
}
