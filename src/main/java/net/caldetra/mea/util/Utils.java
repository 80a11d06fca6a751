package net.caldetra.mea.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AlertDialog;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.activities.MainActivity;

import java.util.List;

public class Utils {

    private static final String FLAG_DRAWABLE_PREFIX = "flag_";

    /**
     * @return true when this app's process is the one the user sees (importance foreground)
     */
    public static boolean isInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == Process.myPid()) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    public static boolean isScreenLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardLocked();
    }

    public static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs the runnable now when on the UI thread, else posts it to the UI thread. */
    public static void runInUiThread(Runnable runnable) {
        if (isUiThread()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void hideKeyboard(View focus, Activity activity) {
        if (focus == null || activity == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /** @return true when the text holds more than white space */
    public static boolean hasContent(String text) {
        return text != null && !text.trim().isEmpty();
    }

    /** @return true when the text is not empty and holds digits only */
    public static boolean isDigit(String text) {
        return hasContent(text) && TextUtils.isDigitsOnly(text);
    }

    public static boolean validateEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static void alert(String title, String message, String button, DialogInterface.OnClickListener listener, MainActivity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, listener)
                .show();
    }

    /** Tells the user that no installed app can open the link. */
    public static void showNoActivityFound() {
        Toast.makeText(Controller.getInstance().getCurrentApplication(), L.get(LKey.ALERT_MSG_NO_CONTENT), Toast.LENGTH_SHORT).show();
    }

    /**
     * @param langCodeLower a language code such as "de"
     * @return the drawable flag_&lt;code&gt;, or 0 (no image) when there is none for the code
     */
    @DrawableRes
    public static int getFlagDrawableFromName(String langCodeLower) {
        try {
            return R.drawable.class.getField(FLAG_DRAWABLE_PREFIX + langCodeLower).getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return 0;
        }
    }

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    /** HTML to styled text, without the blank lines that closing paragraphs leave at the end. */
    public static CharSequence prepareContent(String html) {
        if (html == null) {
            return "";
        }
        CharSequence content = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        int end = content.length();
        while (end > 0 && Character.isWhitespace(content.charAt(end - 1))) {
            end--;
        }
        return content.subSequence(0, end);
    }

    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
