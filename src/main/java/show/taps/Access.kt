/*
 * Turns stored access-mode names into Mode values; an unknown name makes valueOf throw.
 */
package show.taps

import android.content.SharedPreferences

object Access {
    enum class Mode { root }
}

fun SharedPreferences.accessModes(): Set<Access.Mode> =
    getStringSet("access_modes", emptySet())!!.map { Access.Mode.valueOf(it) }.toSet()
