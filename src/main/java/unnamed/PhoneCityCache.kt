/*
 * Fetches city-name/phone pairs for an option id and caches each successful result in memory for
 * the life of the object. `load` uses option 2, while other ids such as `altOptionId` go through
 * `fetch`. Failed requests are not cached, so a later call sends the request again. Results are
 * sorted by city name.
 */
package unnamed

import org.json.JSONObject

object PhoneCityCache {

    private const val defaultOptionId = 2
    const val altOptionId = 4

    private val cache = HashMap<Int, List<Pair<String, String>>>()

    /**
     * Entries of `ALLOWED_WCITY` containing "taxi" in any case, joined with commas and computed
     * once when the object is first used.
     */
    private val taxiCities = Constants.ALLOWED_WCITY.filter { it.contains("taxi", ignoreCase = true) }.joinToString(",")

    fun load(onResponse: (List<Pair<String, String>>) -> Unit, onError: () -> Unit) {
        fetch(defaultOptionId, onResponse, onError)
    }

    fun fetch(optionId: Int, onResponse: (List<Pair<String, String>>) -> Unit, onError: () -> Unit) {
        // On a cache hit the callback runs immediately, before `fetch` returns, and no request is
        // sent.
        cache[optionId]?.let { onResponse(it); return }
        RequestSender.send(
            PultRequests.orderApi.textForwarder.getCrossCityPhonesDepartment(taxiCities, optionId),
            { resp: JSONObject ->
                val cities = HashMap<String, Int>()
                val phones = HashMap<Int, String>()
                resp.optJSONArray("c_names")?.let {
                    for (i in 0 until it.length()) {
                        val obj = it.getJSONObject(i)
                        val name = obj.optString("name")
                        val id = obj.optInt("id")
                        // When a city name repeats, the first id seen is kept.
                        if (name.isNotEmpty() && !cities.containsKey(name)) {
                            cities[name] = id
                        }
                    }
                }
                resp.optJSONArray("ph_dep")?.let {
                    for (i in 0 until it.length()) {
                        val obj = it.getJSONObject(i)
                        val phone = obj.optString("phone")
                        if (phone.isEmpty()) continue
                        // Parts of the comma list that are not integers are skipped. A later phone
                        // entry overwrites an earlier one for the same city id.
                        obj.optString("cities").split(",")
                            .mapNotNull { it.toIntOrNull() }
                            .forEach { cityId -> phones[cityId] = phone }
                    }
                }

                val list = ArrayList<Pair<String, String>>()
                for ((name, cityId) in cities) {
                    val phone = phones[cityId]
                    // Cities with no phone are dropped from the result.
                    if (!phone.isNullOrEmpty()) {
                        list.add(name to phone)
                    }
                }
                list.sortBy { it.first }

                // Only this success path stores a list. The error callback receives nothing from
                // the failure.
                cache[optionId] = list
                onResponse(list)
            },
            { _, _ -> onError() }
        )
    }

}
