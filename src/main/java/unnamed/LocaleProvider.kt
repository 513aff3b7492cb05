package unnamed

import java.util.Locale

/** The locale dates are formatted in: the app's language setting (LocaleManager). */
object LocaleProvider {
    fun localeFor(): Locale = LocaleManager.getLocaleFromPrefs()
}
