package net.caldetra.mea.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Locale;
import java.util.UUID;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.view.fragments.geofencing.CurrentRouteModel;

/**
 * The app's settings and state outside the user's account, kept in the shared preferences of
 * the current application. Values of one convention are stored under keys ending in its id.
 */
public class GlobalPreferences {

    private static final String PREFERENCES_NAME = "global_preferences";

    private static final String SERVER_URL = "server_url";
    private static final String CURRENT_CONVENTION = "current_convention";
    private static final String CURRENT_LANGUAGE = "current_language";
    private static final String UUID_KEY = "uuid";
    private static final String CRASH_REPORTING = "user_enabled_crash_reporting";
    private static final String PUSH = "user_enabled_push";
    private static final String ANALYTICS = "analytics_enabled_";
    private static final String USAGE_TRACKING = "user_enabled_usage_tracking_";
    private static final String BEACON_ENABLED = "beacon_enabled_";
    private static final String USER_ALLOWS_BEACON = "user_allows_beacon";
    private static final String NEED_PROFILE_DB_SYNC = "need_profile_db_sync";
    private static final String VERSION_PERSONS = "version_persons_";
    private static final String AGENDA_EXPORT = "agenda_export_enabled_";
    private static final String SINGLE_EVENT = "single_event";
    private static final String CONVENTION_SYNC = "convention_sync_";
    private static final String CURRENT_ROUTE = "current_route";
    private static final String LANGUAGE_CHANGED = "language_changed_";
    private static final String MENU_TIMESTAMP = "menu_timestamp_";
    private static final String NOTIFICATION_TIMESTAMP = "notification_timestamp_";
    private static final String VERSION_OFFLINE = "version_offline_";
    private static final String VERSION_OFFLINE_TIMESTAMP = "version_offline_timestamp_";
    private static final String VERSION_CONFIG = "version_config_";
    private static final String LOCALIZATION = "localization_";
    private static final String COLORS = "colors_";

    private static GlobalPreferences mInstance;

    private final Gson mGson = new Gson();

    public static GlobalPreferences getInstance() {
        if (mInstance == null) {
            mInstance = new GlobalPreferences();
        }
        return mInstance;
    }

