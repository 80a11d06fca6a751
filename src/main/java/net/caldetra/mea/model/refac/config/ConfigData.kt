package net.caldetra.mea.model.refac.config

import net.caldetra.mea.model.greenDao.Language

/**
 * The configuration of the app (global) or of one convention, in one [language]: its [texts] by
 * LKey name, its [colors] ("#RRGGBB" by MeaColor name) and its [features].
 */
class ConfigData(
        val version: Long = 0,
        val language: String = "",
        val languages: List<Language> = emptyList(),
        val texts: Map<String, String> = emptyMap(),
        val colors: Map<String, String> = emptyMap(),
        val features: Features = Features()
) {
    class Features(
            val beacons: Boolean = false,
            val analytics: Boolean = false,
            val agendaExport: Boolean = false,
            val singleEvent: Boolean = false
    )
}
