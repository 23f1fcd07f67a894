/*
 * Reads the tap display settings from the shared preferences, each falling back to a fixed default
 * when unset, such as size 40 and a 500 ms duration.
 */
package show.taps

object TapSettings {
    fun inputDevice(): String = App.preferences().getString("input_device", "/dev/input/event1")!!

    fun color(): Int = App.preferences().getInt("color", -1)

    fun size(): Int = App.preferences().getInt("size", 40)

    fun duration(): Long = App.preferences().getLong("duration", 500)

    fun opacity(): Float = App.preferences().getFloat("opacity", 0.5f)

    fun showTrail(): Boolean = App.preferences().getBoolean("show_trail", false)
}
