/*
 * Robolectric tests that start the app from its sign-in screen, follow each auth flow through the
 * real views, and then check the server's store tables (devices, sms, drivers, applicants, oferta)
 * and AppSettings. fill works through a registration form row by row. It reads the field list
 * again on each pass, answers each field type as a driver would, and runs photo fields through the
 * in-app camera. selfies counts the selfie shots so job4 can check that exactly one was asked for.
 * clickItem and title are small helpers for tapping list rows and reading the action bar title.
 */
package ru.seltetia.android.pult

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.seltetia.android.pult.ui.activity.MainActivity
import ru.seltetia.android.pult.ui.activity.OfertaActivity
import ru.seltetia.android.pult.ui.activity.camera.FotoapparatActivity
import ru.seltetia.android.pult.ui.activity.registration.RegistrationAutoActivity
import ru.seltetia.android.pult.ui.activity.registration.RegistrationDriverActivity
import unnamed.AccountManager
import unnamed.AppSettings
import unnamed.CutoutView
import unnamed.DriverStatus
import unnamed.FieldForm
import unnamed.WorkStatusManager

/**
 * Jobs 1-5 of auth from the app's start against the stand-in server: sign-in by nick with the code
 * the SMS retriever hands over, the policy and the public offer, the tester settings, a new driver's
 * registration (the form GOST-encrypted by native-lib and decrypted by the server) and the vehicle's.
 */
@RunWith(RobolectricTestRunner::class)
class AuthJobsTest {
    /**
     * Read on each use, so the current test's server and application are the ones used.
     */
    private val store get() = Start.server.store
    private val app get() = RuntimeEnvironment.getApplication()

    private fun clickItem(activity: Activity, list: Int, position: Int) {
        val recycler = activity.findViewById<RecyclerView>(list)
        // Until the RecyclerView has laid out that position, findViewHolderForAdapterPosition
        // returns null and the !! below would throw.
        Start.waitFor("list item") { recycler.findViewHolderForAdapterPosition(position) != null }
        recycler.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * Requires an AppCompatActivity that has a support action bar; otherwise the cast or the !!
     * throws.
     */
    private fun title(screen: Activity) = (screen as AppCompatActivity).supportActionBar!!.title.toString()

    @Test
    fun job1_signInByNickWithTheCodeTheSmsRetrieverDeliversOpensTheMainScreen() {
        // Driver 102's device rows are removed first, so a device row found later can only come
        // from this sign-in.
        for (row in store.where("devices", "id_dr", 102)) store.remove("devices", row)
        val enter = Start.launch()
        // The second tab takes a nick; the SMS count below uses 79007654321, the phone the server
        // holds for that nick.
        enter.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        enter.findViewById<EditText>(R.id.view_phone_number).setText("petrov")
        enter.findViewById<View>(R.id.send_code_button).performClick()
        enter.findViewById<View>(R.id.send_code_button).performClick() // a quick second tap before the answer

        // The second tap sends no second ENTER: each would ask for a code, and two SMS leave the retriever none to pick.
        val sms = { store.where("sms", "phone", "79007654321").size }
        // The wait also ends on a second SMS, so a double send fails quickly on the assertion
        // below instead of running out the wait.
        Start.waitFor("activation") { store.where("devices", "id_dr", 102).isNotEmpty() || sms() > 1 }
        assertEquals("SMS with the code", 1, sms())
        Start.started(MainActivity::class.java)
        assertTrue(AppSettings.getBoolean("IS_REGISTERED", false))
        assertEquals(1, store.where("devices", "id_dr", 102).size)
    }

    @Test
    fun job2_aDriverWhoMustAcceptThePolicyConfirmsItWithTheSmsCodeAndEnters() {
        // put returns the same JSONObject, so driver is the live store row and later reads see
        // what the server writes to it, such as policy_code and policy_accepted.
        val driver = store.find("drivers", "phone", "79001234567").put("policy_accepted", false)
        store.add("devices", JSONObject().put("id_dr", 101).put("device", unnamed.DeviceIdProvider.udid))
        val enter = Start.launch()
        enter.findViewById<EditText>(R.id.view_phone_number).setText("79001234567")
        enter.findViewById<View>(R.id.send_code_button).performClick()

        // The code the server stored on the driver row must exist before the dialog can be filled
        // with it.
        Start.waitFor("policy dialog") { ShadowDialog.getLatestDialog()?.isShowing == true && driver.has("policy_code") }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.ui_input_text).setText(driver.optString("policy_code"))
        dialog.findViewById<View>(R.id.ui_dialog_bt_positive).performClick()

        Start.started(MainActivity::class.java)
        assertTrue(driver.optBoolean("policy_accepted"))
    }

