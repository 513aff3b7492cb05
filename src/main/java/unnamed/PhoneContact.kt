package unnamed

/** A phone of a department; the primary one is called first. */
class PhoneContact(number: String, label: String, val isPrimary: Boolean) {
    @get:JvmName("numberValue")
    val number: String = number
    @get:JvmName("labelValue")
    val label: String = label

    fun number(): String = number
    fun getLabel(): String = label
}
