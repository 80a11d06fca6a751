package net.caldetra.mea.view.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.view.fragments.MainMenuFragment;

/**
 * The launcher and only activity: title bar, side menu drawer and the main container. Opens the
 * start screen, and the deep link (custom schema or http/https) it was started or reached with.
 */
public class MainActivity extends BasicActivity {

    /** The link this activity was started with, held while the splash loads what it needs. */
    private Intent mStartIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Controller.getInstance().setCurrentActivity(this);
        ViewController.getInstance().init(getSupportFragmentManager(), this);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.nav_view, new MainMenuFragment()).commit();
            ViewController.getInstance().regularStart();
            if (GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()) {
                mStartIntent = getIntent();
            } else {
                openDeepLink(getIntent());
            }
        }
    }

    /** Called by the splash once it has loaded: opens the link held at the start, only once. */
    public void openStartLink() {
        if (mStartIntent != null) {
            openDeepLink(mStartIntent);
            mStartIntent = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openDeepLink(intent);
    }

    private void openDeepLink(Intent intent) {
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        String scheme = data.getScheme();
        if (getString(R.string.custom_schema).equals(scheme) || "http".equals(scheme) || "https".equals(scheme)) {
            ViewController.getInstance().deepLinkNavigation(data.toString());
        }
    }
}
