/*
 * Stand-in for the crash-reporting client com.joshdholtz.sentry.Sentry (Sentry-Android 1.x),
 * which no registry here serves. It has only the members the app calls: it keeps breadcrumbs in
 * memory and, once initialised, hands each captured event (with those breadcrumbs) to the capture
 * listener. It sends nothing, and it neither keeps nor prints the DSN it is given.
 */
package com.joshdholtz.sentry;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sentry {

    private static final int MAX_BREADCRUMBS = 100;

    public static boolean usingTlsModification;

    private static boolean sInitialized;
    private static SentryEventCaptureListener sCaptureListener;
    private static final JSONArray sBreadcrumbs = new JSONArray();

    public static void init(Context context, String dsn) {
        sInitialized = true;
    }

    public static void setCaptureListener(SentryEventCaptureListener listener) {
        sCaptureListener = listener;
    }

    public static void addBreadcrumb(String category, String message) {
        JSONObject breadcrumb = new JSONObject();
        try {
            breadcrumb.put("timestamp", System.currentTimeMillis() / 1000);
            breadcrumb.put("category", category);
            breadcrumb.put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        add(breadcrumb);
    }

    public static void addNavigationBreadcrumb(String category, String from, String to) {
        JSONObject breadcrumb = new JSONObject();
        try {
            breadcrumb.put("timestamp", System.currentTimeMillis() / 1000);
            breadcrumb.put("type", "navigation");
            breadcrumb.put("category", category);
            breadcrumb.put("data", new JSONObject().put("from", from).put("to", to));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        add(breadcrumb);
    }

    private static synchronized void add(JSONObject breadcrumb) {
        if (sBreadcrumbs.length() == MAX_BREADCRUMBS) {
            sBreadcrumbs.remove(0);
        }
        sBreadcrumbs.put(breadcrumb);
    }

    /**
     * Attaches the breadcrumbs and runs the capture listener; nothing happens before init.
     */
    public static void captureEvent(SentryEventBuilder builder) {
        if (!sInitialized) {
            return;
        }
        synchronized (Sentry.class) {
            builder.mBreadcrumbs = new JSONArray();
            for (int i = 0; i < sBreadcrumbs.length(); i++) {
                builder.mBreadcrumbs.put(sBreadcrumbs.opt(i));
            }
        }
        if (sCaptureListener != null) {
            sCaptureListener.beforeCapture(builder);
        }
    }

    public interface SentryEventCaptureListener {
        SentryEventBuilder beforeCapture(SentryEventBuilder builder);
    }

    public enum SentryEventLevel {
        WARNING, ERROR
    }

    public static class SentryEventBuilder {

        private final JSONObject mTags = new JSONObject();
        private String mMessage;
        private SentryEventLevel mLevel;
        private JSONArray mBreadcrumbs;

        public SentryEventBuilder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public SentryEventBuilder setLevel(SentryEventLevel level) {
            mLevel = level;
            return this;
        }

        public JSONObject getTags() {
            return mTags;
        }
    }
}
