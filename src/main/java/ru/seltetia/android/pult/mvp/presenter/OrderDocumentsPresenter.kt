/*
 * Collects photos for an order's document slots and uploads them together. loadOrder builds one
 * PhotoSlot per known document id from the launching Intent. onPhotoClick and selectDocument
 * record the chosen slot in `selected` and ask the view to open a camera or the gallery.
 * onActivityResult then stores the resulting file path and thumbnail in that slot. onSendClick
 * hands off to sendInBackground, which Base64-encodes every filled slot into one JSON request.
 * Heavy work runs through Dispatchers, and view and slot updates are posted back to the
 * main-thread handler.
 */
package ru.seltetia.android.pult.mvp.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import java.io.File
import moxy.InjectViewState
import moxy.MvpPresenter
import org.json.JSONArray
import org.json.JSONObject
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.application.PultApp
import unnamed.ApiError
import unnamed.OrderDocumentsView
import unnamed.BitmapUtils
import unnamed.Codecs
import unnamed.Dispatchers
import unnamed.FaceAwareProcessor
import unnamed.PhotoProcessor
import unnamed.PhotoSlot
import unnamed.PultRequests.OrderApi
import unnamed.RequestSender
import unnamed.AppConfig.CacheDirectory
import unnamed.logDebug

@InjectViewState
class OrderDocumentsPresenter : MvpPresenter<OrderDocumentsView>() {
    /**
     * Set by loadOrder on every call; code that needs a Context falls back to the application
     * context while this is null.
     */
    private var context: Context? = null
    private var orderId = 0L
    /**
     * Stays -1 until a slot is chosen; getOrNull(-1) returns null, so results that arrive without
     * a selection change no slot.
     */
    private var selected = -1
    /**
     * Shared by createPhotoFile, launchCamera and the result handlers; the FOTOAPPARAT result is
     * processed only while this is non-null.
     */
    private var currentPhotoFile: File? = null
    private var handler = Handler(Looper.getMainLooper())
    private var documents = ArrayList<PhotoSlot>()
    private var initialized = false
    /**
     * Once set by a failed camera reply, the shown code never resets it, so later photo clicks go
     * straight to the standard camera.
     */
    private var cameraFallback = false

    /**
     * loadOrder matches Intent ids against docId; an id with no matching entry gets no slot.
     */
    enum class DocType(val docId: Int, val bitIndex: Int) {
        TTN_1(1, 0),
        TTN_2(2, 1),
        TTN_3(3, 2),
        TTN_4(4, 3);
    }

    /**
     * Request codes that onActivityResult uses to tell the camera, Fotoapparat and gallery replies
     * apart.
     */
    private object Requests {
        const val FOTOAPPARAT = 424
        const val CAMERA = 423
        const val GALLERY = 425
    }

    private object Extras {
        const val EXTRA_ORDER_ID = "EXTRA_ORDER_ID_LONG"
        const val EXTRA_DOCS = "EXTRA_DOCS_IDS"

        const val EXTRA_RESULT = "EXTRA_RESULT"
        const val RESULT_FILE_PATH = "RESULT_FILE_PATH"
        const val RESULT_THUMB_BITMAP = "RESULT_THUMB_BITMAP"
    }

    private companion object {
        /**
         * The longest-side limit for the saved gallery image; THUMB_MAX_SIZE is the limit for the
         * slot's preview bitmap.
         */
        const val BITMAP_MAX_SIZE = 1920
        const val THUMB_MAX_SIZE = 250

        /**
         * Compared against the camera reply's EXTRA_RESULT value.
         */
        const val CAMERA_OK = "RESULT_OK"
    }

    /**
     * The file name is the current time in milliseconds. A previous currentPhotoFile is replaced
     * without being deleted, and the directory is created on first use.
     */
    fun createPhotoFile() {
        val ctx = context ?: PultApp.getAppContext()
        val photoDir = File(CacheDirectory.ORDER_DOCS.getFullPath(ctx))
        if (!photoDir.exists()) photoDir.mkdirs()
        currentPhotoFile = File(photoDir, System.currentTimeMillis().toString())
    }

    fun deletePhotoFile() {
        currentPhotoFile?.delete()
        currentPhotoFile = null
    }

