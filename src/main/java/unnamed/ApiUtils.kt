package unnamed

/**
 * Addresses of the server's media that the app loads by URL.
 */
object ApiUtils {
    /** The marker picture of a car class (-1: the image group's default picture) at the given size. */
    fun getCarClassImage(typeAutoId: Int, imageGroupId: Int, size: String): String =
        ApiConfig.urlFor("car_class_image") + "?id=$typeAutoId&g=$imageGroupId&s=$size"
}
