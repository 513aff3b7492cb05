/*
 * Loads phone country templates once from a JSON asset and matches phone numbers to a template by
 * prefix. The first getTemplates call runs loadTemplates, which fills the shared list.
 * parseTemplates joins prefix rows to country cards by id and seeds a bounded cache with the
 * priority countries. detectTemplate tries lastTemplate, then the cache, then the full list, and
 * caches any hit it finds only in the full list.
 */
package unnamed

import android.content.Context
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Collections
import java.util.HashSet
import java.util.regex.Pattern
import kotlin.math.max
import org.json.JSONException
import org.json.JSONObject

object PhoneTemplateManager {
    
    /**
     * Guarded by its own lock, and callers only ever receive copies of the live list.
     */
    private val templates = Collections.synchronizedList(mutableListOf<PhoneCountry>())
    /**
     * Set only after the asset stream opens, so a failed open leaves it false and the next call
     * tries again.
     */
    private var isLoaded = false

    fun getTemplates(context: Context): List<PhoneCountry> {
        loadTemplates(context)
        return synchronized(templates) {
            templates.toList()
        }
    }

    fun findByCountryCode(context: Context, countryISOCode: String): PhoneCountry? {
        return getTemplates(context).firstOrNull { template ->
            template.countryIsoCode.equals(countryISOCode, ignoreCase = true)
        }
    }

    /**
     * Public and not assigned in this object; detectTemplate tries it before any other template.
     */
    var lastTemplate: PhoneCountry? = null
    
    /**
     * Digits are normalized before matching, and the first hit wins, so the cache order decides
     * between templates that both match.
     */
    fun detectTemplate(context: Context, phoneNumber: String): PhoneCountry? {
        val clearPhone = PhoneNormalizer.normalizeDigits(phoneNumber)
        lastTemplate?.let { lt ->
            if (matchesTemplate(clearPhone, lt)) {
                return lt
            }
        }
        templateCache.snapshot().forEach { template ->
            if (matchesTemplate(clearPhone, template)) {
                return template
            }
        }
        // A match found only in the full list is added to the cache, so later lookups reach it
        // before scanning the whole list.
        getTemplates(context).forEach { template ->
            if (matchesTemplate(clearPhone, template)){ 
                templateCache.add(template)
                return template
            }
        }
        return null
    }

    /**
     * Prefixes match in both directions. A number longer than the prefix must start with it, and a
     * shorter or equal one must be a start of the prefix. With prefix 79, 79161234567 matches by
     * the first rule and 7 by the second, so partial input already picks a template. An empty
     * number matches any template that has at least one prefix.
     */
    private fun matchesTemplate(cleanPhone: String, template: PhoneCountry): Boolean {
        return template.prefixes.any { prefixStart ->
            when {
                cleanPhone.length > prefixStart.length -> {
                    cleanPhone.startsWith(prefixStart)
                }
                else -> {
                    prefixStart.startsWith(cleanPhone)
                }
            }
        }
    }

    private fun loadTemplates(context: Context) {
        if (isLoaded) return
        
        try {
            val stream = context.assets?.open("phoneTemplates.txt")
            if (stream != null) {
                // a file that cannot be read or parsed is skipped, but still counts as loaded
                val json = try {
                    val reader = BufferedReader(InputStreamReader(stream))
                    val text = reader.readText()
                    reader.close()
                    JSONObject(text)
                } catch (e: Throwable) {
                    null
                }
                json?.let { parseTemplates(it) }
                isLoaded = true
            }
        } catch (e: Exception) {
            // An exception while opening the asset is only printed, and isLoaded stays false.
            e.printStackTrace()
        }
    }

