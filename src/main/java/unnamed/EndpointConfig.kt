/*
 * Decodes endpoint triples out of BuildConfig through Codecs when the object is first used. It
 * yields one default triple and two lists.
 */
package unnamed

import ru.seltetia.android.pult.BuildConfig

object EndpointConfig {
    // Every part is stored encoded in BuildConfig
    val defaultEndpoint = Triple(
        Codecs.decode(BuildConfig.IPCD[0]),
        Codecs.decode(BuildConfig.IPCD[1]),
        Codecs.decode(BuildConfig.IPCD[2])
    )
    /**
     * Each entry must hold at least three elements, since indexes 0 to 2 are read.
     */
    val endpointsA = BuildConfig.IPCA.map {
        Triple(Codecs.decode(it[0]), Codecs.decode(it[1]), Codecs.decode(it[2]))
    }
    val endpointsB = BuildConfig.IPCB.map {
        Triple(Codecs.decode(it[0]), Codecs.decode(it[1]), Codecs.decode(it[2]))
    }
}
