/*
 * Groups stateless Android helpers that query system services about this app's process, overlay
 * permission, installed packages, network state and memory class, plus clipboard and share
 * actions. Each function takes a Context (or a default one) and works on it on its own; no state
 * is kept between calls. The two mock-location checks scan every other installed package's
 * requested permissions and consult RealtimeSettingsManager.FakePermissionWhitelist. One reports
 * every match with a tag, the other stops at the first match that is not whitelisted. Several
 * helpers catch exceptions and return a fixed fallback value instead of failing.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.Manifest
import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import ru.seltetia.android.pult.application.PultApp

object DeviceUtils {
    /**
     * Returns true only when some process running at IMPORTANCE_FOREGROUND lists this app's
     * package among its packages; every other case returns false.
     */
    fun isAppInForeground(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        var foreground = false

        // runningAppProcesses may be null, in which case the safe call skips the loop and false is
        // returned; matches only set the flag, so the loop never stops early.
        am.runningAppProcesses?.forEach { apps ->
            if (apps.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                apps.pkgList.forEach { packageName ->
                    if (packageName == context.packageName) {
                        foreground = true
                    }
                }
            }
        }
        return foreground
    }

    /**
     * Below API 23 (M) the function returns true without any check; from M on,
     * Settings.canDrawOverlays decides the result.
     */
    fun canDrawOverlays(context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                return false
            }
        }
        return true
    }

    fun copyToClipboard(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // "Pult" is the clip's label, not part of the copied text.
        val clip = ClipData.newPlainText("Pult", text)
        clipboard.setPrimaryClip(clip)
    }

    /**
     * Builds one entry per requesting package other than this app, as "Label (package) WHITE" when
     * the package is whitelisted or "Label (package) ?" otherwise.
     */
    fun listMockLocationApps(context: Context): List<String> {
        val list = mutableListOf<String>()
        try {
            val packageManager = context.packageManager
            // get a list of installed apps.
            val packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
            // loop through all installed apps
            for (info in packages) {
                // Skips this app's own package, so it is never reported.
                if (info.packageName == context.packageName) {
                    continue
                }
                // get package info for the given package name
                val packageInfo = packageManager.getPackageInfo(
                    info.packageName, PackageManager.GET_PERMISSIONS
                )
                val requestedPermissions = packageInfo.requestedPermissions

                // get an array of app permissions for application or if it is null loop to the next application package
                val permissions = requestedPermissions ?: continue

                // every permission matching the one required for mock apps adds the app to the list
                for (permInfo in permissions) {
                    // There is no break after a match, so a package that lists the permission more
                    // than once is added once per occurrence.
                    if (permInfo == Manifest.permission.ACCESS_MOCK_LOCATION) {
                        list.add(
                            "${packageManager.getApplicationLabel(info)} (${packageInfo.packageName})" +
                                    if (RealtimeSettingsManager.FakePermissionWhitelist.isWhitelisted(packageInfo.packageName)) " WHITE" else " ?"
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // if an exception occurs, return what has been collected so far
        }
        return list
    }

    /**
     * Runs the same scan as listMockLocationApps but skips whitelisted packages before fetching
     * their permissions and returns on the first match; an exception on any package ends the scan
     * with false, even if later packages would match.
     */
    fun hasMockLocationApp(context: Context): Boolean {
        try {
            val packageManager = context.packageManager
            // get a list of installed apps.
            val packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
            // loop through all installed apps
            for (info in packages) {
                if (info.packageName == context.packageName) {
                    continue
                }
                // skip whitelisted apps
                if (RealtimeSettingsManager.FakePermissionWhitelist.isWhitelisted(info.packageName)) {
                    continue
                }

                val requestedPermissions = packageManager.getPackageInfo(
                    info.packageName, PackageManager.GET_PERMISSIONS
                ).requestedPermissions

                // get an array of app permissions for application or if it is null loop to the next application package
                val permissions = requestedPermissions ?: continue

                // if at least one permission matches the one required for mock apps, then return true
                for (permInfo in permissions) {
                    if (permInfo == Manifest.permission.ACCESS_MOCK_LOCATION) {
                        return true
                    }
                }
            }
        } catch (e: Exception) {
            // if an exception occurs, return false.
        }
        return false
    }

    /**
     * Uses PultApp.getAppContext() when no context is passed; a null context or any Throwable
     * yields true. From M on it checks that the active network has NET_CAPABILITY_INTERNET;
     * earlier versions accept an active network that is connected, connecting or merely available.
     */
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context? = PultApp.getAppContext()): Boolean {
        return try {
            context?.let {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    (it.getSystemService(ConnectivityManager::class.java) as ConnectivityManager).let { cm ->
                        cm.getNetworkCapabilities(cm.activeNetwork)?.hasCapability(
                            NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
                    }
                } else {
                    (it.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).let { cm ->
                        cm.activeNetworkInfo?.isConnectedOrConnecting == true
                                || cm.activeNetworkInfo?.isAvailable == true
                    }
                }
            } ?: return true
        } catch (e: Throwable) {
            return true
        }
    }

    /**
     * Asks for package info with no flags, using the PackageInfoFlags overload from API 33
     * (TIRAMISU) on; any throw, such as NameNotFoundException for an absent package, gives false.
     */
    fun isPackageInstalled(context: Context, package_name: String): Boolean {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(package_name, PackageManager.PackageInfoFlags.of(0))
            } else {
                context.packageManager.getPackageInfo(package_name, 0)
            }
        } catch (e: Throwable) {
            return false
        }
        return true
    }

    /**
     * Below API 29 (Q) the function returns true; from Q on it returns the inverse of
     * isLowRamDevice.
     */
    @Suppress("DEPRECATION")
    fun isHighRamDevice(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return !manager.isLowRamDevice
        }
        return true
    }

    /**
     * Uses text as the subject, the body and the chooser title; FLAG_ACTIVITY_NEW_TASK allows
     * starting from a non-Activity context. If the launch throws, the text is copied to the
     * clipboard and R.string.copied is shown through ToastHelper.showErrorMessage.
     */
    fun shareText(context: Context, text: String) {
        try {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, text)
            shareIntent.putExtra(Intent.EXTRA_TEXT, text)
            context.startActivity(Intent.createChooser(shareIntent, text).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            copyToClipboard(context, text)
            ToastHelper.showErrorMessage(context, context.getString(R.string.copied))
        }
    }
}
