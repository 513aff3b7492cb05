/*
 * Keeps the district tariffs and zone rules for one city in memory and answers tariff lookups for
 * orders against them. loadTariffs sends the district and zone versions it holds. applyResponse
 * parses the "b2t" object from the response and rebuilds only the collection whose version
 * changed, under that collection's own lock. It then clears the last per-order result and notifies
 * the listener. findZones and findTariff first check cachedResult, which holds the district tariff
 * and the matching zone rules for the most recent order hash; otherwise they search the
 * collections and store a new entry. isCacheValid and refreshIfStale use the loaded city, a
 * five-minute TTL and a five-second gap between requests to decide when to reload.
 */
package unnamed

import java.util.Collections
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject

class TaximeterTariffHelper(val listener: TariffListener) {
    private val logTag = "TaximeterHelper tariffs"
    private val cacheTtlMillis = TimeUnit.MINUTES.toMillis(5)

    /**
     * These versions go out with every request and are compared with the response's "v" object; a
     * difference triggers rebuilding that collection.
     */
    private var districtVersion = 0
    private var zoneVersion = 0
    private val lastLoadedAt = AtomicLong(-1) // timestamp
    private val lastRequestedAt = AtomicLong(-1) // timestamp
    private val loading = AtomicBoolean(false)
    /**
     * cachedCity is set only after a response has been applied, while requestedCity is set when a
     * request starts and is part of the disk cache key.
     */
    private val cachedCity = AtomicInteger(-1)
    private val requestedCity = AtomicInteger(-1)

    // районные тарифы и зоны текущего города
    private var districtCache: MutableCollection<DistrictTariff> = Collections.synchronizedCollection(mutableListOf())
    private var zoneCache: MutableCollection<TariffRule> = Collections.synchronizedCollection(mutableListOf())

    /**
     * The result for one order, keyed by OrderParams.hashCode(): zones holds every rule matching
     * the order whatever the location, so the choice that depends on location is made again on
     * each findTariff call.
     */
    class TariffCacheEntry(
        val orderHash: Int,
        val base: DistrictTariff,
        val zones: List<TariffRule>
    )

    /**
     * Access is guarded by synchronizing on this reference; null means nothing is cached, and any
     * version change resets it to null.
     */
    private var cachedResult: AtomicReference<TariffCacheEntry?> = AtomicReference(null)

    /**
     * The getter builds a new key on each access from requestedCity, so saved and restored
     * responses are kept per city, with a two-day lifetime.
     */
    private val cacheRequestConfig get() = ApiCacheRules.CacheInfo(
        RequestType.TAXIMETER_GET_B2_TARIFFS,
        "TAXIMETER_GET_B2_TARIFFS_${requestedCity.get()}",
        2,
        TimeUnit.DAYS
    )

    interface TariffListener {
        fun onLoadStart()
        fun onLoadError()
        fun onTariffsLoaded(hasChanges: Boolean)
    }

    /**
     * Input is "|"-separated "lat,lon" pairs, and any piece that does not split into exactly two
     * parts is skipped; a parsed value of 55123456 becomes 55.123456.
     */
    private fun parsePoints(str: String): List<GeoPoint> {
        val list = mutableListOf<GeoPoint>()
        val rawPoints = str.split("|")
        val v1000000 = 1000000.0
        rawPoints.forEach { rawRawPoint ->
            val rawPoint = rawRawPoint.split(",")
            if (rawPoint.size == 2) {
                // сразу переводим в координаты
                val lat = RouteGeometry.parseCoordinate(rawPoint[0])
                val lon = RouteGeometry.parseCoordinate(rawPoint[1])
                list.add(GeoPoint(lat / v1000000, lon / v1000000))
            }
        }
        return list
    }

