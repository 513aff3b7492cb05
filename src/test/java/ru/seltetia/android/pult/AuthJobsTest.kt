package ru.seltetia.android.pult

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import java.io.File
import java.time.Duration
import java.util.Calendar
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.seltetia.android.pult.ui.activity.MainActivity
import ru.seltetia.android.pult.ui.activity.registration.RegistrationAutoActivity
import ru.seltetia.android.pult.ui.activity.registration.RegistrationDriverActivity
import unnamed.AccountManager
import unnamed.AppSettings
import unnamed.FieldForm

/**
 * Jobs 1-5 of auth from the app's start against the stand-in server: sign-in by nick with the code
 * the SMS retriever hands over, the policy, the tester settings, a new driver's registration (the
 * form GOST-encrypted by native-lib and decrypted by the server) and the vehicle's.
 */
@RunWith(RobolectricTestRunner::class)
class AuthJobsTest {
    private val store get() = Start.server.store

    private fun waitFor(what: String, done: () -> Boolean) {
        val until = System.currentTimeMillis() + 30000
        while (!done()) {
            if (System.currentTimeMillis() > until) fail("no $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    private fun started(from: Activity, screen: Class<out Activity>): Intent {
        var intent: Intent? = null
        waitFor(screen.simpleName) { intent = shadowOf(from).nextStartedActivity; intent != null }
        assertEquals(screen.name, intent!!.component!!.className)
        return intent!!
    }

    private fun <T : Activity> next(from: Activity, screen: Class<T>): T =
        Robolectric.buildActivity(screen, started(from, screen)).setup().get()

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    private fun clickItem(activity: Activity, list: Int, position: Int) {
        val recycler = activity.findViewById<RecyclerView>(list)
        waitFor("list item") { recycler.findViewHolderForAdapterPosition(position) != null }
        recycler.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun job1_signInByNickWithTheCodeTheSmsRetrieverDeliversOpensTheMainScreen() {
        for (row in store.where("devices", "id_dr", 102)) store.remove("devices", row)
        val enter = Start.launch()
        enter.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        enter.findViewById<EditText>(R.id.view_phone_number).setText("petrov")
        click(enter, R.id.send_code_button)

        started(enter, MainActivity::class.java)
        assertTrue(AppSettings.getBoolean("IS_REGISTERED", false))
        assertEquals(1, store.where("devices", "id_dr", 102).size)
    }

    @Test
    fun job2_aDriverWhoMustAcceptThePolicyConfirmsItWithTheSmsCodeAndEnters() {
        val driver = store.find("drivers", "phone", "79001234567").put("policy_accepted", false)
        store.add("devices", JSONObject().put("id_dr", 101).put("device", unnamed.DeviceIdProvider.udid))
        val enter = Start.launch()
        enter.findViewById<EditText>(R.id.view_phone_number).setText("79001234567")
        click(enter, R.id.send_code_button)

        waitFor("policy dialog") { ShadowDialog.getLatestDialog()?.isShowing == true && driver.has("policy_code") }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.ui_input_text).setText(driver.optString("policy_code"))
        dialog.findViewById<View>(R.id.ui_dialog_bt_positive).performClick()

        started(enter, MainActivity::class.java)
        assertTrue(driver.optBoolean("policy_accepted"))
    }

    @Test
    fun job3_supportIsCalledFromTheSignInScreenWithTheServersPhone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE)
        val enter = Start.launch()
        click(enter, R.id.first_picker_button)
        waitFor("support phones") {
            ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.recyclerView)?.findViewHolderForAdapterPosition(0) != null
        }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        dialog.findViewById<View>(R.id.ui_dialog_bt_positive).performClick()

