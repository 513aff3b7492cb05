package unnamed

import android.net.Uri

/** How ApkDownloadTask reports to its screen: the saved build, a failed download, or the driver's cancel. */
interface DownloadListener {
    fun onDownloadComplete(uri: Uri, what: UpdatePackages.PackageType)
    fun onDownloadFailed()
    fun onCancelRequested()
}
