package net.caldetra.mea.util;

import com.joshdholtz.sentry.Sentry;

/**
 * Project logger on top of android.util.Log. {@link #ex} also reports the throwable to the
 * crash-report client, which drops it unless the user has opted in (Main.initSentry).
 */
public class Log {

    private static final String EXCEPTION_TAG = "Exception";

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void ee(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void b(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    /** A caught throwable: logged with its stack trace and reported. */
    public static void ex(Throwable t) {
        android.util.Log.e(EXCEPTION_TAG, String.valueOf(t.getMessage()), t);
        Sentry.captureEvent(new Sentry.SentryEventBuilder()
                .setMessage(android.util.Log.getStackTraceString(t))
                .setLevel(Sentry.SentryEventLevel.ERROR));
    }
}
