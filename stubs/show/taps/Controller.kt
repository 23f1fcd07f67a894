// Stand-in for the tap controller that Shizuku runs to read the touchscreen and draw each touch:
// it holds the input device open while running and draws nothing.
package show.taps

import android.graphics.Point
import java.io.FileInputStream
import java.io.IOException

class Controller : TapController.Stub() {
    private var input: FileInputStream? = null

    override fun isRunning(): Boolean = input != null

    override fun start(inputDevice: String, screenSize: Point?, color: Int, size: Int, duration: Long, opacity: Float, showTrail: Boolean): Boolean {
        input = try { FileInputStream(inputDevice) } catch (e: IOException) { return false }
        return true
    }

    override fun stop() {
        input?.close()
        input = null
    }
}
