/*
 * Binds one task row of a geofencing task list: the task's type string picks the icon, type label
 * and name source, and quiz, page and voting tasks load their referenced record by reference_id. A
 * quiz already finished, or a voting already sent, whose task is not yet done is marked done
 * through GeofencingController with the geofence's selected role and vehicle. The row then shows a
 * checkmark for model.done and an availability state. It forwards clicks to the shared listener
 * only when the task is available and not done.
 */
package net.caldetra.mea.view.fragments.geofencing.tasks.adapter.items

import net.caldetra.mea.R
import net.caldetra.mea.database.customQueries.CustomPageQuries
import net.caldetra.mea.database.customQueries.QuizQueries
import net.caldetra.mea.database.customQueries.VotingQuries
import net.caldetra.mea.model.greenDao.Geofences
import net.caldetra.mea.model.greenDao.Tasks
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView
import net.caldetra.mea.view.customViews.text.MeaRegularTextView
import net.caldetra.mea.view.fragments.geofencing.tasks.GeofencingController
import net.caldetra.mea.view.fragments.geofencing.tasks.adapter.views.GeofencingTaskItemView

class GeofencingTaskItem(val model: Tasks,
                         val geofence: Geofences,
                         val available: Boolean)
                           : BaseGefofencingTaskItem<GeofencingTaskItemView>(R.layout.item_geofencing_task) {

    companion object {
        /**
         * Action key passed to listener.onItemClicked, so the receiver can tell a task tap from
         * other item events.
         */
        const val CLICK_TASK = "openTasks"
    }

    override fun getViewType(): Int {
        return TYPE_TASK
    }

    /**
     * Views are recycled, so every branch sets the icon, type and name itself, and the click
     * listener is always replaced below.
     */
    override fun onBindView(view: GeofencingTaskItemView) {
        view.setDone(model.done)

        when (model.type){
            "quiz" -> {
                val quiz = QuizQueries.getInstance().getQuizForId(model.reference_id)

                view.setMilestone(false)
                view.findViewById<MeaIcoMoonTextView>(R.id.taskIcon).text = "\uEB88"
                view.findViewById<MeaRegularTextView>(R.id.taskType).text = L.get(LKey.GEOFENCING_LBL_QUIZ)
                view.findViewById<MeaRegularTextView>(R.id.taskName).text = Utils.prepareContent(quiz.name)

                // Syncs the task with quiz progress made elsewhere: binding is where a finished
                // quiz first turns its task done, and the row is updated at once.
                if(!model.done){ // In case of a done Task, we can just skip this check
                    if(quiz.finished){
                        GeofencingController.setTasksDone(model, geofence.selected_role_id, geofence.selected_vehicle_id)
                        view.setDone(true)
                    }
                }
            }
            "page" -> {
                // The page lookup takes its id as a string, unlike the quiz and voting lookups.
                val page = CustomPageQuries.getCustomPageForId(model.reference_id.toString())

                view.setMilestone(false)
                view.findViewById<MeaIcoMoonTextView>(R.id.taskIcon).text = "\uE9F9"
                view.findViewById<MeaRegularTextView>(R.id.taskType).text = L.get(LKey.GEOFENCING_LBL_TASK)
                view.findViewById<MeaRegularTextView>(R.id.taskName).text = Utils.prepareContent(page.page_name)
            }
            "instruction" -> {
                // Only instruction tasks show as milestones, and their name is a fixed localized
                // text rather than a database record.
                view.setMilestone(true)
                view.findViewById<MeaIcoMoonTextView>(R.id.taskIcon).text = "\uE9FD"
                view.findViewById<MeaRegularTextView>(R.id.taskType).text = L.get(LKey.GEOFENCING_LBL_MILESTONE)
                view.findViewById<MeaRegularTextView>(R.id.taskName).text = L.get(LKey.GEOFENCING_LBL_MILESTONE_CONTINUE)
            }
            "voting" -> {
                val voting = VotingQuries.getVotingForId(model.reference_id)

                view.setMilestone(false)
                view.findViewById<MeaIcoMoonTextView>(R.id.taskIcon).text = "\uEA7A"
                view.findViewById<MeaRegularTextView>(R.id.taskType).text = L.get(LKey.GEOFENCING_LBL_VOTING)
                view.findViewById<MeaRegularTextView>(R.id.taskName).text = Utils.prepareContent(voting.voting_name)

                // Same sync as for quizzes, with a sent voting meaning the task is complete.
                if(!model.done){ // In case of a done Task, we can just skip this check
                    if(voting.send){
                        GeofencingController.setTasksDone(model, geofence.selected_role_id, geofence.selected_vehicle_id)
                        view.setDone(true)
                    }
                }
            }
        }

        // Reads model.done, not the view state set above.
        if(model.done){
            view.findViewById<MeaIcoMoonTextView>(R.id.checkmark).text = "\uEB94"
        } else {
            view.findViewById<MeaIcoMoonTextView>(R.id.checkmark).text = "\uF014"
        }

        // Done tasks skip setAvailable, so availability styling applies only to open tasks.
        if(!model.done){
            view.setAvailable(available)
        }

        if(available && !model.done){ // Only available tasks and undone tasks should be clickable
            view.setOnClickListener { listener?.onItemClicked(CLICK_TASK, model, geofence) }
        } else {
            // An empty listener still makes the row clickable and consumes taps, and it replaces
            // any listener left from a recycled row.
            view.setOnClickListener {
                // Stop events on not available items
            }
        }
    }

    /**
     * The task's database id serves as the item id, so rows stay tied to the same task across list
     * updates.
     */
    override fun getItemId(): Long {
        return model.id
    }
}