        var call: Intent? = null
        waitFor("call") { call = shadowOf(enter).nextStartedActivity; call != null }
        assertEquals("tel:74950000000", call!!.data.toString())
    }

    @Test
    fun job3_theTesterPasswordOpensTheHiddenOwnerSettings() {
        AppSettings.putString("WORK_CITY", "msk")
        val enter = Start.launch()
        enter.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        enter.findViewById<EditText>(R.id.view_phone_number).setText("tf333SET")
        click(enter, R.id.send_code_button)

        waitFor("owner settings") { ShadowDialog.getLatestDialog()?.findViewById<EditText>(R.id.ed_work_city) != null }
        assertEquals("msk", ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.ed_work_city).text.toString())
    }

    /** Fills the form as a driver would: choices, texts the rules accept, dates and photos. */
    private fun fill(registration: Activity, fields: () -> List<FieldForm.FormField>) {
        val photo = File.createTempFile("photo", ".jpg").apply { writeBytes(ByteArray(600) { it.toByte() }) }
        for (field in fields()) if (field is FieldForm.NestedSelectField) field.setChosenValue(field.options!!.first().second)
        for (field in fields()) when (field) {
            is FieldForm.SelectField -> if (field !is FieldForm.NestedSelectField) field.setChosenValue(field.options?.first()?.second)
            is FieldForm.CheckableTextField -> {}
            is FieldForm.TextField -> field.inputText = when (field.fieldType) {
                FieldForm.FieldId.PASSPORT_SERIES -> "4510"
                FieldForm.FieldId.PASSPORT_NUMBER, FieldForm.FieldId.PASSPORT_CODE -> "123456"
                FieldForm.FieldId.AUTO_LICENSE_PLATE_NUMBER -> "А123ВС77"
                FieldForm.FieldId.FIRST_NAME -> "Сергей"
                FieldForm.FieldId.EMAIL -> "driver@example.com"
                else -> "Москва, Тверская, 1"
            }
            is FieldForm.DateField -> field.date = Calendar.getInstance().apply { add(Calendar.YEAR, if (field.fieldType == FieldForm.FieldId.DRIVER_LICENSE_VALID_TO_DATE) 5 else -30) }
            is FieldForm.PhotoField -> field.photoPath = photo.absolutePath
            else -> {}
        }
        shadowOf(Looper.getMainLooper()).idle()
        click(registration, R.id.submit_button)
    }

    @Test
    fun job4_aNewDriverRegistersAndTheServerDecryptsTheGostEncryptedApplication() {
        val phone = "79110000001"
        val enter = Start.launch()
        click(enter, R.id.secondary_button)
        val registration = next(enter, RegistrationDriverActivity::class.java)

        waitFor("countries") { registration.findViewById<View>(R.id.recycler_view) != null }
        clickItem(registration, R.id.recycler_view, 0)
        click(registration, R.id.confirm_button)
        waitFor("services") { registration.findViewById<View>(R.id.continue_button) != null }
        clickItem(registration, R.id.recycler_view, 0)
        click(registration, R.id.continue_button)

        waitFor("phone step") { registration.findViewById<View>(R.id.view_ed_phone) != null }
        registration.findViewById<EditText>(R.id.view_ed_phone).setText(phone)
        click(registration, R.id.view_btn_send)
        waitFor("code from the SMS") { registration.findViewById<EditText>(R.id.view_ed_code).text.length == 4 }
        click(registration, R.id.view_btn_submit)

        waitFor("form") { registration.findViewById<View>(R.id.submit_button) != null }
        fill(registration) { registration.fields }
        waitFor("status") { registration.findViewById<View>(R.id.registration_status).isShown }

        val form = store.find("applicants", "phone", phone).getJSONObject("form")
        assertEquals("Сергей", form.optString("3"))
        assertEquals("4510", form.optString("100"))
        assertEquals("photo, 600 bytes", form.optString("202"))
        assertEquals(registration.getString(R.string.registration_status_waiting),
            registration.findViewById<TextView>(R.id.registration_status_text).text.toString())
    }

    @Test
    fun job5_anApplicantRegistersTheVehicleFromTheStatusScreen() {
        val phone = "79110000002"
        val codeHash = unnamed.Codecs.KeyCodec.encode("1234")
        store.add("applicants", JSONObject().put("phone", phone).put("city", "1").put("id_auto", 7).put("ch", 1)
            .put("code", codeHash).put("form", JSONObject().put("3", "Сергей")))
        AppSettings.putString("REGISTRATION_PHONE", phone)
        AppSettings.putString("REGISTRATION_SMS_CODE", codeHash)
        AppSettings.putInt("REGISTRATION_CITY", 1)
        AppSettings.putString("REGISTRATION_CITY_TYPE", "TAXI")
        AppSettings.putString("REGISTRATION_COUNTRY_CODE", "RU")
        val enter = Start.launch()
        click(enter, R.id.secondary_button)
        val registration = next(enter, RegistrationDriverActivity::class.java)

        waitFor("status") { registration.findViewById<View>(R.id.registration_status_action).isShown }
        click(registration, R.id.registration_status_action)
        val vehicle = next(registration, RegistrationAutoActivity::class.java)
        waitFor("vehicle form") { vehicle.findViewById<View>(R.id.submit_button) != null }
        fill(vehicle) { vehicle.fields }
        waitFor("vehicle status") { vehicle.findViewById<View>(R.id.registration_status).isShown }

        val auto = store.find("applicants", "phone", phone).getJSONObject("auto")
        assertEquals("А123ВС77", auto.optString("14"))
        assertEquals("kia", auto.optString("16"))
        assertFalse(auto.optString("206").isEmpty())
    }

    @Test
    fun job7_signOutFromTheProfileMenuClearsTheDriversDataAndClosesTheApp() {
        for (row in store.where("devices", "id_dr", 101)) store.remove("devices", row)
        val enter = Start.launch()
        enter.findViewById<EditText>(R.id.view_phone_number).setText("79001234567")
        click(enter, R.id.send_code_button)
        val main = next(enter, MainActivity::class.java)
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.page_profile
        waitFor("sign-out item") { Start.texts(main.window.decorView).contains("Выход") }
        clickText(main.window.decorView, "Выход")

        fun signOutDialog() = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && Start.texts(it.window!!.decorView).contains("ВЫЙТИ") }
        waitFor("sign-out dialog") { signOutDialog() != null }
        // "Не запоминать данные для входа": the login goes too.
        signOutDialog()!!.findViewById<android.widget.CheckBox>(R.id.ui_confirm_checkbox).isChecked = true
        signOutDialog()!!.findViewById<View>(R.id.ui_dialog_bt_negative).performClick()
        waitFor("signed out") { !AppSettings.getBoolean("IS_REGISTERED", false) }
        assertEquals("", AccountManager.getDriverId())
        val app = RuntimeEnvironment.getApplication()
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "ru.seltetia.android.pult.action.CLOSE_ALL_WINDOWS" })
    }

    /** Clicks the innermost clickable view that shows the text. */
    private fun clickText(root: View, text: String) {
        fun find(v: View): View? = when {
            v is android.view.ViewGroup && v.isShown -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
                ?: v.takeIf { it.isClickable && Start.texts(it).contains(text) }
            else -> v.takeIf { it.isClickable && it.isShown && Start.texts(it).contains(text) }
        }
        find(root)!!.performClick()
    }
}

