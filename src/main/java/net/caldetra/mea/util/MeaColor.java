/*
 * Loads the theme colours as ARGB ints from the colours JSON stored in GlobalPreferences and keeps
 * them in one shared instance. updateMainColors replaces all eight values at once. The getters
 * return whatever the last load produced, so callers see a convention's colours only after it has
 * run.
 */
package net.caldetra.mea.util;

import android.graphics.Color;

import net.caldetra.mea.settings.GlobalPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The theme colours: those of the current convention's config, else those of the global config,
 * else plain defaults. {@link #updateMainColors()} re-reads them after the convention changes.
 */
public class MeaColor {

    /**
     * Created on the first getInstance call and kept for the process.
     */
    private static MeaColor mInstance;

    /**
     * Each value is filled only by updateMainColors, falling back to a fixed default for any key
     * the JSON lacks.
     */
    private int mBackgroundColor;
    private int mLighterBackgroundColor;
    private int mFontColor;
    private int mLighterFontColor;
    private int mCorporateLinkColor;
    private int mCorporateBackgroundColor;
    private int mCorporateContrastColor;
    private int mSeparatorColor;

    /**
     * Synchronized so concurrent first calls create and load only one instance.
     */
    public static synchronized MeaColor getInstance() {
        if (mInstance == null) {
            mInstance = new MeaColor();
            mInstance.updateMainColors();
        }
        return mInstance;
    }

    public void updateMainColors() {
        GlobalPreferences preferences = GlobalPreferences.getInstance();
        // Outside a convention the current id is "", so both lookups read the same global entry.
        String colors = preferences.getColors(preferences.getCurrentConventionString());
        if (colors.isEmpty()) {
            colors = preferences.getColors("");
        }

        // Starts empty, and stays empty after a parse error, so every colour then takes its
        // default.
        JSONObject json = new JSONObject();
        if (!colors.isEmpty()) {
            try {
                json = new JSONObject(colors);
            } catch (JSONException e) {
                Log.ex(e);
            }
        }

        mBackgroundColor = readColor(json, "background", Color.WHITE);
        mLighterBackgroundColor = readColor(json, "lighterBackground", Color.rgb(0xF2, 0xF2, 0xF2));
        mFontColor = readColor(json, "font", Color.rgb(0x33, 0x33, 0x33));
        mLighterFontColor = readColor(json, "lighterFont", Color.rgb(0x80, 0x80, 0x80));
        mCorporateLinkColor = readColor(json, "corporateLink", Color.rgb(0x00, 0x5A, 0x9C));
        mCorporateBackgroundColor = readColor(json, "corporateBackground", Color.rgb(0x00, 0x5A, 0x9C));
        mCorporateContrastColor = readColor(json, "corporateContrast", Color.WHITE);
        mSeparatorColor = readColor(json, "separator", Color.rgb(0xDD, 0xDD, 0xDD));
    }

    /** A "#RRGGBB" or "#AARRGGBB" value of the config, or the default when the key is absent. */
    private static int readColor(JSONObject json, String key, int defaultColor) {
        // optString yields "" for an absent key. For example, "#005A9C" parses to 0xFF005A9C. A
        // value that Color.parseColor can't read throws IllegalArgumentException, which is not
        // caught here.
        String value = json.optString(key);
        return value.isEmpty() ? defaultColor : Color.parseColor(value);
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public int getLighterBackgroundColor() {
        return mLighterBackgroundColor;
    }

    public int getFontColor() {
        return mFontColor;
    }

    public int getLighterFontColor() {
        return mLighterFontColor;
    }

    public int getCorporateLinkColor() {
        return mCorporateLinkColor;
    }

    public int getCorporateBackgroundColor() {
        return mCorporateBackgroundColor;
    }

    public int getCorporateContrastColor() {
        return mCorporateContrastColor;
    }

    public int getSeparatorColor() {
        return mSeparatorColor;
    }
}