    /**
     * Works in two passes, each in its own try, so a bad section does not stop the other. The
     * first pass groups phone_start values by id_phone_template. The second builds one
     * PhoneCountry per card and attaches the prefix set whose key equals the card's id.
     */
    private fun parseTemplates(json: JSONObject) {
        val templateList = mutableListOf<PhoneCountry>()
        val phoneMap = hashMapOf<String, HashSet<String>>()
        try {
            if (json.has("array")) {
                val phoneArray = json.getJSONArray("array"); for (i in 0 until phoneArray.length()) {
                    val item = phoneArray.getJSONObject(i)
                    // Rows without an id get an empty-string key from optString, so all such rows
                    // share one group.
                    val id = item.optString("id_phone_template"); if (!phoneMap.containsKey(id)) {
                        phoneMap[id] = HashSet()
                    }
                    phoneMap[id]?.add(item.optString("phone_start"))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A JSONException partway through the cards keeps the countries already built, because the
        // list is still installed below.
        try {
            val cardsArray = json.getJSONArray("cards")
            for (i in 0 until cardsArray.length()) {
                val item = cardsArray.getJSONObject(i)
                
                // name_rus falls back to name_loc, every literal ^ in the mask becomes #, and a
                // card with no prefix rows gets an empty list, so matchesTemplate can never select
                // it.
                val country = PhoneCountry(
                    id = item.optInt("id", -1),
                    countryIsoCode = item.optString("iso").lowercase(),
                    countryNameEN = item.optString("name"),
                    countryNameRU = item.optString("name_rus", item.optString("name_loc")),
                    countryNameLocal = item.optString("name_loc"),
                    code = item.optString("code"),
                    mask = item.optString("mask").replace(Pattern.quote("^").toRegex(), "#"),
                    minLength = item.optInt("len"),
                    maxLength = item.optInt("max_len"),
                    prefixes = phoneMap[item.optString("id")]?.toList() ?: listOf()
                )
                
                templateList.add(country)
                // Priority countries are cached during parsing, so detectTemplate finds them
                // before it scans the full list.
                if (priorityCountryCodes.contains(country.countryIsoCode)) {
                    templateCache.add(country)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Orders the cache by TemplatePriorityKey; for example, ru keys to 1000 and kz to 1001.
        templateCache.sortBy(TemplatePriorityKey)
        // The swap happens under the list's lock, so a copy made in getTemplates sees either the
        // whole old set or the whole new one.
        synchronized(templates) {
            templates.clear()
            templates.addAll(templateList)
        }
    }

    fun getPriorityCountries() = priorityCountryCodes
    fun getDefaultTemplate() = RUSSIA
    

    /**
     * Returned by getDefaultTemplate and built in code, so it exists even when the asset fails to
     * load.
     */
    val RUSSIA = PhoneCountry(
        id = 0,
        countryNameEN = "Russia",
        countryNameRU = "Россия",
        countryNameLocal = "Россия",
        countryIsoCode = "ru",
        code = "7",
        mask = "7(###) ###-##-##",
        minLength = 11,
        maxLength = 11,
        prefixes = listOf("73", "74", "75", "78", "79", "7000")
    )

    /**
     * Order matters: each entry's index feeds TemplatePriorityKey, and the list's size feeds the
     * cache bound.
     */
    val priorityCountryCodes = arrayListOf("ru","kz","by","uz","th","tj","kg","tr","ng","ao","az","cy","am")
    
    /**
     * Has no prefixes and an unbounded maximum length, so matchesTemplate never picks it.
     */
    val UNKNOWN = PhoneCountry(
        id = -1,
        countryNameEN = "Unknown",
        countryNameRU = "Unknown",
        countryNameLocal = "Unknown",
        countryIsoCode = "unknown",
        code = "",
        mask = "",
        minLength = 0,
        maxLength = Int.MAX_VALUE,
        prefixes = emptyList()
    )
    
    /**
     * Declared after priorityCountryCodes, which it reads at initialization; max(13, 20) gives a
     * bound of 20.
     */
    private val templateCache = LimitedList<PhoneCountry>(max(priorityCountryCodes.size, 20))
}
