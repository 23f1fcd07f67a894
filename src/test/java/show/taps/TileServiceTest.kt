/*
 * Expects that a click with the root access mode stored leaves no controller bound and the tile
 * inactive. Once the mode is removed, the tile turns active after the looper runs, a click turns
 * it inactive, and a click that names a missing input device leaves it inactive.
 */
package show.taps

import android.os.Looper
import android.service.quicksettings.Tile
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TileServiceTest {
    @Test
    fun tileDrivesTheController() {
        // A real temporary file gives the controller a device path that it can open.
        val device = File.createTempFile("event", null).path
        val settings = App.preferences().edit()
        settings.putStringSet("access_modes", setOf("root")).putString("input_device", device).commit()
        val service = Robolectric.buildService(TileService::class.java).create().get()
        val looper = shadowOf(Looper.getMainLooper())

        service.onClick()
        service.onStartListening()
        looper.idle()
        assertNull(App.controllerState().value)
        assertEquals(Tile.STATE_INACTIVE, service.qsTile.state)

        service.onStopListening()
        settings.remove("access_modes").commit()
        service.onStartListening()
        // Advancing the looper by 500 ms lets delayed main-thread work run before the tile state
        // is read.
        looper.idleFor(Duration.ofMillis(500))
        assertEquals(Tile.STATE_ACTIVE, service.qsTile.state)
        service.onClick()
        assertEquals(Tile.STATE_INACTIVE, service.qsTile.state)

        settings.putString("input_device", "$device-missing").commit()
        service.onClick()
        assertEquals(Tile.STATE_INACTIVE, service.qsTile.state)
    }
}