    @Test
    fun job2_theOfertaTheServerAsksForAtSignInIsAcceptedRecordedAndTheDriverEnters() {
        // The live oferta row is marked required, so the server asks for the offer when this
        // driver signs in.
        val oferta = store.find("oferta", "city", 1).put("required", true)
        val driver = store.find("drivers", "phone", "79001234567")
        for (row in store.where("devices", "id_dr", 101)) store.remove("devices", row)
        val enter = Start.launch()
        enter.findViewById<EditText>(R.id.view_phone_number).setText("79001234567")
        enter.findViewById<View>(R.id.send_code_button).performClick()

        // Once the code is in, ENTER answers sts 194: the sign-in opens the offer for request 142.
        val screen = Start.started(OfertaActivity::class.java)
        // TEMP_OFERTA_NEED_ACCEPT is set while the offer waits. The later read uses true as its
        // default, so a missing key also fails assertFalse.
        assertTrue(AppSettings.getBoolean("TEMP_OFERTA_NEED_ACCEPT", false))
        Start.clickText(screen.window.decorView, screen.getString(R.string.oferta_accept))
        Start.waitFor("acceptance") { screen.isFinishing }
        // Accepting must record the offer's id on the driver row.
        assertEquals(oferta.optString("id_oferta"), driver.optString("oferta_accepted"))
        assertFalse(AppSettings.getBoolean("TEMP_OFERTA_NEED_ACCEPT", true))
        // Android hands the screen's result to the sign-in screen, which enters again.
        shadowOf(enter).receiveResult(screen.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // a third try within 15 s waits 2 s
        Start.waitFor("sign-in") { AppSettings.getBoolean("IS_REGISTERED", false) }
    }

    @Test
    fun job3_supportIsCalledFromTheSignInScreenWithTheServersPhone() {
        // CALL_PHONE is granted in advance, because the flow ends by starting a call that is
        // checked below.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        val enter = Start.launch()
        enter.findViewById<View>(R.id.first_picker_button).performClick()
        Start.waitFor("support phones") {
            ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.recyclerView)?.findViewHolderForAdapterPosition(0) != null
        }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        dialog.findViewById<View>(R.id.ui_dialog_bt_positive).performClick()

        var call: Intent? = null
        // Each poll takes the next started activity; the first one found must be the call to the
        // phone the server supplied.
        Start.waitFor("call") { call = shadowOf(enter).nextStartedActivity; call != null }
        assertEquals("tel:74950000000", call!!.data.toString())
    }

