package ru.seltetia.android.pult

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
import unnamed.SettingsAccess
import unnamed.WorkStatusManager

/**
 * Jobs 79-81 (the auto inspection, the in-app camera, the image viewer): the driver Petrov, whom the
 * stand-in server asks for an inspection, signs in from the app's start and goes through the app's
 * own screens; the driver service brings the server's flags and messages; the camera device is the
 * CameraX stand-in (stubs/android), which shoots plain frames.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CameraJobsTest {
    private val store get() = Start.server.store
    private val app get() = RuntimeEnvironment.getApplication()
    private val phone = "79007654321"

    /** The camera and storage are allowed; the ordinary free orders are held by another driver's offer, so no offer interrupts. */
    @Before
    fun grantCameraAndStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        Start.holdFreeOrders()
    }

    private fun shows(root: View, text: String) = Start.texts(root).any { it.contains(text, ignoreCase = true) }

    /** Main screen, then the inspection icon of the status bar (WorkStatusView), once the server asks for the inspection. */
    private fun inspectionFromTheStatusBar(): Pair<MainActivity, AutoInspectionActivity> {
        store.find("inspections", "id_dr", 102).put("car_state", "state_query")
        val main = Start.signInWithService(phone)
        Start.waitForTick("inspection asked for") { WorkStatusManager.HashState.isAutoInspectionNeeded() }
        main.findViewById<View>(R.id.gps_icon).performClick()
        return main to Start.started(AutoInspectionActivity::class.java)
    }

    private fun slots(screen: AutoInspectionActivity): RecyclerView {
        val list = screen.findViewById<RecyclerView>(R.id.list)
        Start.waitFor("photo slots") { list.isShown && list.adapter?.itemCount == 5 && list.childCount > 0 }
        return list
    }

    /** Taps the slot; the inspection opens the in-app camera for it (request 110). */
    private fun camera(screen: AutoInspectionActivity, list: RecyclerView, slot: Int): FotoapparatActivity {
        list.scrollToPosition(slot)
        Start.waitFor("slot $slot") { list.findViewHolderForAdapterPosition(slot) != null }
        list.findViewHolderForAdapterPosition(slot)!!.itemView.performClick()
        val started = generateSequence { shadowOf(screen).nextStartedActivityForResult }.firstOrNull { it.requestCode == 110 }
            ?: throw AssertionError("no camera")
        val camera = Robolectric.buildActivity(FotoapparatActivity::class.java, started.intent).setup().get()
        // The CameraX stand-in binds once the preview is laid out.
        Start.waitFor("camera bound") { camera.supportFragmentManager.findFragmentByTag("TAG_FRAGMENT_CAMERA")?.view?.isAttachedToWindow == true }
        return camera
    }

    private fun shoot(camera: FotoapparatActivity): Int {
        camera.findViewById<View>(R.id.shutter_button).performClick()
        val preview = camera.findViewById<ImageView>(R.id.photo_preview)
        Start.waitFor("shot to confirm") { preview.isShown }
        return (preview.drawable as BitmapDrawable).bitmap.getPixel(8, 8)
    }

    /** Confirms the shot; Android hands the camera's answer back to the inspection (to its request, the camera's intent). */
    private fun confirm(screen: AutoInspectionActivity, camera: FotoapparatActivity): Intent {
        camera.findViewById<View>(R.id.shutter_button).performClick()
        assertTrue(camera.isFinishing)
        val result = shadowOf(camera).resultIntent
        shadowOf(screen).receiveResult(camera.intent, shadowOf(camera).resultCode, result)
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
            Start.waitFor("photo in slot $slot") { list.findViewHolderForAdapterPosition(slot)?.itemView?.findViewById<View>(R.id.item_image_delete_btn)?.isShown == true }
        }

        screen.findViewById<View>(R.id.send_photos_button).performClick()
        Start.waitFor("sent") { screen.isFinishing }
        val inspection = store.find("inspections", "id_dr", 102)
        assertEquals("state_wait", inspection.optString("car_state"))
        assertEquals(5, inspection.optJSONArray("photos")!!.length())

        // The service's next coordinates reply (25 s after the last without a fix) tells the new line
        // status, shown in the status bar.
        val status = main.findViewById<TextView>(R.id.status_text)
        Start.waitForTick("status shown") { status.text.contains("Осмотр отправлен") && Start.shows(main, "Осмотр отправлен") }
        println("Screenshot: ${Start.screenshot(main, "job79-status")}")
        assertTrue("${status.width} < ${status.paint.measureText(status.text.toString())}", status.width >= status.paint.measureText(status.text.toString()))
        assertTrue(!WorkStatusManager.HashState.isAutoInspectionNeeded())
    }

    @Test
    fun job80_cameraFlashRetakeAndFrontCameraAnswerWithTheFile() {
        SettingsAccess.flashModeSetting().setValue(0)
        val (_, screen) = inspectionFromTheStatusBar()
        val camera = camera(screen, slots(screen), 0)
        val unlit = shoot(camera)
        camera.findViewById<View>(R.id.retake_button).performClick()
        Start.waitFor("retake") { camera.findViewById<View>(R.id.switch_camera_button).isShown }

        // The flash goes from auto to on, and stays so for the next time the camera opens.
        camera.findViewById<View>(R.id.flash_button).performClick()
        assertEquals(1, SettingsAccess.flashModeSetting().getValue(-1))
        val lit = shoot(camera)
        assertTrue(Color.red(lit) > Color.red(unlit) + 40)

        camera.findViewById<View>(R.id.retake_button).performClick()
        Start.waitFor("retake") { camera.findViewById<View>(R.id.switch_camera_button).isShown }
        camera.findViewById<View>(R.id.switch_camera_button).performClick()
        Start.waitFor("front camera") { camera.findViewById<View>(R.id.flash_button).visibility == View.GONE }
        val front = shoot(camera)
        assertTrue(Color.red(front) > Color.blue(front) + 40)

        val result = confirm(screen, camera)
        val file = File(result.getStringExtra("RESULT_FILE_PATH")!!)
        assertTrue(file.path.startsWith(AppConfig.CacheDirectory.PHOTO_VALIDATOR.getFullPath(app)))
        assertEquals(0xFF, file.readBytes()[0].toInt() and 0xFF)
    }

    @Test
    fun job80_cameraWithoutAFolderAnswersWithAnError() {
        val camera = Robolectric.buildActivity(FotoapparatActivity::class.java, Intent(app, FotoapparatActivity::class.java)).setup().get()
        assertTrue(camera.isFinishing)
        assertEquals("RESULT_ERROR", shadowOf(camera).resultIntent.getStringExtra("EXTRA_RESULT"))
    }

    @Test
    fun job81_messagePictureShowsInThePreviewAndOpensInTheImageViewer() {
        store.find("messages", "id", 3).remove("delivered")
        val main = Start.signInWithService(phone)
        Start.waitForTick("message handed over") { store.find("messages", "id", 3).optBoolean("delivered") }
        Start.tab(main, R.id.page_messages)
        lateinit var tab: View
        Start.waitFor("messages tab") {
            (main.supportFragmentManager.fragments.firstOrNull { it is MainMessagesFragment } as? MainMessagesFragment)?.view?.also { tab = it } != null
        }
        val pager = tab.findViewById<ViewPager>(R.id.view_pager)
        lateinit var row: View
        Start.waitFor("inspection message") {
            (0 until pager.childCount).map { pager.getChildAt(it).findViewById<RecyclerView>(R.id.messages_list) }
                .flatMap { list -> (0 until list.childCount).map { list.getChildAt(it) } }
                .firstOrNull { shows(it, "Пройдите фотоосмотр") }?.also { row = it } != null
        }
        row.performClick()
        Start.waitFor("preview") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The picture the message names: the sample of the front photo, a blue shape on a light ground.
        val image = ShadowDialog.getLatestDialog().window!!.decorView.findViewById<ImageView>(R.id.image)
        Start.waitFor("picture in the preview") { (image.drawable as? BitmapDrawable)?.bitmap?.let { it.getPixel(80, 60) and 0xFFFFFF } == 0x1E88E5 }
        image.performClick()

        val viewer = Start.started(ImageViewerActivity::class.java)
        val picture = viewer.window.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ImageView
        Start.waitFor("picture downloaded") { (picture.drawable as? BitmapDrawable)?.bitmap?.let { it.getPixel(80, 60) and 0xFFFFFF } == 0x1E88E5 }
        println("Screenshot: ${Start.screenshot(viewer, "job81")}")
    }
}