    fun onActivityResult(context: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results are ignored, and the selected slot stays empty.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            Requests.CAMERA -> {
                // A reply without the OK marker, or one with an empty path, switches to the
                // standard camera for good and relaunches it.
                if (data?.getStringExtra(Extras.EXTRA_RESULT) == CAMERA_OK) {
                    val file = data.getStringExtra(Extras.RESULT_FILE_PATH)
                    val bitmap = data.getParcelableExtra<Bitmap>(Extras.RESULT_THUMB_BITMAP)

                    if (!file.isNullOrEmpty()) {
                        // The view is refreshed even when `selected` matches no slot.
                        documents.getOrNull(selected)?.filePath = file
                        documents.getOrNull(selected)?.bitmap = bitmap
                        viewState.setData(documents)
                    } else {
                        cameraFallback = true
                        launchCamera()
                    }
                } else {
                    cameraFallback = true
                    launchCamera()
                }
            }

            Requests.FOTOAPPARAT -> {
                // loadBitmap reads the captured file, and saveAsJpeg writes back to the same path,
                // so the slot keeps pointing at the processed image.
                if (currentPhotoFile != null) {
                    val processor = FaceAwareProcessor(
                        context,
                        documents.getOrNull(selected)?.isSelfie ?: false
                    )
                    Dispatchers.execute(
                        Runnable {
                            val result = processor.loadBitmap(currentPhotoFile!!)

                            if (result is PhotoProcessor.SuccessResult) {
                                processor.saveAsJpeg(currentPhotoFile!!)

                                // Slot changes and view calls are posted to the main looper,
                                // because this block runs on a Dispatchers worker.
                                handler.post {
                                    documents.getOrNull(selected)?.filePath =
                                        currentPhotoFile!!.absolutePath
                                    documents.getOrNull(selected)?.bitmap = result.thumb
                                    viewState.setData(documents)
                                }
                            } else {
                                handler.post {
                                    // Any failure that is not an ErrorResult is reported as a
                                    // generic error.
                                    val error =
                                        (result as? PhotoProcessor.ErrorResult)?.error ?: ApiError.genericError()
                                    viewState.showError(error)
                                }
                            }
                        },
                        Dispatchers.Priority.HEAVY
                    )
                }
            }

            Requests.GALLERY -> {
                // The gallery result is only used when a slot was chosen through selectDocument or
                // onPhotoClick.
                if (data != null && selected != -1) {
                    Dispatchers.execute(
                        Runnable {
                            var success = false
                            // Every early return@run leaves success false, and that leads to the
                            // generic error below.
                            run {
                                val bitmapScaled: Bitmap
                                try {
                                    val bitmap = BitmapUtils.decodeBitmapFromIntent(context, data) ?: return@run
                                    val scaled = BitmapUtils.scaleToMaxSide(bitmap, BITMAP_MAX_SIZE, true)
                                    // The thumbnail is derived from the already-scaled bitmap, not
                                    // the original.
                                    bitmapScaled = BitmapUtils.scaleToMaxSide(scaled, THUMB_MAX_SIZE)

                                    // This runs on the worker thread and replaces
                                    // currentPhotoFile, which the posted block below reads later.
                                    createPhotoFile()
                                    if (!BitmapUtils.saveCompressed(currentPhotoFile!!, scaled)) return@run
                                } catch (e: Exception) {
                                    return@run
                                }

                                try {
                                    handler.post {
                                        documents.getOrNull(selected)?.filePath =
                                            currentPhotoFile!!.absolutePath
                                        documents.getOrNull(selected)?.bitmap = bitmapScaled
                                        viewState.setData(documents)
                                    }
                                } catch (e: Exception) {
                                }
                                // Success is marked once the update has been queued; the posted
                                // block runs afterwards on the main thread.
                                success = true
                            }

                            if (!success) {
                                handler.post {
                                    viewState.showError(ApiError.genericError())
                                }
                            }
                        }
                    )
                }
            }
        }
    }


    // =================================================
    // =================     INIT   ====================
    // =================================================
    fun loadOrder(context: Context, i: Intent?) {
        this.context = context
        // Context is refreshed on every call, but slots are built only once, so a repeated call
        // cannot add duplicate slots.
        if (initialized) return
        initialized = true

        // A missing Intent, a missing extra or a non-positive id closes the screen.
        val orderId = i?.getLongExtra(Extras.EXTRA_ORDER_ID, 0L) ?: 0L
        if (orderId > 0) {
            this.orderId = orderId
        } else {
            viewState.closeWithError(ApiError.orderNotFound())
            return
        }

        val docIds = i?.getIntArrayExtra(Extras.EXTRA_DOCS)
        if (docIds != null && docIds.isNotEmpty()) {
            docIds.forEachIndexed { idx, docId ->
                val docType = DocType.values().find { it.docId == docId } ?: return@forEachIndexed
                val photoName = context.getString(R.string.order_doc_name, idx + 1)
                documents.add(
                    PhotoSlot(docType.name, docType.docId, photoName, false)
                )
            }
        }

        if (documents.isNotEmpty()) {
            viewState.setData(documents)
        } else {
            // A message box is shown instead of an empty list when no id matched.
            viewState.showMessageBox()
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // Deletes files left from earlier sessions before any new photo is taken.
        clearPhotoCache()
    }

    fun removeDocument(position: Int) {
        // Only the slot is cleared here; its file stays in the cache directory until
        // clearPhotoCache runs.
        documents.getOrNull(position)?.clear()
        viewState.setData(documents)
    }

    fun onSendClick() {
        if (orderId <= 0) {
            viewState.closeWithError(ApiError.orderNotFound())
        } else if (documents.any { it.hasFilePath() }) {
            sendInBackground()
        } else {
            viewState.showError(ApiError.documentsMissing())
        }
    }

    fun launchCamera() {
        createPhotoFile()
        // createPhotoFile has just assigned currentPhotoFile, and the camera is told to write into
        // it.
        viewState.openStandardCamera(currentPhotoFile!!)
    }

    fun releasePhoto() {
        deletePhotoFile()
    }

    fun selectDocument(position: Int) {
        documents.getOrNull(position)?.let { selectedSlot ->
            if (!selectedSlot.hasFilePath()) {
                selected = position
                viewState.openGallery()
            }
        }
    }

    // чистит кэш и пытается удалить файлы
    fun clearPhotoCache() {
        val ctx = context ?: PultApp.getAppContext()
        val photoCacheDir = File(CacheDirectory.ORDER_DOCS.getFullPath(ctx))

        if (photoCacheDir.exists()) {
            // Deletes only the entries directly in the directory; when listFiles returns null,
            // nothing is deleted.
            photoCacheDir.listFiles()?.forEach(File::delete)
        }
    }

    // непосредственно отправка фоток
    fun sendInBackground() {
        Dispatchers.execute(
            Runnable {
                val data = JSONObject()
                val jsonList = JSONArray()
                var jsonObject: JSONObject? = null

                // Slots whose path is null or empty are left out. Each entry carries the slot
                // index as "id", the Base64 data as "d" and the raw byte count as "s".
                documents.forEach { slot ->

                    slot.filePath?.let { filePath ->
                        if (filePath.isNotEmpty()) {
                            jsonObject = JSONObject()
                            val bytes = File(filePath).readBytes()
                            jsonObject!!.put("id", slot.index)
                            jsonObject!!.put("d", Codecs.ImageCodec.encodeBytesBase64(bytes))
                            // "s" is the file size before encoding, not the length of the Base64
                            // string.
                            jsonObject!!.put("s", bytes.size)

                            jsonList.put(jsonObject)
                        }
                    }
                }

                // отправка документов
                if (jsonList.length() > 0) {
                    data.put("data", jsonList)

                    handler.post {
                        viewState.showSendingProgress()
                    }

                    // The whole order is sent as one request with a 30-second timeout.
                    RequestSender.sendHttp(
                        OrderApi.buildOrderDataUpload(data.toString(), orderId),
                        { json ->
                            logDebug("Sender", "HTTP Response $json")

                            handler.post {
                                viewState.hideSendingProgress()
                            }

                            // Only a status of 1 counts as delivered; a missing status reads as 0
                            // and shows the sending error.
                            if (json.optInt("status") == 1) {
                                viewState.showDocsSentDialog()
                            } else {
                                viewState.showErrorWhileSending()
                            }
                        },
                        { error ->
                            logDebug("Sender", "HTTP ERROR $error")
                            // On a transport error, progress is hidden and the cannot-send dialog
                            // is shown on the main thread.
                            handler.post {
                                viewState.hideSendingProgress()
                                viewState.showCannotSendedDialog()
                            }
                        },
                        timeoutSec = 30
                    )
                }
            },
            Dispatchers.Priority.HEAVY
        )
    }

    fun onPhotoClick(position: Int) {
        // Empty slots open the Fotoapparat screen until a camera failure has set cameraFallback;
        // after that they open the standard camera.
        documents.getOrNull(position)?.let { selectedSlot ->
            if (!selectedSlot.hasFilePath()) {
                selected = position
                if (cameraFallback) {
                    launchCamera()
                } else {
                    viewState.openFotoapparat()
                }
            }
        }
    }
}
