/*
 * Resolves drawable ids for decor images, patterns and profile patterns from the app variant and,
 * for one variant, the service group. All three methods share one shape. One variant picks a _gf
 * resource for the GRUZ and TOW_TRUCK groups and a _tf one for any other group. Another variant
 * uses a single unsuffixed name, and every other variant gets null.
 */
package unnamed

import android.content.Context

object NyDecorResolver {
    fun getDecorImage(context: Context): Int? {
        // Null means the current variant has no decor image; callers must handle that as well as
        // whatever findDrawableId returns.
        return when (AppVariant.variant) {
            AppVariant.Variant.SELTETIA ->
                if (AccountManager.appType.type == ServiceGroup.GRUZ || AccountManager.appType.type == ServiceGroup.TOW_TRUCK)
                    context.findDrawableId("decor_ny_img_gf")
                else
                    context.findDrawableId("decor_ny_img_tf")

            AppVariant.Variant.CITYMOBIL ->
                context.findDrawableId("decor_ny_img")

            else -> null
        }
    }

    fun getDecorPattern(context: Context): Int? {
        return when (AppVariant.variant) {
            AppVariant.Variant.SELTETIA ->
                if (AccountManager.appType.type == ServiceGroup.GRUZ || AccountManager.appType.type == ServiceGroup.TOW_TRUCK)
                    context.findDrawableId("decor_ny_pattern_gf")
                else
                    context.findDrawableId("decor_ny_pattern_tf")

            AppVariant.Variant.CITYMOBIL ->
                context.findDrawableId("decor_ny_pattern")

            else -> null
        }
    }

    fun getProfilePattern(context: Context): Int? {
        return when (AppVariant.variant) {
            AppVariant.Variant.SELTETIA ->
                if (AccountManager.appType.type == ServiceGroup.GRUZ || AccountManager.appType.type == ServiceGroup.TOW_TRUCK)
                    context.findDrawableId("decor_ny_profile_patter_gf")
                else
                    context.findDrawableId("decor_ny_profile_patter_tf")

            AppVariant.Variant.CITYMOBIL ->
                context.findDrawableId("decor_ny_profile_patter")

            else -> null
        }
    }
}
