/*
 * Opens DialogWrapper directly with an EXTRA_TYPE extra. A known type shows its dialog with that
 * type's message, and dismissing the dialog finishes the screen. An unknown or null type finishes
 * the screen at once.
 */
package ru.seltetia.android.pult.ui.dialog

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.seltetia.android.pult.R

@RunWith(RobolectricTestRunner::class)
class DialogWrapperTest {

    /**
     * setup() takes the activity through create, start and resume, so any dialog it shows is
     * already up when open returns.
     */
    private fun open(type: String?) = Robolectric.buildActivity(
        DialogWrapper::class.java,
        Intent(RuntimeEnvironment.getApplication(), DialogWrapper::class.java).putExtra("EXTRA_TYPE", type)
    ).setup().get()

    @Test
    fun typeChoosesTheDialogAndDismissClosesTheScreen() {
        val screen = open("TYPE_PULT_DISABLED")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(screen.getString(R.string.pult_disabled_message), dialog.findViewById<TextView>(R.id.ui_text_message).text.toString())
        dialog.dismiss()
        // Android hands the dismiss to its listener through the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun unknownOrMissingTypeShowsNothing() {
        // Both calls only check isFinishing: for these types the screen ends during setup itself.
        assertTrue(open("TYPE_NO_SUCH_DIALOG").isFinishing)
        assertTrue(open(null).isFinishing)
    }
}
