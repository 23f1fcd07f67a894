/*
 * Quick Settings tile that switches a tap controller, held in App's controller state, between
 * running and stopped. Clicks go through updateTileState, which stops a running controller or
 * starts it with the current TapSettings values, then sets the tile to match. While the tile is
 * listening, a coroutine scope mirrors the controller-state and tile-update flows onto the tile,
 * and onStopListening cancels that scope. If no live controller exists when listening starts, one
 * is bound through Shizuku unless root access is selected.
 */
package show.taps

import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.service.quicksettings.Tile
import android.util.Log

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import rikka.shizuku.Shizuku

class TileService : android.service.quicksettings.TileService() {
    companion object {
        private const val TAG: String = "TileService"

        /**
         * Shared by every instance and bound to the main looper, so the delayed retry runs on the
         * thread that touches qsTile.
         */
        private val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

        /**
         * Returns silently while no controller exists, so a retry that still finds null does
         * nothing.
         */
        private fun refreshTile(service: TileService) {
            val tapController = App.controllerState().value ?: return
            service.updateTileState(tapController)
        }
    }

    /**
     * One Runnable per service, so removeCallbacks in onClick can drop an earlier pending retry
     * before a new one is posted.
     */
    private val updateRunnable = Runnable { refreshTile(this@TileService) }

    private fun updateTileState(tapController: TapController) {
        try {
            when {
                tapController.isRunning -> {
                    tapController.stop()
                    qsTile.state = Tile.STATE_INACTIVE
                    qsTile.updateTile()
                }
                // start's Boolean result chooses the branch; when it returns false, no branch
                // matches and the tile state stays unchanged.
                tapController.start(
                    TapSettings.inputDevice(),
                    App.screenSize(),
                    TapSettings.color(),
                    TapSettings.size(),
                    TapSettings.duration(),
                    TapSettings.opacity(),
                    TapSettings.showTrail()
                ) -> {
                    qsTile.state = Tile.STATE_ACTIVE
                    qsTile.updateTile()
                }
            }
        } catch(e: Exception) {
            Log.e(TAG, "onClick: ", e)
        }
    }

    override fun onClick() {
        super.onClick()
        val tapController = App.controllerState().value
        if (tapController != null && tapController.asBinder().isBinderAlive) {
            updateTileState(tapController)
        } else {
            // The controller is not connected yet, try again shortly
            handler.removeCallbacks(updateRunnable)
            // Only one retry is scheduled per click; if the controller is still null after 500 ms,
            // the click has no effect.
            handler.postDelayed(updateRunnable, 500)
        }
    }

    private var scope: CoroutineScope? = null

    override fun onStartListening() {
        super.onStartListening()
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch {
            App.controllerState().collectLatest {
                if (it == null) {
                    qsTile.state = Tile.STATE_INACTIVE
                    qsTile.updateTile()
                } else {
                    qsTile.state = if (it.isRunning) Tile.STATE_ACTIVE else Tile.STATE_INACTIVE
                    qsTile.updateTile()
                }
            }
        }
        scope.launch {
            App.tileUpdates().collectLatest {
                // Signals from tileUpdates carry no state, so the tile is recomputed from the
                // current controller, and a null controller counts as not running.
                val running = App.controllerState().value?.isRunning ?: false
                qsTile.state = if (running) Tile.STATE_ACTIVE else Tile.STATE_INACTIVE
                qsTile.updateTile()
            }
        }

        val tapController = App.controllerState().value
        if (tapController == null || !tapController.asBinder().isBinderAlive) {
            try {
                // Reconnect to the controller unless root access is selected
                if (!App.preferences().accessModes().contains(Access.Mode.root) && Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED) {
                    App.bindController()
                }
            } catch(e: Exception) {
                Log.e(TAG, "onStartListening: ", e)
            }
        }
        this.scope = scope
    }

    override fun onStopListening() {
        super.onStopListening()
        scope?.cancel()
        scope = null
    }
}
