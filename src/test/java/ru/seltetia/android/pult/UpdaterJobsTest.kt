/*
 * Exercises the app's update paths after a sign-in. The profile menu's update tile opens a choice
 * dialog: option 0 leads to InternalUpdaterActivity, and option 1 leads to
 * GooglePlayUpdaterActivity or to a DialogWrapper offer. Which one depends on how the version code
 * in the app_builds row compares with BuildConstants.VERSION_CODE. Each test edits that row before
 * signing in, so the version the app reads is the one the test chose. The Play path is driven by
 * FakeAppUpdateManager, which the test steps through an update by hand.
 */
package ru.seltetia.android.pult

import android.Manifest
import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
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
import unnamed.BuildConstants
import unnamed.InAppUpdater
import unnamed.UriPathHelper

/**
 * Jobs 82-84 (app update) from the app's start against the stand-in server, whose release build
 * (table app_builds) the settings report: the profile menu's "Update" downloads the build from the
 * server, or checks the store, which offers the server's newer build or asks Google Play (its
 * stand-in, the library's FakeAppUpdateManager, has an update only when the test makes one available).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class UpdaterJobsTest {
    /**
     * A getter, so every use reads Start.server's store as it is at the moment of the call.
     */
    private val store get() = Start.server.store
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The release row is found by its pkg key, and tests change its version fields in place.
     */
    private val release get() = store.find("app_builds", "pkg", "UPGRADE_APP")

    /** Signs in with the server's release build at [version] and picks [option] of the profile menu's "Update". */
    private fun chooseUpdate(version: Int, option: Int): MainActivity {
        // Set before signing in, so the chosen version is already in the row when the app asks for
        // it.
        release.put("version_code", version)
        return Start.signIn().also { pickUpdate(it, option) }
    }

    private fun pickUpdate(main: MainActivity, option: Int) {
        Start.profileTile(main, app.getString(R.string.menu_update))
        // findViewHolderForAdapterPosition returns null until the list has laid out a row at that
        // position, so this waits for the row to exist.
        Start.waitFor("update choice") { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.recyclerView)?.findViewHolderForAdapterPosition(option) != null }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(option)!!.itemView.performClick()
        // Pressing the choose button confirms the row clicked on the line above.
        Start.clickText(dialog.window!!.decorView, app.getString(R.string.button_choose))
    }

    @Test
    fun job82_theServersNewerBuildIsDownloadedCheckedAndHandedToTheInstaller() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // A server build 7 versions above the app's own gives option 0, the server download,
        // something newer to fetch.
        val updater = chooseUpdate(BuildConstants.VERSION_CODE + 7, 0).let { Start.started(InternalUpdaterActivity::class.java) }
        var install: Intent? = null
        // Polls the started activities until one appears and keeps it as the installer intent.
        Start.waitFor("installer") { shadowOf(updater).nextStartedActivity?.also { install = it } != null }
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // The install URI is turned into a file path so PackageManager can read the archive's own
        // version. This proves the downloaded file is the server's build, VERSION_CODE + 7.
        val apk = UriPathHelper.getPath(app, install!!.data!!)!!
        assertEquals(BuildConstants.VERSION_CODE + 7L, app.packageManager.getPackageArchiveInfo(apk, 0)!!.longVersionCode)
    }

    @Test
    fun job83_theStoresUpdateIsInstalledThroughTheImmediateFlowAndWithoutOneTheScreenCloses() {
        // With the server build equal to the app's own, option 1 goes to the store check. With no
        // update available there, the screen shows the noInternet toast and finishes.
        val main = chooseUpdate(BuildConstants.VERSION_CODE, 1)
        val none = Start.started(GooglePlayUpdaterActivity::class.java)
        Start.waitFor("answer") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.noInternet) }
        assertTrue(none.isFinishing)

        // The store (its stand-in) has a newer build: the immediate flow starts, and its install ends the screen.
        val store = AppUpdateManagerFactory.create(app) as FakeAppUpdateManager
        // The cast holds only if the factory hands back FakeAppUpdateManager. Making a build one
        // version newer available lets the next pick start the immediate flow.
        store.setUpdateAvailable(BuildConstants.VERSION_CODE + 1)
        pickUpdate(main, 1)
        val play = Start.started(GooglePlayUpdaterActivity::class.java)
        Start.waitFor("immediate flow") { store.isImmediateFlowVisible }
        // Steps the update through acceptance, download start, download end and install, one after
        // another.
        store.userAcceptsUpdate()
        store.downloadStarts()
        store.downloadCompletes()
        store.installCompletes()
        // The store's update screen hands its result back.
        shadowOf(play).callOnActivityResult(InAppUpdater.REQUEST_UPDATE, Activity.RESULT_OK, null)
        assertTrue(play.isFinishing)
    }

    @Test
    fun job84_theServersNewerBuildIsOfferedAndTheOfferStartsItsDownload() {
        // One version above the app's own with option 1 brings up the DialogWrapper offer instead
        // of the store screen.
        val prompt = chooseUpdate(BuildConstants.VERSION_CODE + 1, 1).let { Start.started(DialogWrapper::class.java) }
        Start.waitFor("prompt") { ShadowDialog.getLatestDialog()?.let { Start.texts(it.window!!.decorView) }?.contains(app.getString(R.string.note_new_version_available)) == true }
        println("Screenshot: ${Start.screenshot(prompt, "job84")}")
        // On this offer, the button labelled btn_app_exit is the one that starts
        // InternalUpdaterActivity for the UPGRADE_APP package.
        Start.clickText(ShadowDialog.getLatestDialog().window!!.decorView, app.getString(R.string.btn_app_exit))
        val download = shadowOf(prompt).nextStartedActivity
        assertEquals(InternalUpdaterActivity::class.java.name, download.component!!.className)
        assertEquals("UPGRADE_APP", download.getStringExtra("EXTRA_PACKAGE_TYPE"))
    }

    @Test
    fun aBuildBelowTheServersMinimumIsStoppedAtTheNextScreenAndMustUpdate() {
        // A minimum one above the app's version marks the running build as too old. The prompt
        // then opens straight after sign-in, with no update chosen.
        release.put("min_version_code", BuildConstants.VERSION_CODE + 1)
        val prompt = Start.signIn().let { Start.started(DialogWrapper::class.java) }
        assertEquals("TYPE_CURRENT_APP_VERSION_IS_OLD", prompt.intent.getStringExtra("EXTRA_TYPE"))
        Start.clickText(ShadowDialog.getLatestDialog().window!!.decorView, app.getString(R.string.btn_app_exit))
        // Reads the extra with false as its fallback, so the assertion passes only if the next
        // screen was started with EXTRA_FORCE_UPDATE set to true.
        assertTrue(shadowOf(prompt).nextStartedActivity.getBooleanExtra("EXTRA_FORCE_UPDATE", false))
    }

    @Test
    fun aBuildThatIsNotNewerIsNotInstalled() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // An equal version code is not newer, so the updater finishes with the versionActual
        // toast.
        val updater = chooseUpdate(BuildConstants.VERSION_CODE, 0).let { Start.started(InternalUpdaterActivity::class.java) }
        Start.waitFor("check") { updater.isFinishing }
        assertEquals(app.getString(R.string.versionActual), ShadowToast.getTextOfLatestToast())
        // Drains every started activity and expects none with ACTION_VIEW, so no install was
        // handed off.
        assertNull(generateSequence { shadowOf(updater).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW })
    }
}
