package net.caldetra.mea.util

import net.caldetra.mea.R
import net.caldetra.mea.controll.ViewController
import net.caldetra.mea.controll.refac.ConfigController
import net.caldetra.mea.controll.refac.OfflineDataController
import net.caldetra.mea.controll.refac.PersonController
import net.caldetra.mea.controll.refac.VersionController
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.view.fragments.DashboardFragment

object EnterConventionHelper {

    /**
     * Makes the convention the current one, loads what changed on the server since the app last
     * had it (its config, also after a language change; its offline data; its persons) and opens
     * its dashboard. Until all of that has arrived the convention counts as not synced.
     */
    fun enterConvention(conventionId: Long) {
        val id = conventionId.toString()
        val preferences = GlobalPreferences.getInstance()
        preferences.setCurrentConvention(id)
        preferences.setConventionSync(conventionId, false)
        val configVersion = preferences.getVersionConfig()
        val offlineVersion = preferences.getVersionOffline()
        val personsVersion = preferences.getVersionPersons(id)

        val failed = { ViewController.getInstance().goToErrorFragment() }

        VersionController.fetchConventionVersions(id, { versions ->
            val entered = {
                preferences.setConventionSync(conventionId, true)
                MeaColor.getInstance().updateMainColors()
                // kept while the activity's state is saved, and committed when it resumes
                ViewController.getInstance().performFragmentTransaction(ViewController.getFragmentManager().beginTransaction().replace(R.id.mainView, DashboardFragment()), true)
            }
            val persons = {
                if (versions.persons != personsVersion) {
                    PersonController.fetchPersons(id, { entered() }, { failed() })
                } else {
                    entered()
                }
            }
            val offline = {
                if (versions.offline != offlineVersion) {
                    OfflineDataController.fetchOfflineData(id, eLoadingType.VIEW, { persons() }, {
                        preferences.setVersionOffline(-1L, id)
                        failed()
                    })
                } else {
                    persons()
                }
            }
            if (versions.config != configVersion || preferences.hasLanguageChanged(id)) {
                ConfigController.fetchConventionConfig(eLoadingType.VIEW, id, {
                    preferences.setLanguageHasChanged(id, false)
                    offline()
                }, {
                    preferences.setVersionConfig(-1L, id)
                    failed()
                })
            } else {
                offline()
            }
        }, { failed() })
    }
}
