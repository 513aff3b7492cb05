package unnamed

/**
 * The state of a driver's registration application: its channel ("ch"), the documents already
 * loaded, those to reload with their names, and the choices offered per field ("sel_data").
 */
class RegistrationStatusModel(val channel: Int) {
    @set:JvmName("assignStatus")
    var status: String = ""
    @set:JvmName("assignMessage")
    var message: String = ""
    val registeredChannels: MutableList<Int> = ArrayList()
    val channelNames: MutableMap<Int, String> = HashMap()
    val channelPairs: MutableMap<Int, List<Pair<String, String>>> = HashMap()

    fun setStatus(value: String) {
        status = value
    }

    fun setMessage(value: String) {
        message = value
    }

    fun getLoaded() = registeredChannels
    fun getReloadNames() = channelNames
    fun getSelectData() = channelPairs
}
