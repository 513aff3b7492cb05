package unnamed

import android.content.Context

/** Address of the driver's photo of the given size, by the photo code the server gave (DRIVER_IMG_CODE). */
fun PultRequests.ImageApi.getDriverImageUrl(context: Context, size: PultRequests.ImageApi.ImageSize): String =
    RequestType.DRIVER_IMAGE.path + "?s=" + size.code + "&code=" + AppSettings.SettingsAccess.getString("DRIVER_IMG_CODE", "")

fun Requests.ButtonBuilder.build(status: GeozoneMode.GeozoneStatus, points: String? = null) =
    PultRequests.request(RequestType.SET_GEOZONE_BUTTON, "mode" to status.mode, "pts" to points)

fun Requests.ButtonBuilder.buildWithGeozone(status: GeozoneMode.GeozoneStatus, json: String) = build(status, json)