    @Test
    fun job3_theTesterPasswordOpensTheHiddenOwnerSettings() {
        // A saved WORK_CITY lets the test check that the hidden settings dialog shows the stored
        // value.
        AppSettings.putString("WORK_CITY", "msk")
        val enter = Start.launch()
        enter.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        // The tester password goes into the nick field, and the same send button then brings up
        // the dialog with ed_work_city.
        enter.findViewById<EditText>(R.id.view_phone_number).setText("tf333SET")
        enter.findViewById<View>(R.id.send_code_button).performClick()

        Start.waitFor("owner settings") { ShadowDialog.getLatestDialog()?.findViewById<EditText>(R.id.ed_work_city) != null }
        assertEquals("msk", ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.ed_work_city).text.toString())
    }

    /** Selfies taken while filling forms. */
    private var selfies = 0

    /**
     * Fills the form through its rows as a driver does: the first choice of each list, texts the
     * rules accept, the dates the pickers offer, photos taken with the in-app camera; then sends it.
     */
    private fun fill(registration: Activity, fields: () -> List<FieldForm.FormField>) {
        // Camera and storage permissions are granted so that photo fields reach the in-app camera
        // and do not stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val list = registration.findViewById<RecyclerView>(R.id.recycler_view)
        var i = 0
        // fields is a lambda rather than a list, so the count and the i-th field are read again
        // after each row.
        while (i < fields().size) {  // a choice (citizenship) may add rows below it
            // RecyclerView keeps holders only for rows it has laid out, so the row is scrolled
            // into view before its holder is looked up.
            list.scrollToPosition(i)
            Start.waitFor("row $i") { list.findViewHolderForAdapterPosition(i) != null }
            val row = list.findViewHolderForAdapterPosition(i)!!.itemView
            // A row is either a TextInputLayout itself or contains one with id editText. edit is
            // null when it is neither, which only the branches that use no !! can handle.
            val edit = ((row as? TextInputLayout) ?: row.findViewById<TextInputLayout>(R.id.editText))?.editText
            // Phone-info and checkable rows are left alone, and a select row gets the first item
            // of its adapter.
            when (val field = fields()[i]) {
                is FieldForm.PhoneInfoField, is FieldForm.CheckableTextField -> {}
                is FieldForm.SelectField -> (edit as AutoCompleteTextView).let { it.setText(it.adapter.getItem(0).toString()) }
                is FieldForm.TextField -> edit!!.setText(when (field.fieldType) {
                    // Values fill in the text rules with fixed input. The four-digit series and
                    // the first name are read back from the stored form in job4, and the plate in
                    // job5; any other text field gets the address string.
                    FieldForm.FieldId.PASSPORT_SERIES -> "4510"
                    FieldForm.FieldId.PASSPORT_NUMBER, FieldForm.FieldId.PASSPORT_CODE -> "123456"
                    FieldForm.FieldId.AUTO_LICENSE_PLATE_NUMBER -> "А123ВС77"
                    FieldForm.FieldId.FIRST_NAME -> "Сергей"
                    FieldForm.FieldId.EMAIL -> "driver@example.com"
                    else -> "Москва, Тверская, 1"
                })
                is FieldForm.DateField -> {
                    // Tapping opens the date picker, and confirming takes the date it already
                    // shows.
                    edit!!.performClick()
                    Start.waitFor("date picker") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.confirm_button)?.isShown == true }
                    ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_button).performClick()
                }
                is FieldForm.PhotoField -> {
                    edit!!.performClick()
                    Start.clickDialog(registration.getString(R.string.close)) // the first choice: the camera
                    // Drains the activities started for a result and keeps the last one aimed at
                    // FotoapparatActivity. That activity is then built with the same intent, so
                    // its result can be passed back to the form.
                    val asked = generateSequence { shadowOf(registration).nextStartedActivityForResult }
                        .last { it.intent.component?.className == FotoapparatActivity::class.java.name }
                    val camera = Robolectric.buildActivity(FotoapparatActivity::class.java, asked.intent).setup().get()
                    // The camera fragment's view must be attached before the shutter is pressed;
                    // the idle afterwards runs whatever that attach posted.
                    Start.waitFor("camera bound") { camera.supportFragmentManager.findFragmentByTag("TAG_FRAGMENT_CAMERA")?.view?.isAttachedToWindow == true }
                    shadowOf(Looper.getMainLooper()).idle()
                    if (asked.intent.hasExtra("EXTRA_PLACEHOLDER")) {
                        // A selfie (job 80): the front camera, with the face placeholder over its preview.
                        val preview = camera.findViewById<ViewGroup>(R.id.preview_container)
                        Start.waitFor("front camera") { camera.findViewById<View>(R.id.flash_button).visibility == View.GONE }
                        // Among the preview's children there must be a visible CutoutView.
                        assertTrue((0 until preview.childCount).any { preview.getChildAt(it) is CutoutView && preview.getChildAt(it).isShown })
                        selfies++
                    }
                    // The first shutter tap takes the shot and shows photo_preview, and the second
                    // confirms it, which sets the result handed back to the form with the original
                    // request intent.
                    camera.findViewById<View>(R.id.shutter_button).performClick()
                    Start.waitFor("shot to confirm") { camera.findViewById<View>(R.id.photo_preview).isShown }
                    camera.findViewById<View>(R.id.shutter_button).performClick()
                    shadowOf(registration).receiveResult(asked.intent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
                }
                else -> {}
            }
            // Idling after each row lets posted updates, such as rows a choice adds, land before
            // fields() is read again.
            shadowOf(Looper.getMainLooper()).idle()
            i++
        }
        registration.findViewById<View>(R.id.submit_button).performClick()
    }

    @Test
    fun job4_aNewDriverRegistersAndTheServerDecryptsTheGostEncryptedApplication() {
        val phone = "79110000001"
        val enter = Start.launch()
        // The secondary button leads to RegistrationDriverActivity; the first country and the
        // first service are chosen, and then the phone step follows.
        enter.findViewById<View>(R.id.secondary_button).performClick()
        val registration = Start.started(RegistrationDriverActivity::class.java)

        Start.waitFor("countries") { registration.findViewById<View>(R.id.recycler_view) != null }
        clickItem(registration, R.id.recycler_view, 0)
        registration.findViewById<View>(R.id.confirm_button).performClick()
        Start.waitFor("services") { registration.findViewById<View>(R.id.continue_button) != null }
        clickItem(registration, R.id.recycler_view, 0)
        registration.findViewById<View>(R.id.continue_button).performClick()

        Start.waitFor("phone step") { registration.findViewById<View>(R.id.view_ed_phone) != null }
        registration.findViewById<EditText>(R.id.view_ed_phone).setText(phone)
        registration.findViewById<View>(R.id.view_btn_send).performClick()
        // Nothing types the code: the wait ends once the app itself has filled four characters
        // from the SMS.
        Start.waitFor("code from the SMS") { registration.findViewById<EditText>(R.id.view_ed_code).text.length == 4 }
        registration.findViewById<View>(R.id.view_btn_submit).performClick()

        Start.waitFor("form") { registration.findViewById<View>(R.id.submit_button) != null }
        fill(registration) { registration.fields }
        assertEquals(1, selfies)
        Start.waitFor("status") { registration.findViewById<View>(R.id.registration_status).isShown }

        // The stored form is keyed by field numbers as strings; its values must match what fill
        // typed, and the photo entry must start with "photo, ".
        val form = store.find("applicants", "phone", phone).getJSONObject("form")
        assertEquals("Сергей", form.optString("3"))
        assertEquals("4510", form.optString("100"))
        assertTrue(form.optString("202").startsWith("photo, "))
        assertEquals(registration.getString(R.string.registration_status_waiting),
            registration.findViewById<TextView>(R.id.registration_status_text).text.toString())
        assertEquals(registration.getString(R.string.title_registration), title(registration))
    }

    @Test
    fun job5_anApplicantRegistersTheVehicleFromTheStatusScreen() {
        val phone = "79110000002"
        // The same encoded code is stored on the applicant row and in REGISTRATION_SMS_CODE, so
        // the app and the server hold the same value for this phone.
        val codeHash = unnamed.Codecs.KeyCodec.encode("1234")
        store.add("applicants", JSONObject().put("phone", phone).put("city", "1").put("id_auto", 7).put("ch", 1)
            .put("code", codeHash).put("form", JSONObject().put("3", "Сергей")))
        // With the phone, code, city, city type and country saved, the registration screen is
        // expected to open on the applicant's status, which the wait below checks.
        AppSettings.putString("REGISTRATION_PHONE", phone)
        AppSettings.putString("REGISTRATION_SMS_CODE", codeHash)
        AppSettings.putInt("REGISTRATION_CITY", 1)
        AppSettings.putString("REGISTRATION_CITY_TYPE", "TAXI")
        AppSettings.putString("REGISTRATION_COUNTRY_CODE", "RU")
        val enter = Start.launch()
        enter.findViewById<View>(R.id.secondary_button).performClick()
        val registration = Start.started(RegistrationDriverActivity::class.java)

        Start.waitFor("status") { registration.findViewById<View>(R.id.registration_status_action).isShown }
        registration.findViewById<View>(R.id.registration_status_action).performClick()
        val vehicle = Start.started(RegistrationAutoActivity::class.java)
        Start.waitFor("vehicle form") { vehicle.findViewById<View>(R.id.submit_button) != null }
        fill(vehicle) { vehicle.fields }
        Start.waitFor("vehicle status") { vehicle.findViewById<View>(R.id.registration_status).isShown }

        // The stored vehicle record must hold what fill entered: the typed plate under "14", a
        // list value under "16", and a non-empty "206".
        val auto = store.find("applicants", "phone", phone).getJSONObject("auto")
        assertEquals("А123ВС77", auto.optString("14"))
        assertEquals("kia", auto.optString("16"))
        assertFalse(auto.optString("206").isEmpty())
        assertEquals(vehicle.getString(R.string.registration_auto_title), title(vehicle))
    }

    @Test
    fun job7_signOutFromTheProfileMenuClearsTheDriversDataAndClosesTheApp() {
        Start.profileTile(Start.signIn(), "Выход")

        // The search runs again on every call, matching the showing dialog whose texts include the
        // sign-out label.
        fun signOutDialog() = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && Start.texts(it.window!!.decorView).contains("ВЫЙТИ") }
        Start.waitFor("sign-out dialog") { signOutDialog() != null }
        // "Не запоминать данные для входа": the login goes too.
        signOutDialog()!!.findViewById<android.widget.CheckBox>(R.id.ui_confirm_checkbox).isChecked = true
        // The negative button signs out. With the checkbox ticked, IS_REGISTERED and the driver id
        // must be cleared, and a close-all-windows broadcast must be sent.
        signOutDialog()!!.findViewById<View>(R.id.ui_dialog_bt_negative).performClick()
        Start.waitFor("signed out") { !AppSettings.getBoolean("IS_REGISTERED", false) }
        assertEquals("", AccountManager.getDriverId())
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "ru.seltetia.android.pult.action.CLOSE_ALL_WINDOWS" })
    }

    @Test
    fun job7_signingOutOnAnOrderClosesTheShiftFirstAndKeepsTheLoginDataWhenAsked() {
        // On the way to a client the shift is closed on the server before the sign-out goes on.
        val driver = store.find("drivers", "phone", "79001234567").put("sa", DriverStatus.NOT_ARRIVED.code)
        val main = Start.signIn()
        // Waits until the app itself reads the order status, so the sign-out starts while the
        // driver is on the way to a client.
        Start.waitTicking("on an order") { WorkStatusManager.getStatus() == DriverStatus.NOT_ARRIVED }
        Start.profileTile(main, "Выход")

        fun signOutDialog() = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && Start.texts(it.window!!.decorView).contains("ВЫЙТИ") }
        Start.waitFor("sign-out dialog") { signOutDialog() != null }
        // "Не запоминать данные для входа" left unchecked: the login stays.
        signOutDialog()!!.findViewById<View>(R.id.ui_dialog_bt_negative).performClick()
        // Both must hold: the server's driver row shows a closed shift, and the close-all-windows
        // broadcast has gone out.
        Start.waitFor("shift closed and windows closed") {
            driver.optInt("sa") == DriverStatus.SHIFT_CLOSED.code &&
                shadowOf(app).broadcastIntents.any { it.action == "ru.seltetia.android.pult.action.CLOSE_ALL_WINDOWS" }
        }
        // With the checkbox left unticked, IS_REGISTERED stays true and the driver id stays equal
        // to the row's id_dr.
        assertTrue("the login data was cleared", AppSettings.getBoolean("IS_REGISTERED", false))
        assertEquals(driver.optLong("id_dr").toString(), AccountManager.getDriverId())
    }
}
