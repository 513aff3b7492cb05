/*
 * Types characters into DigitInputEditText one at a time by appending to its text. It checks what
 * the field keeps and what get_price returns.
 */
package tgf.ui.view

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DigitInputEditTextTest {

    /**
     * Each key is appended on its own, one text edit per character.
     */
    private fun type(view: DigitInputEditText, keys: String) = keys.forEach { view.text!!.append(it.toString()) }

    @Test
    fun decimalsStopAtPrecisionAndOneSeparator() {
        val view = DigitInputEditText(RuntimeEnvironment.getApplication())
        // With precision 2, typing "12.3,45" keeps "12.34": the comma after the dot is dropped and
        // the 5 exceeds the two decimals. get_price then gives 1234, the amount times 100.
        view.set_precision(2)
        type(view, "12.3,45")
        assertEquals("12.34", view.text.toString())
        assertEquals(1234, view.get_price())
    }

    @Test
    fun wholeNumbersDropSeparatorsAndKeepMaxLength() {
        val view = DigitInputEditText(RuntimeEnvironment.getApplication())
        // With no precision set, separators are dropped and digits stop at seven, so "1.23456789"
        // keeps 1234567.
        type(view, "1.23456789")
        assertEquals("1234567", view.text.toString())
        assertEquals(1234567, view.get_price())
    }
}
