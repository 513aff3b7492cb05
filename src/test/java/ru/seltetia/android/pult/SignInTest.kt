package ru.seltetia.android.pult

import android.app.Activity
import android.view.View
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.AccountManager
import unnamed.AppSettings

/** Job 1: sign in by phone and the SMS activation code, from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val phone = "79001234567"
    private val store get() = Start.server.store

    @Before
    fun aNewDevice() {
        // The server knows this phone on no device yet, so it asks for the code.
        for (row in store.where("devices", "id_dr", 101)) store.remove("devices", row)
    }

    /** Sends the phone from the start screen; gives the code the server "sent" by SMS (its log). */
    private fun sendPhone(activity: Activity): String {
        val sent = store.where("sms", "phone", phone).size
        activity.findViewById<EditText>(R.id.view_phone_number).setText(phone)
        activity.findViewById<View>(R.id.send_code_button).performClick()
        Start.waitFor("SMS") { store.where("sms", "phone", phone).size > sent }
        return store.where("sms", "phone", phone).last().optString("text").filter { it.isDigit() }
    }

    private fun typeCode(code: String) {
        Start.waitFor("code dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.ui_input_text).setText(code)
        dialog.findViewById<View>(R.id.ui_dialog_bt_positive).performClick()
    }

    @Test
    fun signInByPhoneAndSmsCodeEndsWithTheDriversSettingsSaved() {
        Start.signIn(phone)

        val driver = store.find("drivers", "phone", phone)
        assertEquals(driver.optString("id_dr"), AccountManager.getDriverId())
        assertEquals(driver.optString("city"), AccountManager.getDriverCity())
        assertEquals("TAXI", AccountManager.appType.name)
        assertEquals(phone, AccountManager.getPassword())
    }

    @Test
    fun aWrongActivationCodeIsRefused() {
        val activity = Start.launch()
        val code = sendPhone(activity)
        // The SMS doesn't reach the phone, else the SMS retriever types the right code after the wrong one.
        for (row in store.where("sms", "phone", phone)) store.remove("sms", row)
        typeCode(if (code == "0000") "1111" else "0000")

        Start.waitFor("refusal") { ShadowToast.getTextOfLatestToast()?.startsWith("Неверный код активации") == true }
        assertFalse(AppSettings.getBoolean("IS_REGISTERED", false))
        assertTrue(store.where("devices", "id_dr", 101).isEmpty())
    }
}
