package net.caldetra.mea.util

import android.content.Context
import android.graphics.Typeface

/**
 * The typefaces of the app's text views, made once at start (Main.onCreate). The app ships no
 * font files, so these are the platform's sans-serif family in the needed styles.
 */
object TypeFaces {

    var bold: Typeface? = null
        private set
    var italic: Typeface? = null
        private set
    var medium: Typeface? = null
        private set

    @Suppress("UNUSED_PARAMETER")
    fun initialize(context: Context) {
        bold = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
        italic = Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC)
        medium = Typeface.create("sans-serif-medium", Typeface.NORMAL)
    }
}
