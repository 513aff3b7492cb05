package unnamed

object EndpointConfig {
    // Every part is stored encoded in BuildConfig
    val defaultEndpoint = Triple(
        CryptoUtil.decode(BuildConfig.IPCD[0]),
        CryptoUtil.decode(BuildConfig.IPCD[1]),
        CryptoUtil.decode(BuildConfig.IPCD[2])
    )
    /**
     * Each entry's first three encoded parts become one Triple, in the same order as
     * defaultEndpoint.
     */
    val endpointsA = BuildConfig.IPCA.map {
        Triple(CryptoUtil.decode(it[0]), CryptoUtil.decode(it[1]), CryptoUtil.decode(it[2]))
    }
    val endpointsB = BuildConfig.IPCB.map {
        Triple(CryptoUtil.decode(it[0]), CryptoUtil.decode(it[1]), CryptoUtil.decode(it[2]))
    }
}
