/*
 * Holds pricing fields for a typeAutoId and passes status up to StatusBase.
 */
package unnamed

class PricingSnapshot(
        val typeAutoId: Int,
        val hash: String?,
        val hexo: String?,
        val k2: Double,
        val k2Fix: Long,
        val pseudoId: Int,
        status: Int
) : StatusBase(status)
