package net.caldetra.mea.util;

import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.database.customQueries.LanguageQueries;
import net.caldetra.mea.interfaces.LanguageListener;
import net.caldetra.mea.model.greenDao.Language;
import net.caldetra.mea.settings.GlobalPreferences;

/**
 * Language picker: the languages of the given convention, or the global ones for "". The choice
 * becomes the current language, the language-changed flag of that convention tells whether it
 * differs from the previous one, and then the listener is told.
 */
public class LanguageDialogHelper {

    public static Dialog createDialog(LanguageListener listener, String conventionId, String title) {
        List<Language> languages = conventionId.isEmpty()
                ? LanguageQueries.getInstance().getGlobalLanguages()
                : LanguageQueries.getInstance().getConventionLanguages(conventionId);

        String[] names = new String[languages.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = languages.get(i).getName();
        }

        return new AlertDialog.Builder(Controller.getInstance().getCurrentActivity())
                .setTitle(title)
                .setItems(names, (dialog, which) -> {
                    GlobalPreferences preferences = GlobalPreferences.getInstance();
                    String code = languages.get(which).getCode();
                    preferences.setLanguageHasChanged(conventionId, !code.equals(preferences.getCurrentLanguage()));
                    preferences.setCurrentLanguage(code);
                    listener.onSelectedLanguage(code);
                })
                .create();
    }
}
