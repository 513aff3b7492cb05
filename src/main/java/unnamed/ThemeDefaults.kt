/*
 * Reads three holders' themes once, while mainDispatcher re-reads kx1.c on every access.
 */
package unnamed

object ThemeDefaults {

    val themeDefault = DefaultThemeHolder.theme
    val themeDark = DarkThemeHolder.theme
    val themeAccent = AccentThemeHolder.theme
    val mainDispatcher get() = kx1.c
}
