package unnamed

import org.json.JSONObject

/** Which replies are cached and whether a cached reply may be used ([ApiCacheRules]). */
object UrlBuilder {
    fun cacheInfoFor(type: RequestType): ApiCacheRules.CacheInfo? = ApiCacheRules.getRule(type)
    fun getCacheInfo(type: RequestType): ApiCacheRules.CacheInfo? = ApiCacheRules.getRule(type)
    fun shouldCache(type: RequestType): Boolean = ApiCacheRules.hasRule(type)

    fun isCacheValid(info: ApiCacheRules.CacheInfo?, data: JSONObject): Boolean =
        info != null && ApiCacheRules.isResponseValid(info, data)

    fun isDataValid(info: ApiCacheRules.CacheInfo?, data: JSONObject): Boolean = isCacheValid(info, data)
}
