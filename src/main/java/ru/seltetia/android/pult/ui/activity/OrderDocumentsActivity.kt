/*
 * Collects photos of a cargo order's documents for OrderDocumentsPresenter to send. start packs
 * the order id and document type ids into the intent, and onCreate hands that intent to the
 * presenter, which pushes back slots that DocumentsAdapter draws. A slot's buttons call the
 * presenter with the row position. The presenter then opens the app's camera, the device's camera
 * or the gallery, and each result returns to it through onActivityResult. Sending shows progress
 * on the button and ends in a dialog, only one of which exists at a time.
 */
package ru.seltetia.android.pult.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.OrderDocumentsPresenter
import ru.seltetia.android.pult.ui.activity.camera.FotoapparatActivity
import ru.seltetia.android.pult.ui.view.BaseButton
import ru.seltetia.android.pult.ui.view.FontableTextView
import ru.seltetia.android.pult.ui.view.MMessageBox
import unnamed.ActivityOrderDocumentsBinding
import unnamed.AppConfig
import unnamed.ConfirmDialog
import unnamed.ErrorCodes
import unnamed.OrderDocumentsView
import unnamed.PhotoSlot
import unnamed.ThemedActivity
import unnamed.ToastHelper

/**
 * The documents of a cargo order (EXTRA_ORDER_ID_LONG, EXTRA_DOCS_IDS): each slot gets a photo from
 * the camera or the gallery, then all are sent.
 */
class OrderDocumentsActivity : ThemedActivity(), OrderDocumentsView {

