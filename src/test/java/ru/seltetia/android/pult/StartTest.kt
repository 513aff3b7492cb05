/*
 * Launches the app through Start.launch on a 360x640 dp xhdpi screen. It checks that the launcher
 * is EnterActivity under the PultApp application, that its tab row opens on the first tab and that
 * the phone number field is visible. The collected texts and the value Start.screenshot returns
 * are printed for inspection.
 */
package ru.seltetia.android.pult

import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ru.seltetia.android.pult.application.PultApp
import ru.seltetia.android.pult.ui.activity.EnterActivity

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartTest {
    @Test
    fun theAppStartsAndTheLauncherShowsTheSignInFormWithItsPhoneFieldAndTabs() {
        val activity = Start.launch()
        val shown = Start.texts(activity.window.decorView)
        println("The start shows: $shown")
        println("Screenshot: ${Start.screenshot(activity, "start")}")

        assertTrue(activity.application is PultApp)
        assertTrue(activity is EnterActivity)
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        // Position 0 is the first of the two tabs checked on the next line, so the form opens on
        // the phone tab.
        assertEquals(0, tabs.selectedTabPosition)
        assertEquals(listOf("Телефон", "Позывной"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // The label is searched in the texts collected from the whole decor view. The next line
        // checks separately that the field itself is shown.
        assertTrue(shown.contains("Номер телефона"))
        assertTrue(activity.findViewById<android.view.View>(R.id.view_phone_number).isShown)
    }
}
