/*
 * Holds fixed sample locations: a list with a single point and a list of 21 label and GeoPoint
 * pairs. Both are mutable ArrayLists, and addresses is also a var. Any caller can add, remove or
 * replace entries, and every other reader of this object sees the change.
 */
package unnamed

object PresetLocations {
    val points = arrayListOf(
        GeoPoint(59.866674, 30.425566)
    )

    /**
     * In each pair, the first value is the display label and the second is its point. Callers
     * iterate the entries in the order given here.
     */
    var addresses: ArrayList<Pair<String, GeoPoint>> = arrayListOf(
        "пр. Богатырский" to GeoPoint(60.001500, 30.257199),
        "пр. Витебский 9 к2" to GeoPoint(59.875077, 30.351154),
        "Выборгская набережная, 57А" to GeoPoint(59.978449, 30.326666),
        "Дальневосточный проспект, 20" to GeoPoint(59.906612, 30.451927),
        "улица Демьяна Бедного, 15" to GeoPoint(60.042707, 30.387392),
        "Дони Р-23" to GeoPoint(59.672286, 30.235274),
        "пр. Ириновский, 16" to GeoPoint(59.956075, 30.466030),
        "ул. Коллонтай, 8" to GeoPoint(59.915928, 30.451792),
        "пр. Коломяжский, 19" to GeoPoint(60.007173, 30.297569),
        "Малый проспект Васильевского острова, 79" to GeoPoint(59.938590, 30.231498),
        "пр. Народного Ополчения, 201А" to GeoPoint(59.824466, 30.189242),
        "Октябрьская набережная, 38к3" to GeoPoint(59.902091, 30.440186),
        "ул. Руставели, 54А" to GeoPoint(60.031566, 30.431742),
        "ул. Салова, 82" to GeoPoint(59.879651, 30.358691),
        "ул. Софийская, 77" to GeoPoint(59.850590, 30.426046),
        "пр. Стачек, 115" to GeoPoint(59.848769, 30.226225),
        "ул. Студенческая, 15" to GeoPoint(59.993689, 30.327340),
        "пр. Энгельса, 179" to GeoPoint(60.086721, 30.363784),
        "Московское шоссе, 120" to GeoPoint(59.773393, 30.448837),
        "Химический переулок, 1к1" to GeoPoint(59.890965, 30.280780),
        "пр. Шафировский, 20" to GeoPoint(59.988914, 30.466498)
    )
}
