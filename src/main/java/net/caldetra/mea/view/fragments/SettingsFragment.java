/*
 * Builds and runs the settings screen, which is shown as a modal over the current fragment. It
 * holds a language picker, toggles for push, crash reporting, usage tracking and beacons, version
 * rows, and a manual sync. onCreateView inflates the layout once. onStart then rebuilds every
 * row's text, colours, visibility and listeners from the global preferences, and it runs again
 * whenever a sync or config reload finishes so the labels refresh. A manual sync chains config,
 * offline data, persons and versions, and each step starts the next only on success, with a
 * spinner shown meanwhile. Dismissing notifies an optional modal listener and restores the menu
 * button and status bar colouring.
 */
package net.caldetra.mea.view.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.Date;
import java.util.Locale;

import net.caldetra.mea.Main;
import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.FCMController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.controll.refac.ConfigController;
import net.caldetra.mea.controll.refac.OfflineDataController;
import net.caldetra.mea.controll.refac.PersonController;
import net.caldetra.mea.controll.refac.VersionController;
import net.caldetra.mea.controll.refac.user.UserDataController;
import net.caldetra.mea.database.customQueries.LanguageQueries;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.interfaces.LanguageListener;
import net.caldetra.mea.interfaces.ModalListener;
import net.caldetra.mea.network.core.eLoadingType;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.util.AccessibilityHelper;
import net.caldetra.mea.util.EnterConventionHelper;
import net.caldetra.mea.util.LanguageDialogHelper;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.MeaToggle;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;
import net.caldetra.mea.view.fragments.convention.ConventionController;

/**
 * A modal fragment that relies on the inherited mColors, mGlobalPreferences, mActivity and
 * mViewController for theming, stored settings, toasts and navigation.
 */
public class SettingsFragment extends MeaFragment {

    private static final String TAG = "SettingsFragment";

    private Dialog dialog;
    /**
     * Built in onStart only when beacons are enabled, and handed to PositioningFragment so that
     * closing that screen re-reads the beacon state into the switch.
     */
    private DialogInterface.OnDismissListener mOnDismissListenerBeacons;
    /**
     * Optional; onDismiss calls onModalIsClosed on it only after setModalListener has supplied
     * one.
     */
    private ModalListener mModalListener;
    /**
     * Root of the inflated layout; onStart and every request callback find their views inside it,
     * so onStart must not run before onCreateView has set it.
     */
    private View mLayout;

    public SettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        mLayout = inflater.inflate(R.layout.settings_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());

        this.dialog = getDialog();

