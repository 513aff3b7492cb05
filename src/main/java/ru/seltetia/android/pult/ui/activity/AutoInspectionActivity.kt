/*
 * Runs the driver's self-inspection screen: a grid of photo slots, a status message box, a send
 * button and a progress dialog, while AutoInspectionPresenter makes every decision and calls back
 * through the AutoInspectionView methods. onCreate sets up the views and then gives the presenter
 * its context. Slot clicks become adapter positions for selectPhoto or removePhoto. Camera
 * requests go out through takePhotoToFile or openCamera, and their results come back through
 * onActivityResult. The dialogs are created on first use, reused after that, and dismissed in
 * onDestroy.
 */
package ru.seltetia.android.pult.ui.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import java.io.File
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.AutoInspectionPresenter
import ru.seltetia.android.pult.ui.activity.camera.FotoapparatActivity
import ru.seltetia.android.pult.ui.view.MMessageBox
import unnamed.AppConfig
import unnamed.Analytics
import unnamed.AutoInspectionView
import unnamed.ConfirmDialog
import unnamed.ConfirmDialogBuilder
import unnamed.ErrorCodes
import unnamed.ImageAdapter
import unnamed.LoadingDialog
import unnamed.PhotoSlot
import unnamed.ProgressScreenBinding
import unnamed.ThemedActivity
import unnamed.ToastHelper

class AutoInspectionActivity : ThemedActivity(), AutoInspectionView {

    @InjectPresenter
    lateinit var presenter: AutoInspectionPresenter

