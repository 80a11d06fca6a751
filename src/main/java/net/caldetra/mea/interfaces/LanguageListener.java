package net.caldetra.mea.interfaces;

/**
 * Told by the language picker which language code the user chose.
 */
public interface LanguageListener {
    void onSelectedLanguage(String aSelectedLanguage);
}
