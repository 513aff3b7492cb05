package ru.seltetia.android.pult

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import java.io.File
import java.util.Properties
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubserver.StubServer
import unnamed.ServerRotator

/**
 * The start: the app as a phone's launcher starts it, under Robolectric (the Android host here).
 * Robolectric creates PultApp from the manifest; the stand-in server (stubs/) runs on loopback and
 * the app's server list points at it; the launcher activity is started through its MAIN/LAUNCHER
 * intent. StartTest runs it (README).
 */
object Start {
    val server: StubServer by lazy { StubServer.start(0, 0) }
    private var last: ActivityController<out Activity>? = null

    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        // The phone is online (Robolectric's network has no internet capability by default).
        val network = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(network).setNetworkCapabilities(network.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        ServerRotator.addServer(app, "${server.host()}:${server.httpPort()}:${server.tcpPort()}")
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val screen = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // The app's objects outlive a Robolectric test: the screen of an earlier launch is closed
        // (finished and destroyed, so its presenter stops listening) before a new one starts.
        last?.let { runCatching { it.get().finish(); it.pause().stop().destroy() } }
        return Robolectric.buildActivity(screen, intent).also { last = it }.setup().get()
    }

    /** Draws the activity's window into `<build folder>/<name>.png` (run with NATIVE graphics). */
    fun screenshot(activity: Activity, name: String): File {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val config = Properties().apply {
            load(Start::class.java.classLoader!!.getResourceAsStream("com/android/tools/test_config.properties"))
        }
        val file = File(File(config.getProperty("android_resource_apk")).parentFile, "$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** The texts and field hints shown, top to bottom as the views are laid out. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextInputLayout -> listOfNotNull(view.hint?.toString()) + texts(view.editText!!)
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        else -> emptyList()
    }
}
