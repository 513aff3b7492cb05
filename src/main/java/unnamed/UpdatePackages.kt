package unnamed

import androidx.annotation.StringRes
import ru.seltetia.android.pult.R

/** The installable builds the server hands out (PultRequests.ImageApi.buildAuthParams) and where they are saved. */
object UpdatePackages {
    /** Named as SessionGuard.Mode asks for them (EXTRA_PACKAGE_TYPE): the release build, the development build. */
    enum class PackageType(@StringRes private val message: Int, val fileName: String) {
        UPGRADE_APP(R.string.update_downloading, "pult.apk"),
        INSTALL_DEV_APP(R.string.update_dev_downloading, "pult_dev.apk");

        /** The text shown while the build downloads. */
        fun messageRes(): Int = message
    }

    fun fileName(what: PackageType): String = what.fileName
}