    private lateinit var binding: ProgressScreenBinding
    /**
     * The adapter and dialogs are nullable because they are built lazily, and the null checks let
     * teardown skip any that were never shown.
     */
    private var adapter: ImageAdapter? = null
    private var progressDialog: LoadingDialog? = null
    private var rationaleDialog: ConfirmDialogBuilder? = null
    private var helpDialog: ConfirmDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets content draw behind the status bar while keeping the layout stable when system bars
        // change.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        binding = ProgressScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Analytics.trackActivityScreen(this, "AutoInspectionActivity")
        setSupportActionBar(binding.topAppBar.root)
        val supportActionBar = supportActionBar
        if (supportActionBar != null) {
            supportActionBar.setTitle(R.string.title_inspection_driver)
            supportActionBar.setDisplayHomeAsUpEnabled(true)
        }
        // The callbacks get the clicked item view, not an index, and onUpClick and onDownClick
        // turn it into a position later.
        adapter = ImageAdapter(this, { onUpClick(it) }, { onDownClick(it) })
        // Two columns in portrait, three in landscape
        val layoutManager =
            GridLayoutManager(this, if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 2 else 3)
        binding.searchResultsList.layoutManager = layoutManager
        binding.searchResultsList.adapter = adapter
        binding.actionButton.setOnClickListener { startInspection() }
        // The message box's action button is the retry for the CONNECTION_ERROR state that
        // showRetry displays.
        binding.messageBox.setOnActionClick { presenter.reload() }
        // This comes after the binding is inflated, because presenter callbacks read the lateinit
        // binding, which throws if it is accessed before assignment.
        presenter.setContext(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_auto_inspection, menu)
        return super.onCreateOptionsMenu(menu)
    }

    fun startInspection() {
        presenter.sendIfReady()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (progressDialog != null) {
            progressDialog!!.dismissDialog()
        }
        if (helpDialog != null) {
            helpDialog!!.dismiss()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        // The help dialog is built once from an inflated layout and then reused. Every other item,
        // including the home-as-up arrow, finishes the activity.
        if (itemId == R.id.menu_help) {
            if (helpDialog == null) {
                helpDialog = ConfirmDialog.newBuilder(this).setTitle(R.string.menu_help).setCustomView(
                    LayoutInflater.from(this).inflate(R.layout.dialog_autoinspection_help, null, false))
                    .setOkButton(R.string.button_ok).build()
            }
            if (helpDialog != null) {
                helpDialog!!.clear()
            }
        } else {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result, whatever its request code, is passed on, and the presenter tells the
        // camera paths apart by the code.
        presenter.onPhotoActivityResult(this, requestCode, resultCode, data)
    }

    override fun showSending() {
        // A single LoadingDialog is reused for each send, so progress updates always reach the
        // dialog that is showing.
        if (progressDialog == null) {
            progressDialog = LoadingDialog()
        }
        progressDialog?.show(this, getString(R.string.sending_photos_wait))
    }

    override fun showWaiting() {
        // The waiting, allowed and blocked states all use the CUSTOM slot and differ only in their
        // text and picture.
        binding.messageBox.putMessage(MMessageBox.MessageState.CUSTOM, getString(R.string.autoinspection_state_wait), null, null, R.drawable.img_man_with_phone, null)
        binding.messageBox.showState(MMessageBox.MessageState.CUSTOM)
    }

    override fun showAllowed() {
        binding.messageBox.putMessage(MMessageBox.MessageState.CUSTOM, getString(R.string.autoinspection_state_allowed), null, null, R.drawable.img_woman_with_phone, null)
        binding.messageBox.showState(MMessageBox.MessageState.CUSTOM)
    }

    override fun showBlocked() {
        binding.messageBox.putMessage(MMessageBox.MessageState.CUSTOM, getString(R.string.status_blocked), null, null, R.drawable.img_man_with_paper, null)
        binding.messageBox.showState(MMessageBox.MessageState.CUSTOM)
    }

    override fun showError(error: ErrorCodes.ErrorInfo) {
        ToastHelper.showError(this, error)
    }

    override fun showSendError() {
        if (rationaleDialog == null) {
            rationaleDialog = ConfirmDialogBuilder(this)
        }
        // Confirming the dialog retries through sendIfReady, the same call the action button
        // makes.
        rationaleDialog?.show { presenter.sendIfReady() }
    }

    fun onUpClick(view: View) {
        // getChildAdapterPosition returns -1 (NO_POSITION) when the view has no bound position, so
        // the click is ignored instead of sending an invalid index.
        val position = binding.searchResultsList.getChildAdapterPosition(view)
        if (position >= 0) {
            presenter.selectPhoto(position)
        }
    }

    fun onDownClick(view: View) {
        val position = binding.searchResultsList.getChildAdapterPosition(view)
        if (position >= 0) {
            presenter.removePhoto(position)
        }
    }

    override fun takePhotoToFile(file: File) {
        var stringExtra: String?
        try {
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                stringExtra = "ru.seltetia.android.pult.provider"
                val imageUri = FileProvider.getUriForFile(this, stringExtra, file)
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                val resInfoList = packageManager.queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY)
                val iterator = resInfoList.iterator()
                while (iterator.hasNext()) {
                    val resolveInfo = iterator.next()
                    val packageName = resolveInfo.activityInfo.packageName
                    grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
            } else {
                // Before N, a plain file URI is accepted by the camera app.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file))
            }
            // Request code 111 marks this capture, separate from 110 used by openCamera.
            startActivityForResult(cameraIntent, 111)
        } catch (e: Exception) {
            // Any failure here, such as no camera app or an authority that does not resolve,
            // removes the file the presenter prepared for the photo.
            presenter.deletePhotoFile()
        }
    }

    override fun openCamera(isSelfie: Boolean) {
        val intent = Intent(this, FotoapparatActivity::class.java)
        // These extras tell the in-app camera which processor to use and where to save, and the
        // front camera is requested only for a selfie.
        intent.putExtra("EXTRA_PROCESSOR_TYPE", "TYPE_PROCESSOR_AUTO_INSPECTION")
        intent.putExtra("EXTRA_FILE_PATH", AppConfig.CacheDirectory.PHOTO_VALIDATOR.getFullPath(this))
        if (isSelfie) {
            intent.putExtra("EXTRA_SHOW_FRONT_CAMERA", true)
        }
        startActivityForResult(intent, 110)
    }

    override fun hideSending() {
        if (progressDialog != null) {
            progressDialog!!.dismissDialog()
        }
    }

    override fun showProgress() {
        binding.searchProgress.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        binding.searchProgress.visibility = View.GONE
    }

    override fun close() {
        finish()
    }

    override fun hideRetry() {
        binding.messageBox.dismiss()
    }

    override fun showRetry() {
        binding.messageBox.showState(MMessageBox.MessageState.CONNECTION_ERROR)
    }

    override fun showPhotoList() {
        binding.contentLayout.visibility = View.VISIBLE
    }

    override fun hidePhotoList() {
        binding.contentLayout.visibility = View.GONE
    }

    override fun setPhotos(data: List<PhotoSlot>) {
        // The whole list is replaced, so the full grid is redrawn.
        adapter?.setItems(data)
        adapter?.notifyDataSetChanged()
    }

    override fun setSendProgress(progress: Int) {
        // Posting to the UI thread lets callers report progress from any thread.
        runOnUiThread { progressDialog?.setProgress(progress) }
    }

    companion object
}
