/*
 * Stores localization JSON for the global scope ("") and convention 7 in English and German, then
 * checks L.get. A current convention's text overrides the global one of the same language, keys it
 * lacks fall back to the global text, and a key found nowhere comes back as its own name.
 */
package net.caldetra.mea.database;

import static org.junit.Assert.assertEquals;

import net.caldetra.mea.RunningApp;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;

import org.junit.Test;

public class LocalizationTest extends RunningApp {

    @Test
    public void textsOfTheCurrentConventionAndLanguageOverTheGlobalOnes() {
        mPreferences.setLocalization("", "en", "{\"GENERAL_BTN_OK\":\"OK\",\"GENERAL_BTN_CLOSE\":\"Close\"}");
        mPreferences.setLocalization("", "de", "{\"GENERAL_BTN_CLOSE\":\"Schließen\"}");
        mPreferences.setLocalization("7", "en", "{\"GENERAL_BTN_CLOSE\":\"Done\"}");
        mPreferences.setCurrentLanguage("en");

        // Before convention 7 is current, the global English text is used.
        assertEquals("Close", L.get(LKey.GENERAL_BTN_CLOSE));

        mPreferences.setCurrentConvention("7");
        assertEquals("Done", L.get(LKey.GENERAL_BTN_CLOSE));
        assertEquals("OK", L.get(LKey.GENERAL_BTN_OK));

        mPreferences.setCurrentConvention("");
        mPreferences.setCurrentLanguage("de");
        assertEquals("Schließen", L.get(LKey.GENERAL_BTN_CLOSE));
        // German has no global GENERAL_BTN_OK, and the English one is not used, so the key's name
        // is returned.
        assertEquals("GENERAL_BTN_OK", L.get(LKey.GENERAL_BTN_OK));
    }
}
