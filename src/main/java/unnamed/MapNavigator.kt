package unnamed

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import ru.seltetia.android.pult.R

/**
 * Opens routes and places in the navigator app the driver chose in the settings ("route
 * builder"). An app that is not installed falls back to any app that shows a geo: point.
 */
object MapNavigator {

    /** A navigator app; [isEnabled] tells whether it takes intermediate points. */
    enum class MapTheme(val nameRes: Int, private val packageName: String?, private val waypoints: Boolean) {
        SYSTEM(R.string.route_builder_system, null, false),
        YANDEX_NAVIGATOR(R.string.route_builder_yandex_navigator, "ru.yandex.yandexnavi", true),
        YANDEX_MAPS(R.string.route_builder_yandex_maps, "ru.yandex.yandexmaps", true),
        GOOGLE_MAPS(R.string.route_builder_google_maps, "com.google.android.apps.maps", true);

        fun isEnabled(): Boolean = waypoints

        fun routeUri(destination: GeoPoint, waypoints: List<GeoPoint>): Uri = Uri.parse(when (this) {
            YANDEX_NAVIGATOR -> "yandexnavi://build_route_on_map?lat_to=${destination.latitude}&lon_to=${destination.longitude}" +
                waypoints.withIndex().joinToString("") { (i, p) -> "&lat_via_$i=${p.latitude}&lon_via_$i=${p.longitude}" }
            YANDEX_MAPS -> "yandexmaps://maps.yandex.ru/?rtt=auto&rtext=~" +
                (waypoints + destination).joinToString("~") { "${it.latitude},${it.longitude}" }
            GOOGLE_MAPS -> "https://www.google.com/maps/dir/?api=1&travelmode=driving&destination=${destination.latitude},${destination.longitude}" +
                (if (waypoints.isEmpty()) "" else "&waypoints=" + waypoints.joinToString("|") { "${it.latitude},${it.longitude}" })
            SYSTEM -> geoUri(destination).toString()
        })

        /** Opens [uri] in this app, or [fallback] in any app when this one is missing. */
        fun open(context: Context, uri: Uri, fallback: Uri) {
            val intent = Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            packageName?.let { intent.setPackage(it) }
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                if (packageName != null) SYSTEM.open(context, fallback, fallback)
            }
        }
    }

    private const val KEY = "SETTINGS_ROUTE_BUILDER"

    fun getOptions(): List<MapTheme> = MapTheme.values().toList()

    /** The chosen navigator, or null before the driver chose one. */
    fun getCurrent(): MapTheme? = AppSettings.getString(KEY, null)?.let { name -> MapTheme.values().firstOrNull { it.name == name } }

    fun setCurrent(context: Context, theme: MapTheme?) = AppSettings.putString(KEY, theme?.name)

    fun get(): MapTheme = getCurrent() ?: MapTheme.SYSTEM

    private fun geoUri(point: GeoPoint): Uri = Uri.parse("geo:${point.latitude},${point.longitude}?q=${point.latitude},${point.longitude}")

    fun buildRoute(context: Context, destination: GeoPoint, waypoints: List<GeoPoint>) =
        get().open(context, get().routeUri(destination, if (get().isEnabled()) waypoints else emptyList()), geoUri(destination))

    fun buildRoute(context: Context, lat: Double, lng: Double) = buildRoute(context, GeoPoint(lat, lng), emptyList())

    fun openRoute(context: Context, lat: Double, lng: Double) = buildRoute(context, lat, lng)

    fun navigateTo(context: Context, location: GeoPoint) = buildRoute(context, location, emptyList())

    /** Shows a place found by its name (a partner gas station). */
    fun showStation(context: Context, name: String) = Uri.parse("geo:0,0?q=" + Uri.encode(name)).let { get().open(context, it, it) }
}
