/*
 * Keeps the bound tap controller in a state flow, which the Shizuku service connection sets on
 * connect and clears on disconnect. Callers start binding with bindController, then read
 * controllerState or collect tileUpdates; both hand out the same flow. The preference, screen-size
 * and binding helpers all go through instance, so onCreate must run before any of them is called.
 */
package show.taps

import android.app.Application
import android.content.ComponentName
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.graphics.Point
import android.os.IBinder

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import rikka.shizuku.Shizuku

class App : Application() {
    companion object {
        private lateinit var instance: App
        private val controller = MutableStateFlow<TapController?>(null)

        private val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                // A null binder gives a null controller here, as with AIDL-generated asInterface.
                controller.value = TapController.Stub.asInterface(binder)
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                controller.value = null
            }
        }

        fun controllerState(): StateFlow<TapController?> = controller

        fun tileUpdates(): Flow<TapController?> = controller

        fun preferences(): SharedPreferences = instance.getSharedPreferences("settings", MODE_PRIVATE)

        /**
         * Width and height are taken in pixels from the current display metrics, so they change
         * when the screen rotates.
         */
        fun screenSize(): Point = instance.resources.displayMetrics.let { Point(it.widthPixels, it.heightPixels) }

        fun bindController() =
            Shizuku.bindUserService(Shizuku.UserServiceArgs(ComponentName(instance, Controller::class.java)), connection)
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }
}
