/*
 * Caches Roboto typefaces loaded from the app's fonts/ assets, keyed by enum entry. Each font is
 * loaded lazily on first request, or eagerly through preloadTypefaces. A failed load caches
 * nothing, so callers get Typeface.DEFAULT and the load is retried on the next request.
 */
package unnamed

import android.content.Context
import android.graphics.Typeface
import java.util.Collections

/** Управляет предзагрузкой и получением шрифтов Roboto. */
object TypefaceManager {
  private var initialized = false
  private val typefaces: MutableMap<RobotoFont, Typeface> =
    Collections.synchronizedMap(HashMap())

  private fun loadTypeface(context: Context, font: RobotoFont): Typeface? {
    return try {
      Typeface.createFromAsset(context.assets, "fonts/" + font.assetName)
        .also { typeface -> typefaces[font] = typeface }
    } catch (e: Exception) {
      null
    }
  }

  /** Возвращает шрифт по идентификатору или Roboto-Regular, если идентификатор неизвестен. */
  fun getTypefaceById(ctx: Context, id: Int): Typeface {
    // An unknown id, for example 9, falls back to Roboto-Regular.
    val font = RobotoFont.entries.firstOrNull { it.id == id } ?: RobotoFont.ROBOTO_REGULAR
    return getTypeface(ctx, font)
  }

  /** Возвращает шрифт, при необходимости загружает его синхронно. */
  fun getTypeface(context: Context, font: RobotoFont): Typeface {
    // Locking the map makes the check-then-load atomic, so two threads never create the same font
    // twice.
    return synchronized(typefaces) {
      typefaces[font] ?: loadTypeface(context, font)
    } ?: Typeface.DEFAULT
  }

  /** Предзагружает все доступные шрифты. */
  fun preloadTypefaces(context: Context) {
    if (initialized) return
    // The flag is set before loading, so a repeated call returns at once, even when some fonts
    // failed to load.
    initialized = true
    RobotoFont.entries.forEach { font -> loadTypeface(context, font) }
  }

  /** Шрифты, используемые приложением. */
  enum class RobotoFont(val id: Int, val assetName: String) {
    ROBOTO_LIGHT(0, "Roboto-Light.ttf"),
    ROBOTO_MEDIUM(1, "Roboto-Medium.ttf"),
    ROBOTO_REGULAR(2, "Roboto-Regular.ttf"),
    ROBOTO_THIN(3, "Roboto-Thin.ttf"),
    ROBOTO_MEDIUM_ITALIC(4, "Roboto-MediumItalic.ttf"),
    ROBOTO_BOLD(5, "Roboto-Bold.ttf"),
    ROBOTO_MONO_BOLD(6, "RobotoMono-Bold.ttf");
  }
}