    /**
     * для заказа ищет вохможные зоны
     */
    fun findZones(order: OrderParams): List<TariffRule> {
        // Any two orders with equal hash codes share one cached result.
        val orderHash = order.hashCode()
        val finalZones = mutableListOf<TariffRule>()

        var foundCache = false
        synchronized(cachedResult) {
            val cache = cachedResult.get()
            if (cache != null && cache.orderHash == orderHash) {
                foundCache = true
                finalZones.addAll(cache.zones)
            }
        }

        // On a miss, zones are rules with the district tariff's idDb that match the order; with no
        // district tariff the result is empty and the cache is left as it is.
        if (!foundCache) {
            val baseTariff = findDistrictTariff(order)
            if (baseTariff != null) {
                val zones = findZonesFor(baseTariff.idDb, order)
                finalZones.addAll(zones)
                // запоминаем последний набор
                synchronized(cachedResult) {
                    cachedResult.set(TariffCacheEntry(orderHash, baseTariff, zones))
                }
            }
        }

        return finalZones
    }

    /**
     * ищет подходящий тариф:
     * - сначала в зоне по координатам
     * - затем районный
     */
    fun findTariff(order: OrderParams, loc: GeoPoint): DistrictTariff? {
        // Among cached rules, the one with the highest weight is chosen if its zone is empty,
        // meaning it applies anywhere, or contains loc. With weights 1 and 3 both containing loc,
        // the weight-3 rule wins; on equal weights the first stays, since the comparison is
        // strict. A hash mismatch clears the entry.
        val orderHash = order.hashCode()
        var finalZone: TariffRule? = null
        var finalTariff: DistrictTariff? = null

        synchronized(cachedResult) {
            val cachedData = cachedResult.get()
            if (cachedData != null) {
                if (cachedData.orderHash == orderHash) {
                    finalTariff = cachedData.base

                    var maxWeight = -1
                    cachedData.zones.forEach { zoneRule ->
                        if (zoneRule.zone.isEmpty() || RouteGeometry.isInZone(zoneRule.zone, loc)) {
                            if (zoneRule.weight > maxWeight) {
                                maxWeight = zoneRule.weight
                                finalZone = zoneRule
                            }
                        }
                    }
                } else cachedResult.set(null)
            }
        }

        // A matching zone rule takes priority over the district tariff and is returned through the
        // DistrictTariff return type.
        if (finalZone != null)
            return finalZone
        if (finalTariff != null)
            return finalTariff

        // если не нашли, ищем вручную
        val validZones = mutableListOf<TariffRule>()
        var maxWeight = -1
        val baseTariff = findDistrictTariff(order)
        if (baseTariff != null) {
            synchronized(zoneCache) {
                zoneCache.forEach {
                    if (it.idDb == baseTariff.idDb && it.matches(order)) {
                        validZones.add(it)

                        if (it.zone.isEmpty() || RouteGeometry.isInZone(it.zone, loc)) {
                            if (maxWeight < it.weight) {
                                maxWeight = it.weight
                                finalZone = it
                            }
                        }
                    }
                }
            }
        }
        // запоминаем найденный набор для заказа
        if (baseTariff != null) {
            logDebug(logTag, "order: $order")
            val zones = validZones.joinToString(", ") { z -> "[${z.weight},${z.comeFrom},${z.minFinalPrice},${z.supply},${z.priceKm},${z.waitingTariff?.minutePrice ?: -1.0}]" }
            logDebug(logTag, "maybe b=[${baseTariff.taId},${baseTariff.idDb},${baseTariff.comeFrom},${baseTariff.minFinalPrice},${baseTariff.supply},${baseTariff.priceKm},${baseTariff.waitingTariff?.minutePrice ?: -1.0}] z=$zones")
            synchronized(cachedResult) {
                cachedResult.set(TariffCacheEntry(orderHash, baseTariff, validZones))
            }
        }

        // Null only when no district tariff matches the order's typeAutoId.
        return finalZone ?: baseTariff
    }

    /**
     * проверяем кэш
     */
    fun isCacheValid(city: Int): Boolean {
        var cachedCity = this.cachedCity.get() == city
        if (cachedCity)
            synchronized(districtCache) {
                cachedCity = cachedCity && districtCache.isNotEmpty()
            }
        return cachedCity && Math.abs(System.currentTimeMillis() - lastLoadedAt.get()) <= cacheTtlMillis
    }