    companion object {
        /**
         * Request codes for the three photo sources; they reach the presenter as requestCode in
         * onActivityResult.
         */
        private const val REQUEST_FOTOAPPARAT = 423
        private const val REQUEST_CAMERA = 424
        private const val REQUEST_GALLERY = 425

        /**
         * The companion itself, so starter.start(...) and start(...) are the same call.
         */
        val starter: OrderDocumentsActivity.Companion get() = this

        /**
         * For doc types with docId 3 and 7, EXTRA_DOCS_IDS holds the int array [3, 7] in list
         * order. A context that is not an Activity, such as the application context, needs
         * FLAG_ACTIVITY_NEW_TASK to start an activity.
         */
        fun start(context: Context, orderId: Long, docTypes: List<OrderDocumentsPresenter.DocType>) {
            context.startActivity(
                Intent(context, OrderDocumentsActivity::class.java)
                    .putExtra("EXTRA_ORDER_ID_LONG", orderId)
                    .putExtra("EXTRA_DOCS_IDS", docTypes.map { it.docId }.toIntArray())
                    .apply { if (context !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
            )
        }
    }

    @InjectPresenter
    lateinit var presenter: OrderDocumentsPresenter

    private lateinit var binding: ActivityOrderDocumentsBinding
    /**
     * Created with the activity, before onCreate; its holders reach the presenter through the
     * outer instance.
     */
    private val adapter = DocumentsAdapter()
    /**
     * The result dialog currently shown, kept so a newer one or onDestroy can dismiss it.
     */
    private var dialog: ConfirmDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOrderDocumentsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setTitle(R.string.documents_title)
        binding.documentsList.layoutManager = LinearLayoutManager(this)
        binding.documentsList.adapter = adapter
        binding.sendButton.setOnClickListener { presenter.onSendClick() }
        presenter.loadOrder(this, intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A dialog left open here would outlive the activity's window.
        dialog?.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun setData(documents: List<PhotoSlot>) {
        binding.messageBox.dismiss()
        adapter.documents = documents
        adapter.notifyDataSetChanged()
    }

    override fun showMessageBox() {
        binding.messageBox.showState(MMessageBox.MessageState.EMPTY)
        // The empty state comes with the send button hidden.
        binding.sendButton.visibility = View.GONE
    }

    override fun showError(error: ErrorCodes.ErrorInfo) {
        ToastHelper.showError(this, error)
    }

    override fun closeWithError(error: ErrorCodes.ErrorInfo) {
        ToastHelper.showError(this, error)
        finish()
    }

    /** The app's own camera; it answers with EXTRA_RESULT and RESULT_FILE_PATH. */
    override fun openFotoapparat() {
        // The camera screen is told which cache directory to write into; its answer arrives with
        // REQUEST_FOTOAPPARAT.
        startActivityForResult(
            Intent(this, FotoapparatActivity::class.java)
                .putExtra("EXTRA_FILE_PATH", AppConfig.CacheDirectory.ORDER_DOCS.getFullPath(this)),
            REQUEST_FOTOAPPARAT
        )
    }

    /** The device's camera app, writing into the given file. */
    override fun openStandardCamera(file: File) {
        try {
            // The authority must match a FileProvider declared as the package name plus
            // ".provider"; getUriForFile throws otherwise or if the file lies outside that
            // provider's paths.
            val uri = FileProvider.getUriForFile(this, "$packageName.provider", file)
            // EXTRA_OUTPUT makes the camera app write the picture into the file, and the flag lets
            // it write through the content URI.
            startActivityForResult(
                Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION),
                REQUEST_CAMERA
            )
        } catch (e: Exception) {
            // On any failure, whether from a missing camera app or from the URI, the presenter is
            // told through releasePhoto before the no-activity error shows.
            presenter.releasePhoto()
            ToastHelper.showError(this, ErrorCodes.ErrorInfo.noActivityError())
        }
    }

    override fun openGallery() {
        try {
            // With no app to pick an image, only the error toast shows; unlike the camera path,
            // the presenter is not called.
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY)
        } catch (e: Exception) {
            ToastHelper.showError(this, ErrorCodes.ErrorInfo.noActivityError())
        }
    }

    override fun showSendingProgress() {
        binding.sendButton.setLoading(true)
    }

    override fun hideSendingProgress() {
        binding.sendButton.setLoading(false)
    }

    override fun showDocsSentDialog() {
        showResultDialog(R.string.documents_sent) { finish() }
    }

    override fun showErrorWhileSending() {
        showResultDialog(R.string.documents_send_error, null)
    }

    override fun showCannotSendedDialog() {
        showResultDialog(R.string.documents_cannot_send, null)
    }

    private fun showResultDialog(message: Int, onClose: (() -> Unit)?) {
        // Posted to the UI thread so callers on any thread can open it; the previous dialog is
        // closed first so only one is shown.
        runOnUiThread {
            dialog?.dismiss()
            dialog = ConfirmDialog.builder(this)
                .setTitle(R.string.documents_title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, onClose)
                .build()
            dialog?.show()
        }
    }

    private inner class DocumentsAdapter : RecyclerView.Adapter<DocumentsAdapter.Holder>() {
        var documents: List<PhotoSlot> = emptyList()

        override fun getItemCount(): Int = documents.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_order_document, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val slot = documents[position]
            holder.title.text = slot.description
            holder.thumb.setImageBitmap(slot.bitmap)
            // A slot with a file path shows only remove; one without shows only camera and
            // gallery, so a row offers either taking a photo or discarding it.
            val taken = slot.hasFilePath()
            holder.camera.visibility = if (taken) View.GONE else View.VISIBLE
            holder.gallery.visibility = if (taken) View.GONE else View.VISIBLE
            holder.remove.visibility = if (taken) View.VISIBLE else View.GONE
        }

        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val title: FontableTextView = view.findViewById(R.id.document_title)
            val thumb: ImageView = view.findViewById(R.id.document_thumb)
            val camera: BaseButton = view.findViewById(R.id.document_camera)
            val gallery: BaseButton = view.findViewById(R.id.document_gallery)
            val remove: BaseButton = view.findViewById(R.id.document_remove)

            init {
                // Listeners are set once per holder and read the position at click time, so a
                // recycled holder acts on its current row; a position of -1, given while the
                // adapter's data is changing, is ignored.
                camera.setOnClickListener { if (bindingAdapterPosition >= 0) presenter.onPhotoClick(bindingAdapterPosition) }
                gallery.setOnClickListener { if (bindingAdapterPosition >= 0) presenter.selectDocument(bindingAdapterPosition) }
                remove.setOnClickListener { if (bindingAdapterPosition >= 0) presenter.removeDocument(bindingAdapterPosition) }
            }
        }
    }
}
