package ru.seltetia.android.pult

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import ru.seltetia.android.pult.ui.activity.AutoInspectionActivity
import ru.seltetia.android.pult.ui.activity.ImageViewerActivity
import ru.seltetia.android.pult.ui.activity.MainActivity
import ru.seltetia.android.pult.ui.activity.camera.FotoapparatActivity
import ru.seltetia.android.pult.ui.fragment.main.MainMessagesFragment
import unnamed.AppConfig
import unnamed.AppSettings
import unnamed.DeviceIdProvider
import unnamed.CutoutView
import unnamed.OrderStatus3
import unnamed.PultRequests
import unnamed.RequestSender
import unnamed.SettingsAccess
import unnamed.WorkStatusManager

/**
 * Jobs 79-81 (the auto inspection, the in-app camera, the image viewer): the driver Petrov, whom the
 * stand-in server asks for an inspection, signs in from the app's start and goes through the app's
 * own screens; the camera device is the CameraX stand-in (stubs/android), which shoots plain frames.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CameraJobsTest {
    private val store get() = Start.server.store
    private val app get() = RuntimeEnvironment.getApplication()
    private val phone = "79007654321"

    @Before
    fun grantCameraAndStorage() = shadowOf(app).grantPermissions(
        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    private fun waitFor(what: String, done: () -> Boolean) {
        val until = System.currentTimeMillis() + 20000
        while (!done()) {
            if (System.currentTimeMillis() > until) fail("no $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Signs in on the start screen by phone, on a device the server knows already (see SIGNIN.md). */
    private fun signIn(): JSONObject {
        val driver = store.find("drivers", "phone", phone)
        for (row in store.where("devices", "id_dr", driver.opt("id_dr"))) store.remove("devices", row)
        store.add("devices", JSONObject().put("id_dr", driver.opt("id_dr")).put("device", DeviceIdProvider.udid))
        val activity = Start.launch()
        activity.findViewById<EditText>(R.id.view_phone_number).setText(phone)
        activity.findViewById<View>(R.id.send_code_button).performClick()
        waitFor("sign-in") { AppSettings.getBoolean("IS_REGISTERED", false) }
        return driver
    }

    /** The service's coordinates tick (BaseService): the server's flags and messages come with its reply. */
    private fun tickUntil(what: String, done: () -> Boolean) {
        var last = 0L
        waitFor(what) {
            if (System.currentTimeMillis() - last > 500) {
                last = System.currentTimeMillis()
                RequestSender.send(PultRequests.sendCoordinates(null))
            }
            done()
        }
    }

    private fun <T : Activity> open(screen: Class<T>, intent: Intent?): T =
        Robolectric.buildActivity(screen, intent).setup().get()

    private fun <T : Activity> next(from: Activity, screen: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing started")
        assertEquals(screen.name, intent.component!!.className)
        return open(screen, intent)
    }

    private fun shows(root: View, text: String) = Start.texts(root).any { it.contains(text, ignoreCase = true) }

    /** Main screen, then the inspection icon of the status bar (WorkStatusView). */
    private fun inspectionFromTheStatusBar(): Pair<MainActivity, AutoInspectionActivity> {
        store.find("inspections", "id_dr", 102).put("car_state", "state_query")
        signIn()
        tickUntil("inspection asked for") { WorkStatusManager.HashState.isAutoInspectionNeeded() }
        val main = open(MainActivity::class.java, null)
        lateinit var icon: View
        waitFor("status bar") { main.findViewById<View>(R.id.gps_icon)?.also { icon = it } != null }
        icon.performClick()
        return main to next(main, AutoInspectionActivity::class.java)
    }

    private fun slots(screen: AutoInspectionActivity): RecyclerView {
        val list = screen.findViewById<RecyclerView>(R.id.list)
        waitFor("photo slots") { list.isShown && list.adapter?.itemCount == 5 && list.childCount > 0 }
        return list
    }

    private lateinit var cameraIntent: Intent

    /** Taps the slot; the inspection opens the in-app camera for it (request 110). */
    private fun camera(screen: AutoInspectionActivity, list: RecyclerView, slot: Int): FotoapparatActivity {
        list.scrollToPosition(slot)
        waitFor("slot $slot") { list.findViewHolderForAdapterPosition(slot) != null }
        list.findViewHolderForAdapterPosition(slot)!!.itemView.performClick()
        // Other screens (an order offer from the coordinates replies) may have started before it.
        val started = generateSequence { shadowOf(screen).nextStartedActivityForResult }.firstOrNull { it.requestCode == 110 }
            ?: throw AssertionError("no camera")
        cameraIntent = started.intent
        val camera = open(FotoapparatActivity::class.java, started.intent)
        // The CameraX stand-in binds once the preview is laid out.
        waitFor("camera bound") { camera.supportFragmentManager.findFragmentByTag("TAG_FRAGMENT_CAMERA")?.view?.isAttachedToWindow == true }
        shadowOf(Looper.getMainLooper()).idle()
        return camera
    }

    private fun shoot(camera: FotoapparatActivity): Int {
        camera.findViewById<View>(R.id.shutter_button).performClick()
        val preview = camera.findViewById<ImageView>(R.id.photo_preview)
        waitFor("shot to confirm") { preview.isShown }
        return (preview.drawable as BitmapDrawable).bitmap.getPixel(8, 8)
    }

    /** Confirms the shot and hands the camera's answer back to the inspection. */
    private fun confirm(screen: AutoInspectionActivity, camera: FotoapparatActivity): Intent {
        camera.findViewById<View>(R.id.shutter_button).performClick()
        assertTrue(camera.isFinishing)
        val result = shadowOf(camera).resultIntent
        shadowOf(screen).receiveResult(cameraIntent, shadowOf(camera).resultCode, result)
        return result
    }

    @Test
    fun job79_inspectionTakesTheAskedPhotosSendsThemAndShowsTheStatus() {
        val (main, screen) = inspectionFromTheStatusBar()
        val list = slots(screen)
        assertTrue(Start.texts(screen.window.decorView).toString(), shows(list, "Спереди") && shows(screen.window.decorView, "Отправить"))
        println("Screenshot: ${Start.screenshot(screen, "job79")}")

        for (slot in 0 until 5) {
            val camera = camera(screen, list, slot)
            // The selfie (the last slot) is taken with the front camera, which has no flash.
            assertEquals(slot == 4, camera.findViewById<View>(R.id.flash_button).visibility == View.GONE)
            shoot(camera)
            val result = confirm(screen, camera)
            assertEquals("RESULT_OK", result.getStringExtra("EXTRA_RESULT"))
            waitFor("photo in slot $slot") { list.findViewHolderForAdapterPosition(slot)?.itemView?.findViewById<View>(R.id.item_image_delete_btn)?.isShown == true }
        }

        screen.findViewById<View>(R.id.send_photos_button).performClick()
        waitFor("sent") { screen.isFinishing }
        val inspection = store.find("inspections", "id_dr", 102)
        assertEquals("state_wait", inspection.optString("car_state"))
        assertEquals(5, inspection.optJSONArray("photos")!!.length())

        tickUntil("status sent") { WorkStatusManager.status == OrderStatus3.AUTO_INSPECTION_SENDED }
        waitFor("status shown") { main.findViewById<TextView>(R.id.status_text).text.contains("Осмотр отправлен") }
        assertTrue(!WorkStatusManager.HashState.isAutoInspectionNeeded())
    }

    @Test
    fun job80_cameraFlashRetakeAndFrontCameraAnswerWithTheFile() {
        SettingsAccess.flashModeSetting().setValue(0)
        val (_, screen) = inspectionFromTheStatusBar()
        val camera = camera(screen, slots(screen), 0)
        val unlit = shoot(camera)
        camera.findViewById<View>(R.id.retake_button).performClick()
        waitFor("retake") { camera.findViewById<View>(R.id.switch_camera_button).isShown }

        // The flash goes from auto to on, and stays so for the next time the camera opens.
        camera.findViewById<View>(R.id.flash_button).performClick()
        assertEquals(1, SettingsAccess.flashModeSetting().getValue(-1))
        val lit = shoot(camera)
        assertTrue(Color.red(lit) > Color.red(unlit) + 40)

        camera.findViewById<View>(R.id.retake_button).performClick()
        waitFor("retake") { camera.findViewById<View>(R.id.switch_camera_button).isShown }
        camera.findViewById<View>(R.id.switch_camera_button).performClick()
        waitFor("front camera") { camera.findViewById<View>(R.id.flash_button).visibility == View.GONE }
        val front = shoot(camera)
        assertTrue(Color.red(front) > Color.blue(front) + 40)

        val result = confirm(screen, camera)
        val file = File(result.getStringExtra("RESULT_FILE_PATH")!!)
        assertTrue(file.path.startsWith(AppConfig.CacheDirectory.PHOTO_VALIDATOR.getFullPath(app)))
        assertEquals(0xFF, file.readBytes()[0].toInt() and 0xFF)
    }

    @Test
    fun job80_selfieOfTheRegistrationShowsTheFacePlaceholderOnTheFrontCamera() {
        // As RegistrationFormFragment opens the camera for a selfie field.
        val camera = open(FotoapparatActivity::class.java, Intent(app, FotoapparatActivity::class.java)
            .putExtra("EXTRA_FILE_PATH", AppConfig.CacheDirectory.REGISTRATION.getFullPath(app))
            .putExtra("EXTRA_PLACEHOLDER", "PLACEHOLDER_FACE")
            .putExtra("EXTRA_SHOW_FRONT_CAMERA", true))
        val container = camera.findViewById<ViewGroup>(R.id.preview_container)
        waitFor("front camera") { camera.findViewById<View>(R.id.flash_button).visibility == View.GONE }
        assertTrue((0 until container.childCount).any { container.getChildAt(it) is CutoutView && container.getChildAt(it).isShown })
        println("Screenshot: ${Start.screenshot(camera, "job80")}")
    }

    @Test
    fun job80_cameraWithoutAFolderAnswersWithAnError() {
        val camera = open(FotoapparatActivity::class.java, Intent(app, FotoapparatActivity::class.java))
        assertTrue(camera.isFinishing)
        assertEquals("RESULT_ERROR", shadowOf(camera).resultIntent.getStringExtra("EXTRA_RESULT"))
    }

    @Test
    fun job81_messagePictureOpensInTheImageViewer() {
        store.find("messages", "id", 3).remove("delivered")
        signIn()
        tickUntil("message handed over") { store.find("messages", "id", 3).optBoolean("delivered") }
        val main = open(MainActivity::class.java, null)
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.page_messages
        lateinit var tab: View
        waitFor("messages tab") {
            (main.supportFragmentManager.fragments.firstOrNull { it is MainMessagesFragment } as? MainMessagesFragment)?.view?.also { tab = it } != null
        }
        val pager = tab.findViewById<ViewPager>(R.id.view_pager)
        lateinit var row: View
        waitFor("inspection message") {
            (0 until pager.childCount).map { pager.getChildAt(it).findViewById<RecyclerView>(R.id.messages_list) }
                .flatMap { list -> (0 until list.childCount).map { list.getChildAt(it) } }
                .firstOrNull { shows(it, "Пройдите фотоосмотр") }?.also { row = it } != null
        }
        row.performClick()
        waitFor("preview") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val image = ShadowDialog.getLatestDialog().window!!.decorView.findViewById<View>(R.id.image)
        image.performClick()

        val viewer = next(main, ImageViewerActivity::class.java)
        val picture = viewer.window.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        waitFor("picture downloaded") { (picture as? ImageView)?.drawable is BitmapDrawable }
        // The sample of the front photo: a blue shape on a light ground.
        assertEquals(0x1E88E5, (picture as ImageView).let { (it.drawable as BitmapDrawable).bitmap.getPixel(80, 60) } and 0xFFFFFF)
        println("Screenshot: ${Start.screenshot(viewer, "job81")}")
    }
}
