/*
 * Fetches a configuration through PCall and stores it in the onPreSuccess callback, where the
 * received ConfigData is the receiver. The same ConfigData then goes to the caller's success
 * handler. A convention fetch also writes that convention's feature switches. The global fetch
 * writes the single-event switch and the config version under the empty key. Both use store, which
 * swaps the language rows in one transaction and writes texts and colours under the convention id
 * or the empty key.
 */
package net.caldetra.mea.controll.refac

import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.database.customQueries.LanguageQueries
import net.caldetra.mea.model.refac.config.ConfigData
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.settings.GlobalPreferences
import org.json.JSONObject

/**
 * Loads the configuration of the app or of a convention in the current language and stores it:
 * its languages in the database, its texts, colours and feature switches in GlobalPreferences.
 */
object ConfigController {

    fun fetchConventionConfig(loadingType: eLoadingType, conventionId: String, successHandler: (ConfigData) -> Unit, errorHandler: () -> Unit) {
        // The language is read when the call is built, so the config comes in the language current
        // at that moment.
        val call = PCall(NetworkController.api.fetchConventionConfig(conventionId, GlobalPreferences.getInstance().getCurrentLanguage()))
        call.loadingType = loadingType
        call.onPreSuccess {
            // conventionId must be a decimal number, or toLong throws NumberFormatException.
            store(conventionId.toLong())
            val preferences = GlobalPreferences.getInstance()
            preferences.setBeaconEnabled(features.beacons, conventionId)
            preferences.setAnalyticsEnabled(features.analytics, conventionId)
            preferences.setAgendaExportEnabled(features.agendaExport, conventionId)
        }
        call.onSuccess(successHandler = { successHandler(this) })
        call.onError(errorHandler = { errorHandler() })
        call.enqueue()
    }

    /** [successHandler] gets the version of the global configuration. */
    fun fetchGlobalConfig(successHandler: (Long) -> Unit) {
        val call = PCall(NetworkController.api.fetchGlobalConfig(GlobalPreferences.getInstance().getCurrentLanguage()))
        call.onPreSuccess {
            store(null)
            GlobalPreferences.getInstance().setSingleEvent(features.singleEvent)
            GlobalPreferences.getInstance().setVersionConfig(version, "")
        }
        call.onSuccess(successHandler = { successHandler(version) })
        call.enqueue()
    }

    /** [conventionId] null: the configuration of the app outside any convention. */
    private fun ConfigData.store(conventionId: Long?) {
        val session = DatabaseController.getDaoSession()
        val queries = LanguageQueries.getInstance()
        session.runInTx {
            // Deletes only the languages of this scope before inserting. runInTx rolls back on an
            // exception, so a failed insert keeps the old languages.
            session.languageDao.deleteInTx(if (conventionId == null) queries.globalLanguages else queries.getConventionLanguages(conventionId.toString()))
            // Stamps every row with the scope so the next store's delete finds it; null marks a
            // global language.
            languages.forEach { it.convention_id = conventionId }
            session.languageDao.insertInTx(languages)
        }
        // For example, convention 12 stores its texts and colours under "12", and the global
        // config stores them under "".
        val key = conventionId?.toString() ?: ""
        GlobalPreferences.getInstance().setLocalization(key, language, JSONObject(texts).toString())
        GlobalPreferences.getInstance().setColors(key, JSONObject(colors).toString())
    }
}
