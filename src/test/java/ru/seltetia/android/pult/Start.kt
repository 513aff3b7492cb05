package ru.seltetia.android.pult

import android.app.Activity
import android.app.Application
import android.app.Instrumentation
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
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
    private val started = lazy { StubServer.start(0, 0) }
    val server: StubServer by started

    /** Before each test (FreshInstall): the stand-in server's data as seeded, whatever an earlier test changed. */
    fun reseed() {
        if (started.isInitialized()) server.store.reseed()
    }
    private var last: ActivityController<out Activity>? = null
    /** Every screen the app of this test created (Robolectric builds them; nothing closes them). */
    private val screens = mutableListOf<Activity>()
    private var tracked: Application? = null

    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        track(app)
        // The phone is online (Robolectric's network has no internet capability by default).
        val network = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(network).setNetworkCapabilities(network.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        // A phone on a Russian network (the app then asks no web service for the country).
        val telephony = app.getSystemService(TelephonyManager::class.java)
        shadowOf(telephony).setNetworkCountryIso("ru")
        shadowOf(telephony).setSimCountryIso("ru")
        ServerRotator.addServer(app, "${server.host()}:${server.httpPort()}:${server.tcpPort()}")
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val screen = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // The app's objects outlive a Robolectric test: the screen of an earlier launch is closed
        // (finished and destroyed, so its presenter stops listening) before a new one starts.
        last?.takeIf { !it.get().isDestroyed }?.let { runCatching { it.get().finish(); it.pause().stop().destroy() } }
        return Robolectric.buildActivity(screen, intent).also { last = it }.setup().get()
    }

    private fun track(app: Application) {
        if (tracked === app) return
        tracked = app
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, state: Bundle?) { screens += activity }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * Before each test (FreshInstall): the screens of the test before finish and are destroyed, as
     * when the driver leaves them, so their presenters stop their timers (an offer's countdown would
     * dismiss the order in the next test) and stop listening.
     */
    fun closeScreens() {
        for (screen in screens.filter { !it.isDestroyed }) {
            runCatching { screen.finish() }
            close(screen)
        }
        screens.clear()
        last = null
    }

    private fun close(screen: Activity) {
        val state = (screen as? LifecycleOwner)?.lifecycle?.currentState ?: Lifecycle.State.CREATED
        val instrumentation = Instrumentation()
        if (state.isAtLeast(Lifecycle.State.RESUMED)) runCatching { instrumentation.callActivityOnPause(screen) }
        if (state.isAtLeast(Lifecycle.State.STARTED)) runCatching { instrumentation.callActivityOnStop(screen) }
        runCatching { instrumentation.callActivityOnDestroy(screen) }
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
