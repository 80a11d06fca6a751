package net.caldetra.mea.database;

import static org.junit.Assert.assertEquals;

import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalizationTest {

    @Test
    public void textsOfTheCurrentConventionAndLanguageOverTheGlobalOnes() {
        Robolectric.buildActivity(MainActivity.class).setup();
        GlobalPreferences preferences = GlobalPreferences.getInstance();
        preferences.setLocalization("", "en", "{\"GENERAL_BTN_OK\":\"OK\",\"GENERAL_BTN_CLOSE\":\"Close\"}");
        preferences.setLocalization("", "de", "{\"GENERAL_BTN_CLOSE\":\"Schließen\"}");
        preferences.setLocalization("7", "en", "{\"GENERAL_BTN_CLOSE\":\"Done\"}");
        preferences.setCurrentLanguage("en");

        assertEquals("Close", L.get(LKey.GENERAL_BTN_CLOSE));

        preferences.setCurrentConvention("7");
        assertEquals("Done", L.get(LKey.GENERAL_BTN_CLOSE));
        assertEquals("OK", L.get(LKey.GENERAL_BTN_OK));

        preferences.setCurrentConvention("");
        preferences.setCurrentLanguage("de");
        assertEquals("Schließen", L.get(LKey.GENERAL_BTN_CLOSE));
        assertEquals("GENERAL_BTN_OK", L.get(LKey.GENERAL_BTN_OK));
    }
}
