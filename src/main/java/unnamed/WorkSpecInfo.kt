/*
 * Pairs a work spec id with its WorkManager state, and both start null.
 */
package unnamed

internal class WorkSpecInfo {
    var workSpecId: String? = null
    var workInfo: androidx.work.WorkInfo.State? = null
}