    /**
     * загрузка тарифов
     */
    fun loadTariffs(c: Int) {
        // A call while loading returns without notifying the listener.
        if (loading.get()) return
        loading.set(true)
        listener.onLoadStart()
        lastRequestedAt.set(System.currentTimeMillis())
        requestedCity.set(c)

        logDebug(logTag, "start_loading")
        // On error, a saved response is applied the same way, so if its versions equal the held
        // ones nothing is rebuilt, but the city is still marked loaded and the TTL restarts.
        RequestSender.send(PultRequests.TaximeterApi.TariffRoutes.getB2Tariffs(c, districtVersion, zoneVersion), onResponse = { response: JSONObject ->
            loading.set(false)
            applyResponse(c, response)
        }, onError = { _, _ ->
            logDebug(logTag, "on error")
            loading.set(false)
            // пробуем загрузить из кэша
            val response = loadCachedResponse()
            if (response != null) applyResponse(c, response)
            else listener.onLoadError()
        }, countAttempt = 3, timeoutSec = 1000)
    }

    private fun applyResponse(city: Int, response: JSONObject) {
        // Without "b2t" nothing is applied and no listener callback follows, though the loading
        // flag was already cleared.
        val b2t = response.optJSONObject("b2t") ?: return

        val oldV = b2t.optJSONObject("v")
        // A missing "v" object or key counts as version 0, so while the held version is also 0 no
        // rebuild happens.
        val newDistrictVersion = oldV?.optInt("d", 0) ?: 0
        val newZoneVersion = oldV?.optInt("s", 0) ?: 0

        var hasChanges = false
        var districtChanged = false
        var zonesChanged = false
        val tempDs = mutableListOf<DistrictTariff>()
        val tempZs = mutableListOf<TariffRule>()

        // проверяем базовые тарифы
        if (districtVersion != newDistrictVersion) {
            districtChanged = true
            hasChanges = true
            districtVersion = newDistrictVersion

            val dArray = b2t.optJSONArray("d")
            if (dArray != null) {
                for (i in 0 until dArray.length()) {
                    val jT = dArray.getJSONObject(i)
                    val tP = jT.run { WaitingTariff(optInt("fwm"), optDouble("pwm")) }
                    val tariff = jT.run { DistrictTariff(optInt("id"), optInt("id_db"), optInt("cf"),
                        optInt("ml"), optDouble("p"), optDouble("pk"), optDouble("pm"), tP, optDouble("km"), optDouble("mm")) }
                    tempDs.add(tariff)
                }
            }
        }

        // проверяем зоны
        if (zoneVersion != newZoneVersion && b2t.has("s")) {
            zonesChanged = true
            hasChanges = true
            zoneVersion = newZoneVersion

            val sArray = b2t.optJSONArray("s")
            if (sArray != null) {
                for (i in 0 until sArray.length()) {
                    val sJ = sArray.getJSONObject(i)
                    val pJ = sJ.optJSONObject("p")
                    if (pJ != null) {
                        val tP = pJ.run { WaitingTariff(optInt("fwm"), optDouble("pwm")) }
                        // An empty "ci" gives an empty list instead of a list with one empty
                        // string. For "d" and "opt", pieces that are not integers are dropped.
                        // "tf" defaults to 0 and "tt" to 2400.
                        val zpc = sJ.optString("ci").trim()
                        val z = TariffRule(
                            sJ.optString("nt"), sJ.optInt("tf", 0), sJ.optInt("tt", 2400),
                            sJ.optInt("w"), sJ.optInt("on"), sJ.optString("d").split(",").mapNotNull { it.toIntOrNull() },
                            parsePoints(sJ.optString("z")), if (zpc.isNotEmpty()) zpc.split(",") else emptyList(), sJ.optInt("etto"),
                            sJ.optString("opt").split(",").mapNotNull { it.toIntOrNull() }.toSet(),
                            pJ.optInt("id"), pJ.optInt("id_db"), pJ.optInt("cf"), pJ.optInt("ml"),
                            pJ.optDouble("p"), pJ.optDouble("pk"), pJ.optDouble("pm"), tP, pJ.optDouble("km"), pJ.optDouble("mm")
                        )
                        tempZs.add(z)
                    }
                }
            }
        }

        // New lists are built without locks and swapped in under the lock that readers also take,
        // so a lookup sees either the old contents or the new contents.
        if (zonesChanged) synchronized(zoneCache) {
            zoneCache.clear()
            zoneCache.addAll(tempZs)
        }
        if (districtChanged) synchronized(districtCache) {
            districtCache.clear()
            districtCache.addAll(tempDs)
        }
        // A cached per-order entry refers to objects from the old lists, so it is dropped whenever
        // either part changed.
        if (hasChanges) synchronized(cachedResult) {
            // сбрасываем результат запроса, чтобы пересчитать кэш
            cachedResult.set(null)
        }

        // если изменились и тарифы, и зоны, сохраняем ответ в кэш
        if (districtChanged && zonesChanged)
            saveToCache(response)

        logDebug(logTag, "on loaded, d_v=$newDistrictVersion s_v=$newZoneVersion has_changes=$hasChanges")
        synchronized(districtCache) {
            val str = districtCache.joinToString(", ") { z -> "[${z.taId},${z.idDb},${z.comeFrom},${z.minFinalPrice},${z.supply},${z.priceKm},${z.waitingTariff?.minutePrice ?: -1.0}]" }
            logDebug(logTag, "tariffs d $str")
        }
        synchronized(zoneCache) {
            val str = zoneCache.joinToString(", ") { z -> "[${z.taId},${z.idDb},${z.weight},${z.comeFrom},${z.minFinalPrice},${z.supply},${z.priceKm},${z.waitingTariff?.minutePrice ?: -1.0}]" }
            logDebug(logTag, "tariffs s $str")
        }

        // This runs even when nothing changed, so an unchanged response still renews the
        // five-minute TTL.
        cachedCity.set(city)
        lastLoadedAt.set(System.currentTimeMillis())
        listener.onTariffsLoaded(hasChanges)
    }

