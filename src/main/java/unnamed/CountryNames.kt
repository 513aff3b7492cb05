/*
 * Maps a Country to its localized display name from the app's string resources. Any country
 * without its own branch in the when gets an empty string.
 */
package unnamed

import android.content.Context
import ru.seltetia.android.pult.R

object CountryNames {
    fun getCountryName(context: Context, country: Country): String = when (country) {
        Country.AM -> context.getString(R.string.country_name_armenia)
        Country.BY -> context.getString(R.string.country_name_belarus)
        Country.KG -> context.getString(R.string.country_name_kyrgyzstan)
        Country.KZ -> context.getString(R.string.country_name_kazakhstan)
        Country.RU -> context.getString(R.string.country_name_russian)
        Country.TH -> context.getString(R.string.country_name_thailand)
        Country.TJ -> context.getString(R.string.country_name_tajikistan)
        Country.TR -> context.getString(R.string.country_name_turkey)
        else -> ""
    }
}
