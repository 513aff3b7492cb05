package ru.seltetia.android.pult

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.seltetia.android.pult.ui.activity.MainActivity
import ru.seltetia.android.pult.ui.activity.updater.GooglePlayUpdaterActivity
import ru.seltetia.android.pult.ui.activity.updater.InternalUpdaterActivity
import ru.seltetia.android.pult.ui.dialog.DialogWrapper
import unnamed.AppSettings
import unnamed.BuildConstants
import unnamed.PultSettings
import unnamed.UriPathHelper

/**
 * Jobs 82-84 (app update) from the app's start against the stand-in server, whose release build
 * (table app_builds) the settings report: the profile menu's "Update" downloads the build from the
 * server, or checks the store, which offers the server's newer build or asks Google Play (whose
 * stand-in has no update).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class UpdaterJobsTest {
    private val store get() = Start.server.store
    private val app get() = RuntimeEnvironment.getApplication()
    private val release get() = store.find("app_builds", "pkg", "UPGRADE_APP")

    @After
    fun seededBuild() {
        release.put("version_code", BuildConstants.VERSION_CODE).put("min_version_code", BuildConstants.VERSION_CODE)
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        val until = System.currentTimeMillis() + 20000
        while (!done()) {
            if (System.currentTimeMillis() > until) fail("no $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Signs in as on a fresh start, which has no settings yet, and gets the main screen the app opens once they are loaded. */
    private fun signIn(phone: String = "79001234567"): MainActivity {
        for (row in store.where("devices", "id_dr", store.find("drivers", "phone", phone).opt("id_dr"))) store.remove("devices", row)
        // The app's objects outlive a Robolectric test: drop the settings an earlier test loaded.
        PultSettings.reload(app)
        val enter = Start.launch()
        val sent = store.where("sms", "phone", phone).size
        enter.findViewById<EditText>(R.id.view_phone_number).setText(phone)
        enter.findViewById<View>(R.id.send_code_button).performClick()
        waitFor("SMS") { store.where("sms", "phone", phone).size > sent }
        waitFor("code dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.ui_input_text)
            .setText(store.where("sms", "phone", phone).last().optString("text").filter { it.isDigit() })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ui_dialog_bt_positive).performClick()
        waitFor("sign-in") { AppSettings.getBoolean("IS_REGISTERED", false) }
        return started(enter, MainActivity::class.java)
    }

    private fun clickText(root: View, text: String) {
        fun find(v: View): View? = when {
            v.isClickable && v.isShown && Start.texts(v).any { it.contains(text, true) } && (v !is ViewGroup ||
                (0 until v.childCount).none { find(v.getChildAt(it)) != null }) -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        (find(root) ?: throw AssertionError("no $text in ${Start.texts(root)}")).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The screen of that class the activity started (others it started are passed over), built from its intent. */
    private fun <T : Activity> started(from: Activity, screen: Class<T>): T {
        var intent: Intent? = null
        waitFor(screen.simpleName) {
            generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className == screen.name }
                ?.also { intent = it } != null
        }
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /** Signs in with the server's release build at [version] and picks [option] of the profile menu's "Update". */
    private fun chooseUpdate(version: Int, option: Int): MainActivity {
        release.put("version_code", version)
        val main = signIn()
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.page_profile
        waitFor("profile menu") { main.findViewById<View>(R.id.messageList)?.let { Start.texts(it).contains(app.getString(R.string.menu_update)) } == true }
        clickText(main.findViewById(R.id.messageList), app.getString(R.string.menu_update))
        waitFor("update choice") { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.recyclerView)?.findViewHolderForAdapterPosition(option) != null }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(option)!!.itemView.performClick()
        clickText(dialog.window!!.decorView, app.getString(R.string.button_choose))
        return main
    }

    @Test
    fun job82_theServersNewerBuildIsDownloadedCheckedAndHandedToTheInstaller() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val updater = started(chooseUpdate(BuildConstants.VERSION_CODE + 7, 0), InternalUpdaterActivity::class.java)
        var install: Intent? = null
        waitFor("installer") { shadowOf(updater).nextStartedActivity?.also { install = it } != null }
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        val apk = UriPathHelper.getPath(app, install!!.data!!)!!
        assertEquals(BuildConstants.VERSION_CODE + 7L, app.packageManager.getPackageArchiveInfo(apk, 0)!!.longVersionCode)
    }

    @Test
    fun job83_withoutANewerBuildTheStoreIsAskedAndHasNoUpdate() {
        val play = started(chooseUpdate(BuildConstants.VERSION_CODE, 1), GooglePlayUpdaterActivity::class.java)
        waitFor("answer") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.noInternet) }
        assertTrue(play.isFinishing)
    }

    @Test
    fun job84_theServersNewerBuildIsOfferedAndTheOfferStartsItsDownload() {
        val prompt = started(chooseUpdate(BuildConstants.VERSION_CODE + 1, 1), DialogWrapper::class.java)
        waitFor("prompt") { ShadowDialog.getLatestDialog()?.let { Start.texts(it.window!!.decorView) }?.contains(app.getString(R.string.note_new_version_available)) == true }
        println("Screenshot: ${Start.screenshot(prompt, "job84")}")
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, app.getString(R.string.btn_app_exit))
        val download = shadowOf(prompt).nextStartedActivity
        assertEquals(InternalUpdaterActivity::class.java.name, download.component!!.className)
        assertEquals("UPGRADE_APP", download.getStringExtra("EXTRA_PACKAGE_TYPE"))
    }

    @Test
    fun aBuildBelowTheServersMinimumIsStoppedAtTheNextScreenAndMustUpdate() {
        release.put("min_version_code", BuildConstants.VERSION_CODE + 1)
        val prompt = started(signIn(), DialogWrapper::class.java)
        assertEquals("TYPE_CURRENT_APP_VERSION_IS_OLD", prompt.intent.getStringExtra("EXTRA_TYPE"))
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, app.getString(R.string.btn_app_exit))
        assertTrue(shadowOf(prompt).nextStartedActivity.getBooleanExtra("EXTRA_FORCE_UPDATE", false))
    }

    @Test
    fun aBuildThatIsNotNewerIsNotInstalled() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val updater = started(chooseUpdate(BuildConstants.VERSION_CODE, 0), InternalUpdaterActivity::class.java)
        waitFor("check") { updater.isFinishing }
        assertEquals(app.getString(R.string.versionActual), ShadowToast.getTextOfLatestToast())
        assertNull(generateSequence { shadowOf(updater).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW })
    }
}
