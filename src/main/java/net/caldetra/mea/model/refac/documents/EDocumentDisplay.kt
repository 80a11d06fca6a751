package net.caldetra.mea.model.refac.documents

/**
 * How a document list is displayed, as named in a `document-list/<display>` deep link.
 */
enum class EDocumentDisplay {
    LIST, GRID;

    companion object {
        /** The display named by [value] (any case); [LIST] for an unknown or missing name. */
        fun convert(value: String?): EDocumentDisplay =
                values().firstOrNull { it.name.equals(value, ignoreCase = true) } ?: LIST
    }
}
