// Stand-in for the Shizuku client, whose server can't run here: it runs the user service in this process.
package rikka.shizuku

import android.content.ComponentName
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.IBinder

object Shizuku {
    class UserServiceArgs(val component: ComponentName)

    fun checkSelfPermission(): Int = PackageManager.PERMISSION_GRANTED

    /**
     * Connects before returning, unlike real Shizuku, which connects later through its server.
     */
    fun bindUserService(args: UserServiceArgs, connection: ServiceConnection) {
        val service = Class.forName(args.component.className).getDeclaredConstructor().newInstance()
        connection.onServiceConnected(args.component, service as IBinder)
    }
}