    /**
     * A reload happens when the cache is invalid or older than the TTL with no load running, and
     * at most once per five seconds after the last request.
     */
    fun refreshIfStale(city: Int) {
        if (!isCacheValid(city) || (!loading.get() && Math.abs(System.currentTimeMillis() - lastLoadedAt.get()) > cacheTtlMillis)) {
            if (Math.abs(System.currentTimeMillis() - lastRequestedAt.get()) > TimeUnit.SECONDS.toMillis(5))
                loadTariffs(city)
        }
    }

    /**
     * ищем районный тариф по заказу
     */
    fun findDistrictTariff(order: OrderParams): DistrictTariff? {
        // Among tariffs whose taId equals order.typeAutoId, an exact comeFrom match wins at once;
        // otherwise the last one with comeFrom 0 is kept. For [(taId 5, cf 0), (5, cf 2)], an
        // order with cf 2 gets the second and an order with cf 3 gets the first.
        var baseTariff: DistrictTariff? = null
        synchronized(districtCache) {
            for (tariff in districtCache) {
                if (tariff.taId == order.typeAutoId) {
                    if (tariff.comeFrom == order.comeFrom) {
                        baseTariff = tariff
                        break
                    }
                    if (tariff.comeFrom == 0)
                        baseTariff = tariff
                }
            }
        }
        return baseTariff
    }

    /**
     * ищем зоны, связанные с заданным тарфом
     */
    fun findZonesFor(idDb: Int, order: OrderParams): List<TariffRule> {
        // Rules are copied under the lock, so the caller can iterate the result without holding
        // zoneCache.
        val list = mutableListOf<TariffRule>()
        synchronized(zoneCache) {
            zoneCache.forEach {
                if (it.idDb == idDb && it.matches(order))
                    list.add(it)
            }
        }
        return list
    }

    private fun saveToCache(response: JSONObject) {
        AppDatabase.CacheDao.putCache(value = response, cacheInfo = cacheRequestConfig)
    }

    private fun loadCachedResponse(): JSONObject? {
        val result = AppDatabase.CacheDao.getCache(cacheInfo = cacheRequestConfig)
        return result?.data
    }
}
