package ru.seltetia.android.pult

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Instrumentation
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout
import java.io.File
import java.util.Properties
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.fail
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import ru.seltetia.android.pult.service.BaseService
import ru.seltetia.android.pult.ui.activity.MainActivity
import stubserver.StubServer
import unnamed.AppSettings
import unnamed.DriverStatus
import unnamed.PultRequests
import unnamed.RequestSender
import unnamed.ServerRotator
import unnamed.WorkStatusManager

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
     * dismiss the order in the next test) and stop listening; the driver service stops (its timers
     * would report positions in the next test).
     */
    fun closeScreens() {
        for (screen in screens.filter { !it.isDestroyed }) {
            runCatching { screen.finish() }
            close(screen)
        }
        screens.clear()
        last = null
        service?.let { runCatching { it.destroy() } }
        service = null
    }

    private fun close(screen: Activity) {
        val state = (screen as? LifecycleOwner)?.lifecycle?.currentState ?: Lifecycle.State.CREATED
        val instrumentation = Instrumentation()
        if (state.isAtLeast(Lifecycle.State.RESUMED)) runCatching { instrumentation.callActivityOnPause(screen) }
        if (state.isAtLeast(Lifecycle.State.STARTED)) runCatching { instrumentation.callActivityOnStop(screen) }
        runCatching { instrumentation.callActivityOnDestroy(screen) }
    }

    /** Waits until [done] holds, running what the app posts to the main thread meanwhile; fails after [seconds]. */
    fun waitFor(what: String, shown: () -> Any = {}, seconds: Int = 20, done: () -> Boolean) {
        val until = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            if (System.currentTimeMillis() > until) fail("no $what ${shown()}")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Signs in from the launcher as a driver does: the phone on the start screen, then the code that the
     * SMS retriever fills in and sends. The server knows the phone on no device yet, so it asks for the code.
     * Gives the main screen the app opens then.
     */
    fun signIn(phone: String = "79001234567"): MainActivity {
        val driver = server.store.find("drivers", "phone", phone)
        for (row in server.store.where("devices", "id_dr", driver.opt("id_dr"))) server.store.remove("devices", row)
        val enter = launch()
        enter.findViewById<EditText>(R.id.view_phone_number).setText(phone)
        enter.findViewById<View>(R.id.send_code_button).performClick()
        waitFor("sign-in") { AppSettings.getBoolean("IS_REGISTERED", false) }
        waitFor("the server's activation") { server.store.where("devices", "id_dr", driver.opt("id_dr")).isNotEmpty() }
        // The sign-in screen asks for the server's settings 2 s later, then opens the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        return started(MainActivity::class.java)
    }

    /**
     * The first screen of that class (whose intent [match]es) among those the app started and no test
     * took yet, waiting up to [seconds] for it, built from its intent; the started screens before it
     * are passed (taken).
     */
    fun <T : Activity> started(screen: Class<T>, seconds: Int = 20, match: (Intent) -> Boolean = { true }): T {
        lateinit var intent: Intent
        waitFor(screen.simpleName, seconds = seconds) {
            generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
                .firstOrNull { it.component?.className == screen.name && match(it) }?.also { intent = it } != null
        }
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /** The driver service's coordinates ticks come 25 s apart while the phone has no fix: a wait of [TICKS] s spans two. */
    const val TICKS = 40

    /** Waits as waitFor does for what the driver service's next coordinates replies bring (two ticks). */
    fun waitForTick(what: String, done: () -> Boolean) = waitFor(what, seconds = TICKS, done = done)

    /** The ordinary free orders (5001, 5002) are held by another driver's offer, so no offer interrupts. */
    fun holdFreeOrders() {
        for (id in listOf(5001L, 5002L)) server.store.find("orders", "ID", id).put("offered_to", 999).put("offered_until", Long.MAX_VALUE)
    }

    /** The screen of that class on show now (after the app recreated it, the new one). */
    fun <T : Activity> shown(screen: Class<T>): T = screen.cast(screens.last { screen.isInstance(it) && !it.isDestroyed })

    /**
     * Waits as waitFor does while the driver service's coordinates tick runs twice a second (played
     * here: no service runs by itself under Robolectric); the line status comes with its reply.
     */
    fun waitTicking(what: String, done: () -> Boolean) {
        var tick = 0L
        waitFor(what) {
            if (System.currentTimeMillis() - tick > 500) {
                tick = System.currentTimeMillis()
                RequestSender.send(PultRequests.sendCoordinates(null))
            }
            done()
        }
    }

    /** The map's status bar (line status, shift switch), once the line status came with a coordinates reply. */
    fun statusBar(main: MainActivity): View {
        tab(main, R.id.page_map)
        waitTicking("status bar") { WorkStatusManager.status != DriverStatus.DEFAULT && main.findViewById<View>(R.id.clickable_layout)?.isShown == true }
        return main.findViewById(R.id.toolbar_container)
    }

    /** The driver service of this test (stopped with its screens before the next). */
    private var service: ServiceController<BaseService>? = null

    /**
     * Signs in with location allowed: the main screen then starts the driver service, which is run as
     * Android runs it. Gives the main screen.
     */
    fun signInWithService(phone: String = "79001234567"): MainActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        return signIn(phone).also { service() }
    }

    /** The driver service that the main screen started (location allowed), run as Android runs it. */
    fun service(): BaseService {
        lateinit var intent: Intent
        waitFor("the driver service") {
            generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
                .firstOrNull { it.component?.className == BaseService::class.java.name }?.also { intent = it } != null
        }
        return Robolectric.buildService(BaseService::class.java, intent).create().startCommand(0, 1).also { service = it }.get()
    }

    /** Lets 100 ms of the app's clock pass, so its delayed work runs. */
    fun tick() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))

    /** Taps the main screen's bottom tab (R.id.page_map, page_orders, page_messages, page_profile). */
    fun tab(main: MainActivity, page: Int) {
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = page
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps the profile tab, then its menu tile that shows the text. */
    fun profileTile(main: MainActivity, text: String) {
        tab(main, R.id.page_profile)
        waitFor("profile menu") { main.findViewById<RecyclerView>(R.id.messageList)?.adapter?.itemCount ?: 0 > 0 }
        clickText(main.findViewById(R.id.messageList), text)
    }

    fun shows(activity: Activity, text: String) = texts(activity.window.decorView).any { it.contains(text) }

    /**
     * Taps the innermost clickable view that shows the text (buttons may show it in capitals); a list is
     * scrolled to the row that shows it.
     */
    fun clickText(root: View, text: String) {
        fun find(v: View): View? = when {
            v.isClickable && v.isShown && texts(v).any { it.contains(text, ignoreCase = true) } && (v !is ViewGroup ||
                (0 until v.childCount).none { find(v.getChildAt(it)) != null }) -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        val list = root as? RecyclerView
        val rows = list?.adapter?.itemCount ?: 0
        val view = find(root) ?: (0 until rows).firstNotNullOfOrNull { row ->
            list!!.scrollToPosition(row)
            list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
            list.layout(list.left, list.top, list.right, list.bottom)
            find(root)
        }
        (view ?: throw AssertionError("no $text in ${texts(root)}")).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps the button or row showing the text in the dialog shown last that shows it. */
    fun clickDialog(text: String) {
        fun dialog() = ShadowDialog.getShownDialogs().lastOrNull { d ->
            d.isShowing && texts(d.window!!.decorView).any { it.contains(text, ignoreCase = true) }
        }
        waitFor("dialog with $text") { dialog() != null }
        clickText(dialog()!!.window!!.decorView, text)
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
