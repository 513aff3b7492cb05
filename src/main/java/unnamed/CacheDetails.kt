package unnamed

import java.util.concurrent.TimeUnit
import kotlin.reflect.KClass

/**
 * How a reply is cached (AppDatabase.CacheDao): under [name], for [ttl] [ttlUnit]; rows of another
 * [version] are dropped.
 */
open class CacheDetails(val name: String, val ttl: Long, val ttlUnit: TimeUnit, val version: Int = 1) {

    constructor(type: KClass<*>, ttl: Long, ttlUnit: TimeUnit, version: Int = 1) :
        this(type.java.simpleName, ttl, ttlUnit, version)

    val key: String get() = name

    object CacheInfoFactory {
        fun toSpec(details: CacheDetails): CacheDetails = details
    }
}

typealias CacheSpec = CacheDetails
