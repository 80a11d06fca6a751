package net.caldetra.mea.model.refac.survey

/** Whether a survey can be answered: [open] while it runs, [done] once this device has answered it. */
data class SurveyStatus(val open: Boolean = false, val done: Boolean = false)
