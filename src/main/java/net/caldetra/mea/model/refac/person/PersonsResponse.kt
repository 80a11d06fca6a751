package net.caldetra.mea.model.refac.person

import net.caldetra.mea.model.greenDao.Person

/** The persons changed since the requested time (all of them without one), and the server time of this answer. */
class PersonsResponse(val timestamp: String = "", val persons: List<Person> = emptyList())
