/*
 * Runs a vehicle photo-inspection screen. On first attach it checks the work state, wipes cached
 * photo files, fetches the photo-validator state and makes sure an AES key exists. The server's
 * templates fill the photos slot list. Slots are filled in one of two ways: from a camera result
 * (request 110), or, as a fallback, by capturing to a file (request 111) that is decoded on a
 * background pool. Both paths write into the slot chosen by selectPhoto, so selectedIndex must be
 * set before a result arrives. Once every slot has a file, trySend encrypts and uploads the
 * photos, and the response status decides whether the screen closes.
 */
package ru.seltetia.android.pult.mvp.presenter

import unnamed.ErrorCodes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import java.io.File
import moxy.InjectViewState
import moxy.MvpPresenter
import org.json.JSONObject
import ru.seltetia.android.pult.application.PultApp
import unnamed.ApiErrors
import unnamed.AppConfig
import unnamed.AutoInspectionView
import unnamed.CryptoManager
import unnamed.DebugSettings
import unnamed.Dispatchers
import unnamed.FaceAwareProcessor
import unnamed.PhotoProcessor
import unnamed.PhotoSlot
import unnamed.PultRequests
import unnamed.RequestSender
import unnamed.RequestType
import unnamed.ResponseParser
import unnamed.WorkStatusManager
import unnamed.logDebug

@InjectViewState
class AutoInspectionPresenter() : MvpPresenter<AutoInspectionView>() {

  companion object {

    /**
     * Compared with the response "status" in trySend; any other value shows the generic send
     * error.
     */
    const val RESULT_SUCCESS = 1
    const val RESULT_INCORRECT_PHOTOS = -2
  }

  private var context: Context? = null
  private var carState: String? = null
  /**
   * Once true, every later selectPhoto captures straight to a file instead of opening the camera;
   * nothing in this class resets it.
   */
  private var photoPending = false
  /**
   * Capture target created by createPhotoFile and read when result 111 arrives; deletePhotoFile
   * clears it.
   */
  private var photoFile: File? = null
  /**
   * Blocks overlapping uploads; set in trySend and cleared in both response callbacks.
   */
  private var sending = false
  private var mainHandler = Handler(Looper.getMainLooper())

  private var photos = ArrayList<PhotoSlot>()
  /**
   * Slot that the next capture result fills; -1 makes getOrNull return null, so writes become
   * no-ops.
   */
  private var selectedIndex = -1

  override fun onFirstViewAttach() {
    super.onFirstViewAttach()

    // Проверка состояния работ
    if (!WorkStatusManager.HashState.isAutoInspectionNeeded()) {
      viewState.showError(ErrorCodes.ErrorInfo.workNotReady())
      viewState.close()
      return
    }

    // Очистка старых фото
    clearCachedPhotos()

    // Запрос состояния фотовалидации
    refreshState()

    // Если ключ не готов — генерируем
    if (!CryptoManager.aesKey.isValid()) {
      // trySend checks validity again and regenerates the key if needed, so an upload never starts
      // with an invalid key.
      CryptoManager.generateKey()
    }
  }

  fun removePhoto(position: Int) {
    // An out-of-range position is ignored, but the list is still re-published to the view.
    photos.getOrNull(position)?.clear()
    viewState.setPhotos(photos)
  }

  fun selectPhoto(position: Int) {
    val slot = photos.getOrNull(position) ?: return
    if (slot.hasFilePath()) return // Уже есть фото — не открываем камеру

    selectedIndex = position
    if (photoPending) {
      createPhotoFile()
    } else {
      viewState.openCamera(slot.isSelfie)
    }
  }

  fun onPhotoActivityResult(context: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    // A cancelled capture leaves the selected slot unchanged.
    if (resultCode != Activity.RESULT_OK) return

    when (requestCode) {
      // A non-empty path fills the selected slot. A missing path, or an extra other than
      // "RESULT_OK", switches to file mode and starts a file capture for the same slot at once.
      110 -> {
        if (data?.getStringExtra("EXTRA_RESULT") == "RESULT_OK") {
          val path = data.getStringExtra("RESULT_FILE_PATH")
          @Suppress("DEPRECATION")
          val thumb = data.getParcelableExtra<Bitmap>("RESULT_THUMB_BITMAP")

          if (path.isNullOrEmpty()) {
            photoPending = true
            createPhotoFile()
          } else {
            photos.getOrNull(selectedIndex)?.filePath = path
            photos.getOrNull(selectedIndex)?.bitmap = thumb

            // Copies the single shot into every slot, so sendIfReady passes after one photo.
            if (DebugSettings.isTakeOnePhoneDebug()) {
              photos.forEach { slot ->
                slot.filePath = path
                slot.bitmap = thumb
              }
            }
            viewState.setPhotos(photos)
          }
        } else {
          // Снимок не получен — дальше снимаем в файл
          photoPending = true
          createPhotoFile()
        }
      }

      111 -> {
        if (photoFile == null) return
        val processor = FaceAwareProcessor(context, false)

        // Decoding runs on the heavy pool and view updates are posted to the main thread.
        // selectedIndex and photoFile are read when the post runs, not when capture started.
        Dispatchers.execute({
          val result = processor.loadBitmap(photoFile!!)

          when (result) {
            is PhotoProcessor.SuccessResult -> {
              // The processor writes to photoFile before its path is stored in the slot.
              processor.saveAsJpeg(photoFile!!)
              mainHandler.post {
                photos.getOrNull(selectedIndex)?.filePath = photoFile!!.absolutePath
                photos.getOrNull(selectedIndex)?.bitmap = result.thumb
                viewState.setPhotos(photos)
              }
            }
            else -> {
              mainHandler.post {
                // A non-success result that carries no ErrorResult error falls back to the generic
                // processing error.
                viewState.showError(
                  (result as? PhotoProcessor.ErrorResult)?.error ?: ErrorCodes.ErrorInfo.photoProcessingError()
                )
              }
            }
          }
        }, Dispatchers.Priority.HEAVY)
      }
    }
  }

