/*
 * Decides, per request type, whether a response may be cached, under which key, for how long and
 * with which version. It also checks whether a received response is fit to store. getRule returns
 * null for unlisted types, and hasRule turns that into a boolean. checkResponse accepts any
 * unlisted type, so rules and checks are looked up separately by type.
 */
package unnamed

import java.util.concurrent.TimeUnit

import org.json.JSONObject

object ApiCacheRules {

    fun hasRule(type: RequestType) = getRule(type) != null

    /**
     * The key is the type name plus a suffix. DRIVER_INFO adds the driver id, and most others add
     * additional, with null becoming empty. Settings and waiting tariffs use the bare name, so
     * entries for different drivers or arguments stay apart.
     */
    fun getRule(type: RequestType, additional: String? = null) = when (type) {
        RequestType.DRIVER_INFO -> CacheInfo(
            type,
            (type.name + AccountManager.getDriverId()),
            1,
            TimeUnit.DAYS
        )
        // The only rule here with a version other than the default 1.
        RequestType.GET_PULT_SETTINGS -> CacheInfo(
            type,
            type.name,
            7,
            TimeUnit.DAYS,
            4
        )
        RequestType.GET_PULT_PAY_WAITING_TARIFFS -> CacheInfo(
            type,
            type.name,
            3,
            TimeUnit.HOURS
        )
        RequestType.GET_FUEL_CARD_BALANCE -> CacheInfo(
            type,
            (type.name + (additional ?: "")),
            30,
            TimeUnit.SECONDS
        )
        RequestType.GET_DRIVER_BALANCE -> CacheInfo(
            type,
            (type.name + (additional ?: "")),
            5,
            TimeUnit.SECONDS
        )
        RequestType.PULT_GET_PHONES_DEPARTMENTS -> CacheInfo(
            type,
            (type.name + (additional ?: "")),
            1,
            TimeUnit.DAYS
        )
        RequestType.GET_DRIVER_AP_RATING_HISTORY -> CacheInfo(
            type,
            (type.name + (additional ?: "")),
            10,
            TimeUnit.MINUTES
        )
        RequestType.GET_WORK_EXPERIENCE_SETT -> CacheInfo(
            type,
            (type.name + (additional ?: "")),
            1,
            TimeUnit.DAYS
        )
        RequestType.RATE_FRANCH_GET_QUESTIONS -> CacheInfo(
            type,
            (type.name + (additional ?: "")),
            1,
            TimeUnit.DAYS
        )
        else -> null
    }

    fun isResponseValid(cacheInfo: CacheInfo, response: JSONObject) =
        checkResponse(cacheInfo.requestType, response)

    /**
     * optInt gives 0 for a missing sts, so a response without it fails every status check.
     */
    fun checkResponse(type: RequestType, response: JSONObject) = when (type) {
        RequestType.DRIVER_INFO -> response.optInt("sts") == 91
        RequestType.GET_PULT_SETTINGS -> response.has("radios") && response.has("options")
        RequestType.GET_PULT_PAY_WAITING_TARIFFS -> response.has("array")
        RequestType.GET_FUEL_CARD_BALANCE -> response.optInt("sts") == 106 && response.has("balance")
        RequestType.GET_DRIVER_BALANCE -> response.optInt("sts") == 169 && response.has("balance")
        // getJSONArray throws when ph_dep exists but is not an array. The questions case uses
        // optJSONArray, so a non-array there simply yields false.
        RequestType.PULT_GET_PHONES_DEPARTMENTS ->
            response.has("ph_dep") && (response.getJSONArray("ph_dep").length() > 0)
        RequestType.GET_WORK_EXPERIENCE_SETT ->
            response.has("exp_sett") && (response.getJSONArray("exp_sett").length() > 0)
        RequestType.RATE_FRANCH_GET_QUESTIONS ->
            response.has("a") && ((response.optJSONArray("a")?.length() ?: 0) > 0)
        else -> true
    }

    /**
     * The lifetime is clamped to 0..100 in its own unit before reaching CacheDetails. Example: 150
     * days becomes 100 days, and -5 becomes 0.
     */
    class CacheInfo(
            val requestType: RequestType,
            name: String,
            ttl: Long = 15L,
            ttlUnit: TimeUnit = TimeUnit.DAYS,
            version: Int = 1
    ) : CacheDetails(name, Math.max(0, Math.min(ttl, 100)), ttlUnit, version)
}