    private SharedPreferences prefs() {
        return Controller.getInstance().getCurrentApplication().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** Base URL of the CMS, ending in "/". */
    public String getServerUrl() {
        return prefs().getString(SERVER_URL, Controller.getInstance().getCurrentApplication().getString(R.string.server_url));
    }

    public void setServerUrl(String url) {
        prefs().edit().putString(SERVER_URL, url).apply();
    }

    /** The id of the convention the user is in, "" outside any convention. */
    public String getCurrentConventionString() {
        return prefs().getString(CURRENT_CONVENTION, "");
    }

    public Long getCurrentConventionLong() {
        String conventionId = getCurrentConventionString();
        return conventionId.isEmpty() ? null : Long.valueOf(conventionId);
    }

    /** "" leaves the convention. */
    public void setCurrentConvention(String conventionId) {
        prefs().edit().putString(CURRENT_CONVENTION, conventionId).apply();
    }

    /** The app keeps no convention history, so there is nothing to clear. */
    public void clearConventionHistory() {
    }

    /** Language code such as "de"; the device's language until one is chosen. */
    public String getCurrentLanguage() {
        return prefs().getString(CURRENT_LANGUAGE, Locale.getDefault().getLanguage());
    }

    public void setCurrentLanguage(String code) {
        prefs().edit().putString(CURRENT_LANGUAGE, code).apply();
    }

    /** The device's id, made on first use. */
    public String getUUID() {
        String uuid = prefs().getString(UUID_KEY, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs().edit().putString(UUID_KEY, uuid).apply();
        }
        return uuid;
    }

    public boolean getUserEnabledCrashReporting() {
        return prefs().getBoolean(CRASH_REPORTING, false);
    }

    public void setUserEnabledCrashReporting(boolean enabled) {
        prefs().edit().putBoolean(CRASH_REPORTING, enabled).apply();
    }

    public boolean getUserEnabledPush() {
        return prefs().getBoolean(PUSH, true);
    }

    public void setUserEnabledPush(boolean enabled) {
        prefs().edit().putBoolean(PUSH, enabled).apply();
    }

    /** Whether the convention's config turns analytics on. */
    public boolean getAnalyticsEnabled(String conventionId) {
        return prefs().getBoolean(ANALYTICS + conventionId, false);
    }

    public void setAnalyticsEnabled(boolean enabled, String conventionId) {
        prefs().edit().putBoolean(ANALYTICS + conventionId, enabled).apply();
    }

    public boolean getUserEnabledUsageTracking(String conventionId) {
        return prefs().getBoolean(USAGE_TRACKING + conventionId, false);
    }

    public void setUserEnabledUsageTracking(boolean enabled, String conventionId) {
        prefs().edit().putBoolean(USAGE_TRACKING + conventionId, enabled).apply();
    }

    /** Whether the config of the current convention (or the global one) turns beacons on. */
    public boolean isBeaconEnabled() {
        return prefs().getBoolean(BEACON_ENABLED + getCurrentConventionString(), false);
    }

    public void setBeaconEnabled(boolean enabled, String conventionId) {
        prefs().edit().putBoolean(BEACON_ENABLED + conventionId, enabled).apply();
    }

    /** Whether the user allowed beacon positioning. */
    public boolean doesUserAllowBeacon() {
        return prefs().getBoolean(USER_ALLOWS_BEACON, false);
    }

    public void setUserAllowBeacon(boolean allow) {
        prefs().edit().putBoolean(USER_ALLOWS_BEACON, allow).apply();
    }

    public void setNeedProfileDBSync(boolean need) {
        prefs().edit().putBoolean(NEED_PROFILE_DB_SYNC, need).apply();
    }

    public long getVersionPersons(String conventionId) {
        return prefs().getLong(VERSION_PERSONS + conventionId, 0L);
    }

    public void setVersionPersons(long version, String conventionId) {
        prefs().edit().putLong(VERSION_PERSONS + conventionId, version).apply();
    }

    public boolean isAgendaExportEnabled() {
        return prefs().getBoolean(AGENDA_EXPORT + getCurrentConventionString(), false);
    }

    public void setAgendaExportEnabled(boolean enabled, String conventionId) {
        prefs().edit().putBoolean(AGENDA_EXPORT + conventionId, enabled).apply();
    }

    /** Whether the app holds a single convention. */
    public boolean isSingleEvent() {
        return prefs().getBoolean(SINGLE_EVENT, false);
    }

    public void setSingleEvent(boolean singleEvent) {
        prefs().edit().putBoolean(SINGLE_EVENT, singleEvent).apply();
    }

    /** Whether the convention's offline data was stored completely. */
    public boolean isConventionSync(Long conventionId) {
        return prefs().getBoolean(CONVENTION_SYNC + conventionId, false);
    }

    public void setConventionSync(Long conventionId, boolean sync) {
        prefs().edit().putBoolean(CONVENTION_SYNC + conventionId, sync).apply();
    }

    /** The running test drive; an empty model when there is none. */
    public CurrentRouteModel getCurrentRoute() {
        String json = prefs().getString(CURRENT_ROUTE, null);
        return json == null ? new CurrentRouteModel() : mGson.fromJson(json, CurrentRouteModel.class);
    }

    public void setCurrentRoute(CurrentRouteModel route) {
        prefs().edit().putString(CURRENT_ROUTE, mGson.toJson(route)).apply();
    }

    public boolean hasLanguageChanged(String conventionId) {
        return prefs().getBoolean(LANGUAGE_CHANGED + conventionId, false);
    }

    public void setLanguageHasChanged(String conventionId, boolean changed) {
        prefs().edit().putBoolean(LANGUAGE_CHANGED + conventionId, changed).apply();
    }

    public void setMenuTimestamp(String timestamp, String conventionId) {
        prefs().edit().putString(MENU_TIMESTAMP + conventionId, timestamp).apply();
    }

    public void setNotificationTimestamp(String timestamp, String conventionId) {
        prefs().edit().putString(NOTIFICATION_TIMESTAMP + conventionId, timestamp).apply();
    }

    /** Version of the current convention's offline data. */
    public long getVersionOffline() {
        return prefs().getLong(VERSION_OFFLINE + getCurrentConventionString(), 0L);
    }

    public void setVersionOffline(long version, String conventionId) {
        prefs().edit().putLong(VERSION_OFFLINE + conventionId, version).apply();
    }

    /** When the current convention's offline data was last stored, in epoch milliseconds. */
    public long getVersionOfflineTimestamp() {
        return prefs().getLong(VERSION_OFFLINE_TIMESTAMP + getCurrentConventionString(), 0L);
    }

    public void setVersionOfflineTimestamp(long timestamp, String conventionId) {
        prefs().edit().putLong(VERSION_OFFLINE_TIMESTAMP + conventionId, timestamp).apply();
    }

    /** Version of the config of the current convention, or of the global app outside one. */
    public long getVersionConfig() {
        return prefs().getLong(VERSION_CONFIG + getCurrentConventionString(), 0L);
    }

    public void setVersionConfig(long version, String conventionId) {
        prefs().edit().putLong(VERSION_CONFIG + conventionId, version).apply();
    }

    /** Theme colours of a convention's config ("" = global) as a JSON object, or "" if none. */
    public String getColors(String conventionId) {
        return prefs().getString(COLORS + conventionId, "");
    }

    public void setColors(String conventionId, String json) {
        prefs().edit().putString(COLORS + conventionId, json).apply();
    }

    /**
     * Localized texts of a convention ("" for the global app) in a language: a JSON object of
     * LKey name to text, or null when none are stored.
     */
    public String getLocalization(String conventionId, String language) {
        return prefs().getString(LOCALIZATION + conventionId + "_" + language, null);
    }

    public void setLocalization(String conventionId, String language, String json) {
        prefs().edit().putString(LOCALIZATION + conventionId + "_" + language, json).apply();
    }
}
