/*
 * Starts a bare BaseActivity subclass under Robolectric with PultSettings.appVMin set either one
 * above or equal to the build's VERSION_CODE. It then checks the activity that the start launched:
 * one above gives DialogWrapper with EXTRA_TYPE TYPE_CURRENT_APP_VERSION_IS_OLD, while equal
 * launches no DialogWrapper.
 */
package unnamed

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.seltetia.android.pult.ui.dialog.DialogWrapper

@RunWith(RobolectricTestRunner::class)
class SessionGuardTest {

    /** A screen of the app: every start of one runs the session check. */
    class Screen : BaseActivity()

    @Test
    fun buildOlderThanServerMinimumGetsTheVersionDialogOnStart() {
        PultSettings.appVMin.value = BuildConstants.VERSION_CODE + 1
        val screen = Robolectric.buildActivity(Screen::class.java).setup().get()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(DialogWrapper::class.java.name, next.component?.className)
        assertEquals("TYPE_CURRENT_APP_VERSION_IS_OLD", next.getStringExtra("EXTRA_TYPE"))
    }

    @Test
    fun currentBuildStartsWithoutDialog() {
        PultSettings.appVMin.value = BuildConstants.VERSION_CODE
        val screen = Robolectric.buildActivity(Screen::class.java).setup().get()
        // Another activity may still be started; only a DialogWrapper would fail this check.
        assertNull(shadowOf(screen).nextStartedActivity?.takeIf { it.component?.className == DialogWrapper::class.java.name })
    }
}
