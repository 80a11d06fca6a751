package net.caldetra.mea.util.localization

import net.caldetra.mea.settings.GlobalPreferences
import org.json.JSONObject

/**
 * The localized texts of the current language, as the config sync stores them in
 * GlobalPreferences: the current convention's texts over the global ones. A key without a text
 * gives its own name.
 */
object L {

    private var mLoadedFor: List<String?>? = null
    private var mTexts: Map<String, String> = emptyMap()

    @JvmStatic
    operator fun get(key: LKey): String {
        val preferences = GlobalPreferences.getInstance()
        val language = preferences.currentLanguage
        val state = listOf(preferences.getLocalization("", language),
                preferences.getLocalization(preferences.currentConventionString, language))
        if (state != mLoadedFor) {
            val texts = HashMap<String, String>()
            state.filterNotNull().map(::JSONObject).forEach { json ->
                json.keys().forEach { texts[it] = json.getString(it) }
            }
            mTexts = texts
            mLoadedFor = state
        }
        return mTexts[key.name] ?: key.name
    }

    /** Texts are read again on the next get. */
    @JvmStatic
    fun resetLocalization() {
        mLoadedFor = null
    }
}
