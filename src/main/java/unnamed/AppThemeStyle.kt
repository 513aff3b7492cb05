package unnamed

/**
 * The map's look. DEFAULT keeps each provider's own style; DARK gives Google maps a night style.
 */
enum class AppThemeStyle(private val googleStyle: String?) {
    DEFAULT(null),
    DARK("""[{"elementType":"geometry","stylers":[{"color":"#242f3e"}]},{"elementType":"labels.text.fill","stylers":[{"color":"#d0d0d0"}]},{"featureType":"water","elementType":"geometry","stylers":[{"color":"#17263c"}]}]""");

    fun styleFor(provider: MapProvider): String? = if (provider == MapProvider.GOOGLE_MAPS) googleStyle else null

    companion object {
        fun fromString(value: String): AppThemeStyle? = values().firstOrNull { it.name.equals(value, ignoreCase = true) }
    }
}
