package net.caldetra.mea.view.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.view.fragments.MainMenuFragment;

/**
 * The launcher and only activity: title bar, side menu drawer and the main container. Opens the
 * start screen, and the deep link (custom schema or http/https) it was started or reached with.
 */
public class MainActivity extends BasicActivity {

    private String mPendingDeepLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Controller.getInstance().setCurrentActivity(this);
        ViewController.getInstance().init(getSupportFragmentManager(), this);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.nav_view, new MainMenuFragment()).commit();
            ViewController.getInstance().regularStart();
            openDeepLink(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openDeepLink(intent);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (mPendingDeepLink != null) {
            String deepLink = mPendingDeepLink;
            mPendingDeepLink = null;
            ViewController.getInstance().deepLinkNavigation(deepLink);
        }
    }

    /**
     * A link that arrives while the state is saved is opened when the activity resumes.
     */
    private void openDeepLink(Intent intent) {
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        String scheme = data.getScheme();
        if (getString(R.string.custom_schema).equals(scheme) || "http".equals(scheme) || "https".equals(scheme)) {
            if (isActivityStateIsSaved()) {
                mPendingDeepLink = data.toString();
            } else {
                ViewController.getInstance().deepLinkNavigation(data.toString());
            }
        }
    }
}