  fun setContext(context: Context) {
    this.context = context
  }

  fun sendIfReady() {
    // all() is true on an empty list, so zero slots count as ready.
    val allReady = photos.all { it.hasFilePath() }

    if (allReady) {
      trySend()
    } else {
      viewState.showError(ErrorCodes.ErrorInfo.photosIncomplete())
    }
  }

  fun reload() {
    refreshState()
  }

  private fun refreshState() {
    viewState.hideRetry()
    viewState.showProgress()
    viewState.hidePhotoList()

    // Reset so that a failed request leaves carState null, which trySend treats as a non-test
    // state.
    carState = null

    RequestSender.sendWithCache(
      request = PultRequests.PhotoValidatorApi.getState(),
      onResponse = { response ->
        viewState.hideProgress()
        val pv = response.optJSONObject("pv")
        if (pv == null) {
          viewState.showError(ErrorCodes.ErrorInfo.noData())
          viewState.close()
          return@sendWithCache
        }

        pv.optJSONObject("body")?.let { carState = it.optString("car_state") }

        when (carState) {
          "state_allowed" -> {
            // The allowed and wait states hide the list without clearing the photos.
            viewState.hidePhotoList()
            viewState.showAllowed()
          }
          "state_wait" -> {
            viewState.hidePhotoList()
            viewState.showWaiting()
          }
          else -> {
            photos.clear()
            photos.addAll(ResponseParser.parseTemplates(pv))

            when {
              // With the state "state_block" and no templates, the blocked screen shows; if
              // templates exist, the list shows as usual.
              photos.isEmpty() && carState == "state_block" -> {
                viewState.hidePhotoList()
                viewState.showBlocked()
              }
              photos.isEmpty() -> {
                viewState.showError(ErrorCodes.ErrorInfo.noData())
                viewState.close()
              }
              else -> {
                // Positions passed to selectPhoto and removePhoto refer to this sorted order.
                photos.sortBy { it.index }
                viewState.showPhotoList()
                viewState.setPhotos(photos)
              }
            }
          }
        }
      },
      onError = { _, e ->
        viewState.hideProgress()
        viewState.showRetry()
        viewState.showError(ErrorCodes.ErrorInfo.networkError())
        logDebug("Sender", "HTTP ERROR $e")
      },
      timeoutSec = 20L
    )
  }

  private fun createPhotoFile() {
    // Falls back to the application context when setContext was not called; the !! throws if that
    // is null too.
    val path = AppConfig.CacheDirectory.PHOTO_VALIDATOR.getFullPath(context ?: PultApp.getAppContext()!!)
    val dir = File(path)
    if (!dir.exists()) dir.mkdirs()
    // A timestamp name gives each capture a new file; older files stay until clearCachedPhotos or
    // deletePhotoFile runs.
    photoFile = File(dir, System.currentTimeMillis().toString())
    viewState.takePhotoToFile(photoFile!!)
  }

  fun deletePhotoFile() {
    photoFile?.delete()
    photoFile = null
  }

  private fun clearCachedPhotos() {
    val path = AppConfig.CacheDirectory.PHOTO_VALIDATOR.getFullPath(context ?: PultApp.getAppContext()!!)

    val dir = File(path)
    if (dir.exists()) {
      // Deletes only direct children; a null listing is skipped.
      dir.listFiles()?.forEach { it.delete() }
    }
  }

  /** Попытка отправки — проверяет ключ, запускает запрос в фоне */
  private fun trySend() {
    if (sending) return

    val cp = CryptoManager.aesKey
    if (!cp.isValid()) {
      viewState.showError(ErrorCodes.ErrorInfo.keyNotReady())
      // After regenerating the key it returns without sending, so sendIfReady must be called
      // again.
      CryptoManager.generateKey()
      return
    }

    sending = true
    viewState.showSending()

    Dispatchers.execute({
      // The query and block states upload with the test flag set.
      val isTestState = carState == "state_query" || carState == "state_block"
      val request = PultRequests.PhotoValidatorApi.sendPhotos(cp, photos, isTestState) { progress ->
        mainHandler.post {
          viewState.setSendProgress(progress)
        }
      }
      logDebug("Sender", "HTTP ${RequestType.PHOTO_VALIDATOR_SEND_PICS.name.uppercase()} $request")
      RequestSender.sendOkHttp(
        request = request,
        onResponse = { response: JSONObject ->
          logDebug("Sender", "HTTP Response ${RequestType.PHOTO_VALIDATOR_SEND_PICS.name.uppercase()} $response")
          sending = false
          viewState.hideSending()
          when (response.optInt("status")) {
            RESULT_SUCCESS -> {
              // On success the cached files are removed, the work is marked started and the screen
              // closes.
              clearCachedPhotos()
              WorkStatusManager.markStarted()
              viewState.close()
            }
            RESULT_INCORRECT_PHOTOS -> {
              // The slots keep their paths, so the user must remove and retake the photos before
              // sending again.
              viewState.setPhotos(photos)
              viewState.showError(ErrorCodes.ErrorInfo.photosIncomplete())
            }
            else -> viewState.showSendError()
          }
        },
        onError = { _, _ ->
          sending = false
          mainHandler.post {
            // Unlike onResponse, the error path posts its view updates to the main thread.
            viewState.hideSending()
            viewState.showSendError()
          }
        },
        timeoutSec = 30L
      )
    }, Dispatchers.Priority.HEAVY)
  }
}
