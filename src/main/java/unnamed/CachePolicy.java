/*
 * Enumerates three cache-handling choices that callers pass around; the constants themselves carry
 * no behaviour.
 */
package unnamed;

public enum CachePolicy {
    USE_CACHE,
    SKIP_CACHE_LOOKUP,
    IGNORE_CACHE_EXPIRATION
}
