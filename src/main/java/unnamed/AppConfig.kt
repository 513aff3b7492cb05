/*
 * Gathers app-wide constants and helpers: country-based step lists, fare values derived from
 * PultSettings options, cache directory paths, and store or link launching. PriceCalculator reads
 * the settings on every call, so its results follow the current option values. Store opening picks
 * a route by device vendor and app variant.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri

object AppConfig {

    var logLevel = "INFO"

    val companyNames = arrayOf("cityride", "cargoride", "fleetride")

    val sequence = arrayOf(2, 3, 4, 5, 6, 7, 1)

    object FlagPair {
        val zero = 0
        val one = 1
    }
    object StepSettings {
        /**
         * The step depends on the country of the current app type, and any country not listed gets
         * 10.
         */
        fun stepSize(): Int {
            return when (AccountManager.getAppType().getCountry()) {
                CountryCode.KZ -> 50
                CountryCode.TJ -> 2
                CountryCode.UZ -> 1500
                CountryCode.TH -> 5
                else -> 10
            }
        }

        /**
         * Builds multiples of one step: for KZ (step 50) and count 3 it returns [50, 100, 150]. A
         * count of zero or less gives an empty list.
         */
        fun buildSteps(count: Int): List<Int> {
            val step = stepSize()
            val steps = ArrayList<Int>()
            for (i in 0 until count) {
                steps.add((i + 1) * step)
            }
            return steps
        }
    }

    object PriceCalculator {

        // the rate per km, kept at least 0.15 below the outside-city base price
        fun calcFinalPrice(pointFromMap: Boolean): Double {

            val rate = getRatePerKm(pointFromMap)
            val base = calcBasePrice(false)

            // Example: a base of 1.0 and a rate of 0.9 leave a gap of only 0.1, so 0.85 is
            // returned. A rate of 0.5 is returned as is. The base used here is always the
            // outside-city one.
            if (base - rate > 0.150) return rate

            return base - 0.150
        }

        fun calcBasePrice(insideCity: Boolean): Double {
            val raw = PultSettings.OptionSettings.basePrice().getValue()
            return if (insideCity) RouteGeometry.metersToKm(raw) else RouteGeometry.metersToKm(2 * raw)
        }

        fun getRatePerKm(pointFromMap: Boolean): Double {
            var rate = PultSettings.ratePerKm().getValue()
            // Only map-picked points with a rate above 0.2 are halved: 0.3 becomes 0.15, while 0.2
            // stays unchanged.
            if (pointFromMap && rate > 0.2) rate /= 2
            return rate
        }

        fun getSecondRate(): Double {
            return PultSettings.secondRate().getValue()
        }

        fun getMinimumFare(): Double {
            var s = PultSettings.OptionSettings.minimumFare().getValue()
            // Values below 50 are raised to 50 before conversion, so the result is never lower
            // than the converted 50.
            if (s < 50) s = 50
            return RouteGeometry.metersToKm(s)
        }

        fun calcTripPrice(pointFromMap: Boolean, insideCity: Boolean): Double {
            // Outside the city pointFromMap has no effect. Only the inside-city price is halved
            // for map-picked points.
            if (!insideCity) return RouteGeometry.metersToKm(PultSettings.OptionSettings.tripPriceOutsideCity().getValue())

            val o = PultSettings.OptionSettings.tripPriceInsideCity().getValue()

            return if (pointFromMap) RouteGeometry.metersToKm(o / 2) else RouteGeometry.metersToKm(o)
        }
    }

    enum class CacheDirectory(private val addPath: String) {

        LOGS("/.log"),
        FILES("/.fls/"),
        PHOTO_VALIDATOR("/.src/.val"),
        REGISTRATION("/.src/.r"),
        SCREENSHOTS("/.src/.scr"),
        ORDER_DOCS("/.src/.od"),
        RAW("/.raw");

        fun getFullPath(context: Context): String {
            // The suffix is joined directly onto the cache path, so FILES ends with a slash and
            // the others do not.
            return context.cacheDir.absolutePath + addPath
        }
    }

    enum class LegalDocument {

        PRIVACY_POLICY, TERMS_OF_USE, GF_TTN;

        companion object {

            fun openStore(context: Context) {
                val variant = AppVariant.getVariant()
                val vendor = AppVariant.getVendor()

                // On Huawei devices, any variant other than SELTETIA opens nothing.
                if (vendor == AppVariant.Vendor.HUAWEI) {
                    if (variant == AppVariant.Variant.SELTETIA) {
                        openLink(context, "https://appgallery.cloud.huawei.com/ag/n/app/APPGALLERY_APP_ID")
                    }
                } else {
                    openMarket(context, "ru.cityride.android.pult")
                }
            }

            fun openLink(context: Context, link: String) {
                try {
                    val browserIntent = Intent(Intent.ACTION_VIEW)
                    browserIntent.data = Uri.parse(link)
                    context.startActivity(browserIntent)
                } catch (e: Exception) {
                }
            }

            fun openMarket(context: Context, appId: String) {
                try {
                    // The market: URI is tried first. If starting it throws, the Play web URL is
                    // tried, and the error toast appears only when both fail.
                    context.startActivity(Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("market://details?id=$appId")))
                } catch (e: Exception) {
                    try {
                        context.startActivity(Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("https://play.google.com/store/apps/details?id=$appId")))
                    } catch (e: Exception) {
                        ToastHelper.showError(context, ApiErrors.storeOpenError())
                    }
                }
            }
        }
    }
}