        // The leave-instance row exists in the layout but this screen always hides it.
        View leaveInstanceLayout = mLayout.findViewById(R.id.leaveInstanceLayout);
        leaveInstanceLayout.setVisibility(View.GONE);

        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Every pass of onStart hides the spinner, including the refreshes that the sync chain and
        // reloadConfig trigger after they finish.
        mLayout.findViewById(R.id.reloadSpinner).setVisibility(View.GONE);
        setTitle(L.get(LKey.SETTINGS_NAV_ITEM_TITLE));
        // The main menu button stays disabled while the modal is up; the close button turns it
        // back on.
        disableMenuButton();
        enableLeftMultiPurposeButton(R.drawable.close_icon, new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                // Acts only when the fragment is shown as a dialog; after dismissing, a
                // DashboardFragment underneath gets onResume so it can refresh its own content.
                if (getDialog() != null) {

                    getDialog().dismiss();
                    enableMenuButton();
                    if(ViewController.getCurrentFragment() instanceof DashboardFragment){
                        ViewController.getCurrentFragment().onResume();
                    }
                }
            }
        });

        final MeaRegularTextView languagesLabel = mLayout.findViewById(R.id.languagesLabel);
        RelativeLayout languageLayout = mLayout.findViewById(R.id.languageLayout);
        MeaRegularTextView currentLanguageName = mLayout.findViewById(R.id.currentLanguageName);
        ImageView currentLanguageFlag = mLayout.findViewById(R.id.currentLanguageFlag);

        ImageView arrowIcon = mLayout.findViewById(R.id.arrowIcon);

        // An empty convention string means no convention is selected, so the "%@" placeholder gets
        // the global language count; otherwise it gets the current convention's count, so 3
        // convention languages put "3" in place of "%@".
        if(mGlobalPreferences.getCurrentConventionString().isEmpty()) {
            languagesLabel.setText(L.get(LKey.SETTINGS_LBL_LANGUAGES).replace("%@", "" + LanguageQueries.getInstance().getGlobalLanguages().size()));
        } else {
            languagesLabel.setText(L.get(LKey.SETTINGS_LBL_LANGUAGES).replace("%@", "" + LanguageQueries.getInstance().getConventionLanguages(mGlobalPreferences.getCurrentConventionString()).size()));
        }

        languagesLabel.setTextColor(mColors.getLighterFontColor());

        AccessibilityHelper.Companion.setViewButtonRole(languageLayout);
        languageLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
        languageLayout.setOnClickListener(new View.OnClickListener() {

            // Guards against a second picker dialog opening from rapid taps; a timer clears it
            // 1000 ms after the dialog is shown, not when the dialog closes.
            boolean isOpen = false;

            @Override
            public void onClick(View aView) {
                // Because && binds tighter than ||, this reads as (a convention is set and it has
                // more than one language) or (no convention and more than one global language);
                // with a single language, taps do nothing.
                if(!mGlobalPreferences.getCurrentConventionString().isEmpty() && LanguageQueries.getInstance().getConventionLanguages(mGlobalPreferences.getCurrentConventionString()).size() > 1 || mGlobalPreferences.getCurrentConventionString().isEmpty() && LanguageQueries.getInstance().getGlobalLanguages().size() > 1){
                    if (!isOpen) {
                        isOpen = true;
                        LanguageDialogHelper.createDialog(new LanguageListener() {
                            @Override
                            public void onSelectedLanguage(String aSelectedLanguage) {
                                // Only if the language has been changed, recall the config
                                if(mGlobalPreferences.hasLanguageChanged(mGlobalPreferences.getCurrentConventionString())) {
                                    /*
                                     * Reset the menu and notification timestamps so they are requested again
                                     */
                                    GlobalPreferences.getInstance().setMenuTimestamp("-1L", mGlobalPreferences.getCurrentConventionString());
                                    GlobalPreferences.getInstance().setNotificationTimestamp("", mGlobalPreferences.getCurrentConventionString());
                                    /* update push registration for notifications */
                                    FCMController.INSTANCE.updateCMSRegistration();

                                    // With a convention, the modal closes, the convention is
                                    // flagged as having a changed language, and it is entered
                                    // again by its numeric id so its data reloads. Without one,
                                    // reloadConfig refetches the global config and rebuilds this
                                    // screen in place.
                                    if (!mGlobalPreferences.getCurrentConventionString().isEmpty()) {
                                        dismiss();

                                        GlobalPreferences.getInstance().setLanguageHasChanged(mGlobalPreferences.getCurrentConventionString(), true);
                                        EnterConventionHelper.INSTANCE.enterConvention(mGlobalPreferences.getCurrentConventionLong());

                                    } else {
                                        reloadConfig();
                                    }
                                }
                            }
                        }, mGlobalPreferences.getCurrentConventionString(), "").show();
                        // A Handler built without arguments posts to the current thread's looper,
                        // which is the UI thread because this runs inside a click callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isOpen = false;
                            }
                        }, 1000);
                    }
                }
            }
        });

        // The language's display name is rendered in that language itself, so a stored "de" shows
        // as "Deutsch (DE)".
        Locale locale = new Locale(mGlobalPreferences.getCurrentLanguage());
        String language = locale.getDisplayLanguage(new Locale(mGlobalPreferences.getCurrentLanguage()));
        currentLanguageName.setText(language + " (" + mGlobalPreferences.getCurrentLanguage().toUpperCase() + ")");
        currentLanguageName.setTextColor(mColors.getFontColor());
        // Screen readers announce the row by the same text that is shown visually, since the row
        // is marked as a button.
        languageLayout.setContentDescription(currentLanguageName.getText().toString());

        currentLanguageFlag.setImageResource(Utils.getFlagDrawableFromName(mGlobalPreferences.getCurrentLanguage().toLowerCase()));

        // Uses the same language-count test as the click listener. When picking is not possible,
        // the arrow is hidden and the flag takes a 16 dp right margin in the arrow's place.
        if((!mGlobalPreferences.getCurrentConventionString().isEmpty() && LanguageQueries.getInstance().getConventionLanguages(mGlobalPreferences.getCurrentConventionString()).size() > 1) || mGlobalPreferences.getCurrentConventionString().isEmpty() && LanguageQueries.getInstance().getGlobalLanguages().size() > 1){
            arrowIcon.setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);


        }else{
            arrowIcon.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) currentLanguageFlag.getLayoutParams();
            layoutParams.rightMargin = (int) Utils.convertDpToPixel(16);
        }

        final MeaRegularTextView notificationsLabel = mLayout.findViewById(R.id.notificationsLabel);
        RelativeLayout notificationLayout = mLayout.findViewById(R.id.notificationLayout);
        final MeaRegularTextView notificationsAllowLabel = mLayout.findViewById(R.id.notificationsAllowLabel);
        final MeaToggle notificationsSwitch = mLayout.findViewById(R.id.notificationsSwitch);
        notificationsLabel.setText(L.get(LKey.SETTINGS_LBL_NOTIFICATIONS));
        notificationsLabel.setTextColor(mColors.getLighterFontColor());

        notificationLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
        // A tap anywhere on the row flips the switch, so the whole row acts as the toggle's hit
        // area.
        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                if(notificationsSwitch.isChecked()){
                    notificationsSwitch.setChecked(false);
                }else{
                    notificationsSwitch.setChecked(true);
                }
            }
        });

        notificationsAllowLabel.setText(L.get(LKey.SETTINGS_LBL_NOTIFICATIONS_DESC));
        notificationsAllowLabel.setTextColor(mColors.getFontColor());

        notificationsSwitch.setPositiveText(L.get(LKey.GENERAL_LBL_YES));
        notificationsSwitch.setNegativeText(L.get(LKey.GENERAL_LBL_NO));

        // The stored push choice sets the initial state before this pass attaches its change
        // listener, which then writes every later change back to the preferences.
        if(mGlobalPreferences.getUserEnabledPush()){
            notificationsSwitch.setChecked(true);
        }else{
            notificationsSwitch.setChecked(false);
        }

        notificationsSwitch.setOnCheckChangeListener(new MeaToggle.OnCheckChangeListener() {
            @Override
            public void OnCheckChange(boolean status) {
                mGlobalPreferences.setUserEnabledPush(status);
            }
        });

        final MeaRegularTextView statisticsLabel = mLayout.findViewById(R.id.statisticsLabel);
        RelativeLayout crashLayout = mLayout.findViewById(R.id.crashLayout);
        final MeaRegularTextView crashSendLabel = mLayout.findViewById(R.id.crashSendLabel);
        final MeaToggle crashSwitch = mLayout.findViewById(R.id.crashSwitch);

        RelativeLayout trackingLayout = mLayout.findViewById(R.id.trackingLayout);
        final MeaRegularTextView trackingSendLabel = mLayout.findViewById(R.id.trackingSendLabel);
        final MeaToggle trackingSwitch = mLayout.findViewById(R.id.trackingSwitch);

        statisticsLabel.setText(L.get(LKey.SETTINGS_LBL_USER_DATA));
        statisticsLabel.setTextColor(mColors.getLighterFontColor());

        crashLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
        // Crash reporting uses the same pattern as push: a row tap flips the switch, and the
        // switch state is written straight back to the preferences.
        crashLayout.setOnClickListener(v -> crashSwitch.setChecked(!crashSwitch.isChecked()));

        crashSendLabel.setText(L.get(LKey.GENERAL_LBL_SENTRY_SWITCH));
        crashSendLabel.setTextColor(mColors.getFontColor());

        crashSwitch.setPositiveText(L.get(LKey.GENERAL_LBL_YES));
        crashSwitch.setNegativeText(L.get(LKey.GENERAL_LBL_NO));
        crashSwitch.setChecked(mGlobalPreferences.getUserEnabledCrashReporting());

        crashSwitch.setOnCheckChangeListener(status -> mGlobalPreferences.setUserEnabledCrashReporting(status));

        // The tracking row is set up only when analytics are enabled for the current convention.
        // Otherwise it keeps whatever visibility and contents the layout defines and gets no
        // listeners.
        if(GlobalPreferences.getInstance().getAnalyticsEnabled(mGlobalPreferences.getCurrentConventionString())) {
            trackingLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
            trackingLayout.setOnClickListener(v -> trackingSwitch.setChecked(!trackingSwitch.isChecked()));

            trackingSendLabel.setText(L.get(LKey.GENERAL_LBL_GUEST_TRACKING_SWITCH));
            trackingSendLabel.setTextColor(mColors.getFontColor());

            trackingSwitch.setPositiveText(L.get(LKey.GENERAL_LBL_YES));
            trackingSwitch.setNegativeText(L.get(LKey.GENERAL_LBL_NO));
            // The tracking choice is stored per convention, keyed by the current convention string
            // both when it is read and when it is written.
            trackingSwitch.setChecked(mGlobalPreferences.getUserEnabledUsageTracking(GlobalPreferences.getInstance().getCurrentConventionString()));

            trackingSwitch.setOnCheckChangeListener(status -> mGlobalPreferences.setUserEnabledUsageTracking(status, GlobalPreferences.getInstance().getCurrentConventionString()));

            // Only guests see the tracking switch; for a logged-in user the row is hidden even
            // though analytics are enabled.
            if(!UserManager.INSTANCE.isLoggedIn()) {
                trackingLayout.setVisibility(View.VISIBLE);
            }else{
                trackingLayout.setVisibility(View.GONE);
            }

        }


        final MeaRegularTextView iBeaconLabel = mLayout.findViewById(R.id.iBeaconLabel);
        RelativeLayout iBeaconLayout = mLayout.findViewById(R.id.iBeaconLayout);
        final MeaRegularTextView iBeaconHintLabel = mLayout.findViewById(R.id.iBeaconHintLabel);
        final MeaToggle iBeaconSwitch = mLayout.findViewById(R.id.iBeaconSwitch);

        iBeaconLabel.setText(L.get(LKey.SETTINGS_LBL_IBEACON));
        iBeaconLabel.setTextColor(mColors.getLighterFontColor());

        iBeaconLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
        iBeaconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                if(iBeaconSwitch.isChecked()){
                    iBeaconSwitch.setChecked(false);
                }else{
                    iBeaconSwitch.setChecked(true);
                }
            }
        });

        iBeaconHintLabel.setText(L.get(LKey.SETTINGS_LBL_IBEACON_DESC));
        iBeaconHintLabel.setTextColor(mColors.getFontColor());

        // When beacons are disabled in the preferences, both the section label and the row are
        // hidden and no beacon listener is set.
        if (mGlobalPreferences.isBeaconEnabled()){
            mOnDismissListenerBeacons = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface dialog) {
                    // Waits 1500 ms after the positioning screen closes, then sets the switch from
                    // whether the beacon controller actually came up, so it shows the real outcome
                    // rather than the user's tap.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(((Main)Controller.getInstance().getCurrentApplication()).isBeaconControllerInit()){
                                iBeaconSwitch.setChecked(true);
                            }else{
                                iBeaconSwitch.setChecked(false);
                            }
                        }
                    }, 1500);
                }
            };

            // The initial switch state comes from the controller's live initialisation state, not
            // from a stored preference.
            if(((Main)Controller.getInstance().getCurrentApplication()).isBeaconControllerInit()){
                iBeaconSwitch.setChecked(true);
            }else{
                iBeaconSwitch.setChecked(false);
            }

            iBeaconSwitch.setPositiveText(L.get(LKey.GENERAL_LBL_YES));
            iBeaconSwitch.setNegativeText(L.get(LKey.GENERAL_LBL_NO));

            iBeaconSwitch.setOnCheckChangeListener(new MeaToggle.OnCheckChangeListener() {
                @Override
                public void OnCheckChange(boolean status) {
                    // Switching on does not start beacons directly; it opens the positioning
                    // screen. Switching off stores the refusal and releases the controller at once.
                    if(status) {
                        mViewController.addFragment(new PositioningFragment(mOnDismissListenerBeacons), false, false, false);
                    }else{
                        mGlobalPreferences.setUserAllowBeacon(false);
                        ((Main)Controller.getInstance().getCurrentApplication()).releaseBeaconController();
                    }
                }
            });
        }else{
            iBeaconLabel.setVisibility(View.GONE);
            iBeaconLayout.setVisibility(View.GONE);
        }



        MeaRegularTextView versionsLabel = mLayout.findViewById(R.id.versionsLabel);
        RelativeLayout meaVersionLayout = mLayout.findViewById(R.id.meaVersionLayout);
        MeaRegularTextView meaVersionLabel = mLayout.findViewById(R.id.meaVersionLabel);
        MeaRegularTextView meaVersion = mLayout.findViewById(R.id.meaVersion);

        RelativeLayout offlineVersionLayout = mLayout.findViewById(R.id.offlineVersionLayout);
        MeaRegularTextView offlineVersionLabel = mLayout.findViewById(R.id.offlineVersionLabel);
        MeaRegularTextView offlineVersion = mLayout.findViewById(R.id.offlineVersion);

        RelativeLayout configVersionLayout = mLayout.findViewById(R.id.configVersionLayout);
        MeaRegularTextView configVersionLabel = mLayout.findViewById(R.id.configVersionLabel);
        MeaRegularTextView configVersion = mLayout.findViewById(R.id.configVersion);

        View configSeparator = mLayout.findViewById(R.id.configSeparator);
        View offlineVersionSeparator = mLayout.findViewById(R.id.offlineVersionSeparator);
        configSeparator.setBackgroundColor(mColors.getSeparatorColor());
        offlineVersionSeparator.setBackgroundColor(mColors.getSeparatorColor());

        versionsLabel.setText(L.get(LKey.SETTINGS_LBL_VERSIONS));
        versionsLabel.setTextColor(mColors.getLighterFontColor());

        meaVersionLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
        meaVersionLabel.setText(L.get(LKey.SETTINGS_LBL_APP_VERSIONS));
        meaVersionLabel.setTextColor(mColors.getFontColor());
        // Shows "versionName (versionCode)" from the package's own info; if the package lookup
        // fails, the error is logged and "-" is shown instead.
        try {
            PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            meaVersion.setText(packageInfo.versionName + " ("+packageInfo.versionCode+")");
        } catch (PackageManager.NameNotFoundException e) {
            Log.ex(e);
            meaVersion.setText("-");
        }
        meaVersion.setTextColor(mColors.getLighterFontColor());

        // The offline version row, its sync action and the last-sync line exist only while a
        // convention is selected; with none, both are hidden.
        if (!mGlobalPreferences.getCurrentConventionString().isEmpty()) {
            offlineVersionLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
            offlineVersionLabel.setText(L.get(LKey.SETTINGS_LBL_OFFLINE_VERSIONS));
            offlineVersionLabel.setTextColor(mColors.getFontColor());
            offlineVersion.setText(String.valueOf(mGlobalPreferences.getVersionOffline()));
            offlineVersion.setTextColor(mColors.getLighterFontColor());
            offlineVersionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(mActivity, "Synchronization started", Toast.LENGTH_SHORT).show();

                    // Before the chain starts, the convention's menu timestamp is set to "-1" and
                    // its person-list sync timestamp to "1".
                    mGlobalPreferences.setMenuTimestamp("-1", mGlobalPreferences.getCurrentConventionString());
                    new PersonQueries().insertOrUpdateTimestampOfPersonListSync(mGlobalPreferences.getCurrentConventionLong(), "1");

                    makeConfigRequest();
                }
            });
            MeaRegularTextView lastSuccessSyncLabel = mLayout.findViewById(R.id.lastSuccessSyncLabel);
            lastSuccessSyncLabel.setVisibility(View.VISIBLE);
            lastSuccessSyncLabel.setTextColor(mColors.getLighterFontColor());
            // The stored offline timestamp is passed to Date(long), so it is read as milliseconds
            // since the epoch. It is formatted with the origin pattern and then converted to the
            // display date-time format after the localized prefix.
            lastSuccessSyncLabel.setText(L.get(LKey.WEATHER_LBL_LAST_UPDATE) + Format.convert(Format.ORIGIN_DATE_TIME_FORMAT.format(new Date(mGlobalPreferences.getVersionOfflineTimestamp())), Format.eDateTimeFormats.dateTime));
        } else {
            offlineVersionLayout.setVisibility(View.GONE);
            mLayout.findViewById(R.id.lastSuccessSyncLabel).setVisibility(View.GONE);
        }

        // The config version row is shown whether or not a convention is selected.
        configVersionLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
        configVersionLabel.setText(L.get(LKey.SETTINGS_LBL_CONFIG_VERSIONS));
        configVersionLabel.setTextColor(mColors.getFontColor());
        configVersion.setText(String.valueOf(mGlobalPreferences.getVersionConfig()));
        configVersion.setTextColor(mColors.getLighterFontColor());
    }


    @Override
    public void onDismiss(final DialogInterface aDialog) {
        // The listener is notified first, then the inherited dismiss listener runs, and only then
        // does the base class handle the dismissal.
        if (mModalListener != null) {
            mModalListener.onModalIsClosed();
        }

        getOnDismissListener().onDismiss(aDialog);
        super.onDismiss(aDialog);
        // Re-enable the menu button after the modal has been dismissed
        allowEnableMenu = true;
        enableMenuButton();
        // Hands status bar colouring back to the parent before recolouring it, so the bar matches
        // the screen underneath again.
        allowColoringStatusBarByParent = true;

        super.coloringStatusBar();

        // The main menu's highlighted entry is reset only if the menu fragment has already been
        // created.
        if(MainMenuFragment.isMainMenuFragmentInitialized()){
            MainMenuFragment.getInstance().resetActiveEntry();
        }
    }

    /**
     * Replaces any earlier listener; passing null turns the close notification off.
     */
    public void setModalListener(ModalListener aModalListener) {
        mModalListener = aModalListener;
    }

    /**
     * A failure at any step hides the spinner.
     */
    private void makeConfigRequest(){
        // First step of the manual sync: fetches the current convention's config, and on success
        // moves on to offline data. The spinner is switched on after the request is issued.
        ConfigController.INSTANCE.fetchConventionConfig(eLoadingType.VIEW, GlobalPreferences.getInstance().getCurrentConventionString(),(conventionConfigData) -> {
            makeOfflineRequest();
            return null;
        }, () ->{
            mLayout.findViewById(R.id.reloadSpinner).setVisibility(View.GONE);
            return null;
        });
        (mLayout.findViewById(R.id.reloadSpinner)).setVisibility(View.VISIBLE);
    }

    /**
     * Second step: on success it fetches persons, and on error it only hides the spinner, ending
     * the chain.
     */
    private void makeOfflineRequest(){
        OfflineDataController.INSTANCE.fetchOfflineData(GlobalPreferences.getInstance().getCurrentConventionString(), eLoadingType.VIEW, (offlineData) -> {
            makePersonRequest();
            return null;
        },(error) -> {
            (mLayout.findViewById(R.id.reloadSpinner)).setVisibility(View.GONE);
            return null;
        });
    }

    private void makePersonRequest(){
        // Third step: the returned timestamp is not used; success just moves on to the version
        // request.
        PersonController.INSTANCE.fetchPersons(mGlobalPreferences.getCurrentConventionString(), (timestamp) -> {
            makeVersionRequest();
            return null;
        },(error) -> {
            (mLayout.findViewById(R.id.reloadSpinner)).setVisibility(View.GONE);
            return null;
        });
    }

    private void makeVersionRequest(){
        // The final step picks global versions when no convention is set and the current
        // convention's versions otherwise. On success both branches sync user data for a logged-in
        // user, show a toast, hide the spinner and rerun onStart so the version rows show the new
        // values.
        if(mGlobalPreferences.getCurrentConventionString().isEmpty()){
            VersionController.INSTANCE.fetchGlobalVersions((versionsResponse) -> {
                if(UserManager.INSTANCE.isLoggedIn()){
                    UserDataController.INSTANCE.syncUserData();
                }

                Toast.makeText(mActivity, "Synchronization finished", Toast.LENGTH_SHORT).show();
                (mLayout.findViewById(R.id.reloadSpinner)).setVisibility(View.GONE);
                onStart();
                return null;
            },(struct) -> {
                (mLayout.findViewById(R.id.reloadSpinner)).setVisibility(View.GONE);
                return null;
            });
        }else {
            VersionController.INSTANCE.fetchConventionVersions(mGlobalPreferences.getCurrentConventionString(), (versionsResponse) -> {
                if(UserManager.INSTANCE.isLoggedIn()){
                    UserDataController.INSTANCE.syncUserData();
                }
                Toast.makeText(mActivity, "Synchronization finished", Toast.LENGTH_SHORT).show();
                (mLayout.findViewById(R.id.reloadSpinner)).setVisibility(View.GONE);
                onStart();
                return null;
            }, (struct) -> {
                (mLayout.findViewById(R.id.reloadSpinner)).setVisibility(View.GONE);
                return null;
            });
        }
    }

    /**
     * Runs after a language change when no convention is selected. Once the global config arrives,
     * it starts a conventions fetch without waiting for that result and reruns onStart, which
     * hides the spinner and redraws the labels.
     */
    private void reloadConfig(){
        mLayout.findViewById(R.id.reloadSpinner).setVisibility(View.VISIBLE);
        ConfigController.INSTANCE.fetchGlobalConfig((version) -> {
            ConventionController.INSTANCE.fetchConventions((conventions) -> {
                return null;
            });
            onStart();
            return null;
        });
    }

    /**
     * This fragment reports an empty name, and setName discards whatever is passed to it.
     */
    @Override
    public String getName() {
        return "";
    }

    @Override
    public void setName(String aName) {}
}
