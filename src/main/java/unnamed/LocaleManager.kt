/*
 * Chooses the app language and builds contexts whose resources use it. The chosen code is stored
 * under SETTINGS_APP_LANGUAGE in AppSettings. resolveLanguage reads that code and falls back to
 * the context's primary locale or the JVM default; findLanguage maps any unknown code to
 * defaultLanguage. createLocalizedContext sets the JVM default locale and returns a configuration
 * context for the code, putting the target first in the locale list on API 24+. saveLanguage,
 * applySavedLanguage and the one-time initWebView warm-up all go through it.
 */
package unnamed

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import android.webkit.WebView
import androidx.annotation.RequiresApi
import java.util.Locale
import ru.seltetia.android.pult.application.PultApp

object LocaleManager {

    enum class Language(val code: String,private val locale_name : String) {
        RU("ru", "Русский"),
        KK("kk", "Қазақ тілі"),
        EN("en", "English"),
        TH("th", "ภาษาไทย"),
        HY("hy", "հայերեն"),
        UZ("uz", "\u041e\u02bbzbek"),
        AZ("az", "Azərbaycan dili");

        val localeName : String
            get() = locale_name

        fun getLanguageCode(): String = code

        override fun toString(): String {
            return locale_name
        }

        companion object{
            /**
             * Lists the same constants as values(), in declaration order.
             */
            fun allLanguages(): Array<Language> {
                return arrayOf(RU, KK, EN, TH, HY, UZ, AZ)
            }
        }
    }

    /**
     * Evaluated once, when the object is first used: the TAPPY variant defaults to English and
     * every other variant to Russian.
     */
    val defaultLanguage = if( AppVariant.getVariant() == AppVariant.Variant.TAPPY) Language.EN else Language.RU

    fun resolveLanguage(ctx: Context? = PultApp.getAppContext()): Language {
        if (ctx != null) {
            // When no language has been saved, the context's primary locale supplies the code.
            val code = AppSettings.getString("SETTINGS_APP_LANGUAGE", null) ?:
                LocaleManager.currentLocale(ctx).language

            return LocaleManager.findLanguage(code)
        }

        return LocaleManager.findLanguage(Locale.getDefault().language)
    }


    fun findLanguage(code: String) : Language {
        // Lowercasing lets "EN" match "en". A code with a region such as "en_US" matches nothing
        // and gets defaultLanguage.
        val code_lower = code.lowercase()
        val lang = Language.values().find { it.code == code_lower }
        return lang ?: defaultLanguage
    }

    /**
     * A null context returns def. Otherwise the result is a language-only Locale built from a
     * known Language code.
     */
    fun getLocaleFromPrefs(ctx: Context? = PultApp.getAppContext(), def : Locale = Locale(defaultLanguage.code)): Locale {
        return ctx?.run{
            val lang = resolveLanguage(this)
            Locale(lang.code)
        } ?: def
    }

    // The saved language's locale under the names other classes call it by.
    fun getLocale(context: Context): Locale = getLocaleFromPrefs(context)

    fun resolveLocale(context: Context): Locale = getLocaleFromPrefs(context)

    fun getDefaultLocale(): Locale = getLocaleFromPrefs()

    fun currentLocale(context: Context): Locale {
        val config = context.resources.configuration
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.locales[0]
        } else {
            config.locale
        }
    }

    @RequiresApi(Build.VERSION_CODES.N)
    fun applyLocales(config: Configuration, target: Locale) {
        // Append current app locales as fallbacks
        val locales = LinkedHashSet<Locale>().apply {
            add(target)
            val current = LocaleList.getDefault()
            for (i in 0 until current.size()) {
                add(current[i])
            }
        }

        config.setLocales(LocaleList(*locales.toTypedArray()))
    }

    fun createLocalizedContext(context: Context, language: String): Context {
        val locale = Locale(language)
        // Changes the process-wide default Locale as a side effect, in addition to building the
        // returned context.
        Locale.setDefault(locale)

        val resources = context.resources
        val config = Configuration(resources.configuration)

        val localizedContext = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            applyLocales(config, locale)
            context.createConfigurationContext(config)
        } else {
            @Suppress("DEPRECATION")
            config.setLocale(locale)
            @Suppress("DEPRECATION")
            context.createConfigurationContext(config)
        }

        return localizedContext
    }

    fun saveLanguage(ctx: Context,lang: Language){
        AppSettings.putString("SETTINGS_APP_LANGUAGE", lang.code)
        // Only the stored code and the default Locale set inside createLocalizedContext outlast
        // this call.
        createLocalizedContext(ctx,lang.code)
    }

    var webViewWarmed = false
    fun initWebView(context: Context){
        if(!webViewWarmed)
        {
            // Set before the attempt, so a WebView creation that fails is not retried.
            webViewWarmed = true
            try {
                WebView(context).destroy()
                // Runs after the WebView is created and destroyed, so the saved language's default
                // Locale is set again once the WebView exists.
                applySavedLanguage(context)

            } catch (ignored: Exception) {
            }
        }
    }

    fun applySavedLanguage(context: Context): Context {

        val code =  AppSettings.getString("SETTINGS_APP_LANGUAGE", null);
        // A missing or empty saved code returns the given context unchanged.
        return if(!code.isNullOrEmpty()) createLocalizedContext(context,code) else context;
    }
}
