/*
 * Types into a PhoneMaskTextInputEditText one character at a time, so the PhoneMaskTextWatcher
 * under test, set to the RUSSIA template, reacts as it would to keystrokes. The tests cover digits
 * filling the mask behind +7, input past the last slot, deleting a separator, and a disabled mask.
 */
package unnamed

import android.view.ContextThemeWrapper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.ui.view.edittext.PhoneMaskTextInputEditText

@RunWith(RobolectricTestRunner::class)
class PhoneMaskTextWatcherTest {

    // The field stands in a screen of the app's theme (a Material one), as in the sign-in layout.
    private val field = PhoneMaskTextInputEditText(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
    private val mask = PhoneMaskTextWatcher(field).apply { setTemplate(PhoneTemplateManager.RUSSIA) }

    /**
     * One append per character, so the watcher runs once per key.
     */
    private fun type(keys: String) = keys.forEach { field.text!!.append(it.toString()) }

    @Test
    fun digitsFillTheCountryMaskBehindTheCode() {
        type("9001234567")
        assertEquals("+7(900) 123-45-67", field.text.toString())
        assertEquals("79001234567", mask.unmaskedText())
        // The extra digit has no slot; phone keeps the number typed before it.
        type("8")
        assertEquals("79001234567", mask.phone)
    }

    @Test
    fun deletingASeparatorRemovesTheDigitBeforeIt() {
        type("90012")
        assertEquals("+7(900) 12", field.text.toString())
        // Removes the ")" at index 6 of "+7(900) 12". The watcher also drops the 0 before it and
        // shifts the rest left, giving digits 9012, that is "+7(901) 2".
        field.text!!.delete(6, 7)
        assertEquals("+7(901) 2", field.text.toString())
    }

    @Test
    fun disabledMaskLeavesTextAsTyped() {
        mask.isEnabled = false
        mask.reset()
        type("driver7")
        assertEquals("driver7", field.text.toString())
    }
}
