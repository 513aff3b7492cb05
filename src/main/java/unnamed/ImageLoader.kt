/*
 * Loads an image from a URL into an ImageView or a callback, serving it from the memory or disk
 * cache when it can and otherwise fetching it with a shared OkHttp client. The configuration
 * methods return the loader for chaining and must be called before into or start, which both run
 * load. load checks ImageCache and shows the placeholder; loadFromNetwork then enqueues a GET
 * whose body BitmapDecoder decodes, ImageCache stores and deliver hands out. Failures end in fail.
 * deliver and fail both post to the main looper, so the view and the callbacks are touched on the
 * main thread.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import com.caverock.androidsvg.SVG
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.ImageView
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlin.math.ceil

class ImageLoader(
    private val context: Context,
    val url: URL?
) {
    /**
     * Parses the string with the shared parser; a malformed string yields a null url, and load
     * then reports failure code 400.
     */
    constructor(
        context: Context,
        url: String
    ) : this(context, URLConversionCallback.parse(urlParser, url))

    companion object {

        // Shared by every ImageLoader; loadFromNetwork builds it with 8 second timeouts while it
        // is still null.
        var client: OkHttpClient? = null

        private val urlParser = URLConversionCallback()
    }

    /**
     * Politicas de cache.
     */
    enum class CachePolicy {

        /**
         * Desativa o cachee.
         */
        NONE,

        /**
         * Usa o cachee em disco e memoria.
         */
        ALL,

        /**
         * Usa apenas o cache em memoria.
         */
        MEMORY,

        /**
         * Usa apenas o cache em disco.
         */
        DISK,
    }

    class URLConversionCallback {

        /**
         * Returns null instead of throwing for any string the URL constructor rejects, such as one
         * without a protocol.
         */
        fun toUrl(url: String): URL? {
            return try {
                URL(url)
            } catch (e: Exception) {
                null
            }
        }

        companion object {

            fun parse(parser: URLConversionCallback, url: String): URL? {
                return parser.toUrl(url)
            }
        }
    }

    /**
     * Held weakly so a pending load does not keep the view alive; once the view is collected, the
     * view updates do nothing.
     */
    private var target: WeakReference<ImageView>? = null

    private var bitmapCallback: ((Bitmap) -> Unit)? = null

    private var failCallback: ((Int) -> Unit)? = null

    private var startCallback: (() -> Unit)? = null

    private var finishCallback: (() -> Unit)? = null

    private var placeholderRes = 0

    private var errorRes = 0

    /**
     * No method here changes it, so every cache put and get passes 0.
     */
    private var version = 0

    private var delayMillis: Long = 0

    private val timeoutMillis: Long = 8000L

    private var cachePolicy = CachePolicy.ALL

    private val cache = ImageCache(context)

    private val cacheKey = CacheKey((url?.path ?: "") + (url?.query ?: ""))

    /**
     * setTtl converts it to milliseconds; -1 reaches the disk cache when setTtl is never called.
     */
    private var ttl: Long = -1

    private var maxRetries = 1

    private var maxHeight = -1

    private var maxWidth = -1

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Counts the attempts already made. With both values at 1, a network failure fails at once,
     * while setMaxRetries(3) allows two more attempts, each going back through load and its cache
     * check.
     */
    private var retryCount = 1

    /**
     * Posted by load on a cache miss; a zero placeholderRes leaves the view's current image in
     * place, but the listener and startCallback still run.
     */
    private fun showPlaceholder() {
        if (placeholderRes != 0) {
            target?.get()?.setImageResource(placeholderRes)
        }
        (target?.get() as? Listener)?.onStop()
        startCallback?.invoke()
    }

    private fun retryLoad(url: URL) {
        loadFromNetwork(url)
    }

    fun onError(callback: (Int) -> Unit): ImageLoader = apply {
        this.failCallback = callback
    }

    /**
     * Called from OkHttp worker threads as well as the caller's thread, so the view update is
     * posted to the main looper.
     */
    fun fail(httpCode: Int) {
        Log.i("ImageLoader", "On fail $url")
        mainHandler.post {
            notifyFailure(httpCode)
        }
    }

    /**
     * Runs finishCallback before failCallback receives the code.
     */
    private fun notifyFailure(code: Int) {
        (target?.get() as? Listener)?.onStart()
        target?.get()?.setImageResource(errorRes)
        finishCallback?.invoke()
        failCallback?.invoke(code)
    }

    fun onSuccess(callback: (Bitmap) -> Unit): ImageLoader = apply {
        this.bitmapCallback = callback
    }

    /**
     * Posts to the main looper even for a cache hit found on the main thread, so the bitmap always
     * arrives asynchronously.
     */
    fun deliver(image: Bitmap) {
        mainHandler.post {
            notifySuccess(image)
        }
    }

    private fun notifySuccess(image: Bitmap) {
        (target?.get() as? Listener)?.onStart()
        target?.get()?.setImageBitmap(image)
        finishCallback?.invoke()
        bitmapCallback?.invoke(image)
    }

    /**
     * For example, setTtl(2, TimeUnit.HOURS) stores 7200000 milliseconds, which put passes to the
     * disk cache.
     */
    fun setTtl(ttl: Long, unit: TimeUnit): ImageLoader = apply {
        this.ttl = unit.toMillis(ttl)
    }

    /**
     * Replaces any earlier target and starts loading immediately, so configuration calls must come
     * before this one.
     */
    fun into(imageView: ImageView) {
        target = WeakReference(imageView)
        start()
    }

    class ImageSize(
        val height: Int,
        val width: Int
    )

    object BitmapDecoder {

        /**
         * Returns null rather than throwing when decoding fails; svgOptions only affect SVG
         * bodies, while other types go to BitmapFactory at their own size.
         */
        fun decode(mediaType: MediaType, stream: InputStream, svgOptions: ImageSize): Bitmap? {
            try {
                val subtype = mediaType.subtype

                // Matches both image/svg and image/svg+xml; parameters such as charset are not
                // part of the subtype.
                if (subtype == "svg" || subtype == "svg+xml") {
                    val document = SVG.getFromInputStream(stream)

                    var width = ceil(document.documentWidth.toDouble()).toInt()
                    var height = ceil(document.documentHeight.toDouble()).toInt()

                    // Falls back to the viewBox right and bottom edges when the document has no
                    // positive width or height.
                    if (width <= 0 || height <= 0) {
                        width = document.documentViewBox?.right?.toInt() ?: 0
                        height = document.documentViewBox?.bottom?.toInt() ?: 0
                    }

                    // With no positive size, no bitmap can be created, so the caller sees a decode
                    // failure.
                    if (width <= 0 || height <= 0) {
                        return null
                    }

                    // Height takes precedence and keeps the aspect ratio: a 200x100 document with
                    // height 50 gives a factor of 0.5 and a 100x50 bitmap. With both limits at -1,
                    // the natural size is kept.
                    if (svgOptions.height > 0) {
                        val factor = svgOptions.height.toFloat() / height
                        width = (width * factor).toInt()
                        height = svgOptions.height
                    } else if (svgOptions.width > 0) {
                        val factor = svgOptions.width.toFloat() / width
                        width = svgOptions.width
                        height = (height * factor).toInt()
                    }

                    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)

                    canvas.drawARGB(0, 255, 255, 255)
                    document.renderToCanvas(canvas)

                    return bitmap
                }
                return BitmapFactory.decodeStream(stream)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
    }

    /**
     * An inner class, so its log lines and its disk decode can read the loader's url, maxHeight
     * and maxWidth.
     */
    inner class ImageCache(context: Context) {
        private val diskCache = DiskHttpCache(context, "ImageLoader")

        fun put(
            key: CacheKey,
            image: Bitmap,
            bytes: ByteArray,
            type: MediaType,
            ttlMillis: Long,
            source: CachePolicy,
            version: Int
        ) {
            // NONE matches neither branch, so nothing is stored; the disk layer keeps the raw
            // bytes so they can be decoded again later.
            if (source == CachePolicy.ALL || source == CachePolicy.MEMORY) {
                MemoryCache.put(key, image)
            }
            if (source == CachePolicy.ALL || source == CachePolicy.DISK) {
                diskCache.cacheResponse(key, bytes, type, ttlMillis, version)
            }
        }

        /**
         * Memory is checked before disk. A disk hit is decoded with the current size limits and is
         * copied into memory only under ALL, because MEMORY never reaches this branch and DISK
         * excludes memory.
         */
        fun get(key: CacheKey, source: CachePolicy, version: Int): Bitmap? {
            if (source == CachePolicy.ALL || source == CachePolicy.MEMORY) {
                val cachedData = MemoryCache.get(key)
                if (cachedData != null) {
                    Log.i("ImageLoader", "From MEMORY $url")
                    return cachedData
                }
            }

            if (source == CachePolicy.ALL || source == CachePolicy.DISK) {
                val cachedData = diskCache.loadCached(key, version)
                if (cachedData != null) {
                    val bitmap = BitmapDecoder.decode(
                        cachedData.first,
                        ByteArrayInputStream(cachedData.second),
                        ImageSize(maxHeight, maxWidth)
                    )
                    if (bitmap != null) {
                        if (source == CachePolicy.ALL) {
                            MemoryCache.put(key, bitmap)
                        }
                        Log.i("ImageLoader", "From DISK $url")
                        return bitmap
                    }
                }
            }
            return null
        }
    }

    fun setMaxRetries(value: Int): ImageLoader = apply {
        this.maxRetries = value
    }

    fun setErrorRes(errorRes: Int): ImageLoader {
        this.errorRes = errorRes
        return this
    }

    /**
     * Runs on the caller's thread up to enqueue; the callbacks below run on OkHttp threads.
     */
    private fun loadFromNetwork(url: URL) {
        if (client == null) {
            client = OkHttpClient.Builder()
                    .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                    .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(false)
                    .trustAllCertificates()
                    .build()
        }

        val call = client?.newCall(Request.Builder()
            .url(url)
            .get()
            .build())

        if (call != null) {
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // Retries through load rather than loadFromNetwork, so each retry checks the
                    // cache again.
                    if (retryCount < maxRetries) {
                        retryCount++
                        load()
                    } else {
                        // Transport errors are reported with code 400, the same code used for a
                        // null url or a null call.
                        fail(400)
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    if (response.isSuccessful) {
                        response.body?.apply {
                            val data = bytes()
                            // A missing content type is treated as text/plain, which is not SVG
                            // and so goes to BitmapFactory.
                            val contentType = contentType() ?: "text/plain".toMediaType()
                            val decoded = BitmapDecoder.decode(
                                contentType,
                                ByteArrayInputStream(data),
                                ImageSize(maxHeight, maxWidth)
                            )
                            if (decoded != null) {
                                Log.i("ImageLoader", "From network $url")
                                // The decoded bitmap goes to memory and the original bytes go to
                                // disk, using this loader's policy, ttl and version.
                                cache.put(cacheKey, decoded, data, contentType, ttl, cachePolicy, version)
                                deliver(decoded)
                                return
                            }
                        }
                    }
                    // Reached for a non-2xx status, an empty body or bytes that fail to decode;
                    // the HTTP code, such as 404 or 200, is passed to fail.
                    response.close()
                    fail(response.code)
                }
            })
        } else {
            fail(400)
        }
    }

    fun getCachedBitmap(): Bitmap? {
        return cache.get(cacheKey, cachePolicy, version)
    }

    /**
     * The cache lookup, including any disk read and decode, runs on the calling thread, which is
     * the main thread when into is called from the UI.
     */
    private fun load() {
        val dest = target?.get()

        url?.apply {
            // With neither a live view nor an onSuccess callback there is nothing to deliver to,
            // so nothing is loaded and fail is not called.
            if (dest != null || bitmapCallback != null) {
                val cached = cache.get(cacheKey, cachePolicy, version)
                if (cached != null) {
                    deliver(cached)
                    return
                } else {
                    mainHandler.post {
                        showPlaceholder()
                    }
                    if (delayMillis > 0) {
                        Handler(Looper.getMainLooper()).postDelayed(
                            {
                                retryLoad(this)
                            }, delayMillis
                        )
                    } else {
                        loadFromNetwork(this)
                    }
                }
            }
            // Returns from load itself, skipping the fail below whenever url is non-null.
            return@load
        }
        fail(400)
    }

    /**
     * Public entry point for loads without an ImageView, which then need onSuccess to have been
     * set.
     */
    fun start() = load()
}
