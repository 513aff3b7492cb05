/*
 * Hosts a registration form whose fields live on the host activity, either the driver or the auto
 * registration screen, and shows them in a RecyclerView through FieldListAdapter. Clicks on photo,
 * date and checkbox rows come back through adapter callbacks. Photo rows open a chooser that
 * starts either the in-app camera screen or a gallery pick; results arrive in onActivityResult and
 * are written into the chosen PhotoField. Submit validates every field, then either scrolls to the
 * first error or asks the host activity to send the application. Testers also get a switch that
 * suppresses sending and a checkbox that fills every field with mock values.
 */
package unnamed

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker
import java.io.File
import java.util.Calendar
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.registration.RegistrationDriverPresenter.ApplicationStatus
import ru.seltetia.android.pult.ui.activity.camera.FotoapparatActivity
import ru.seltetia.android.pult.ui.activity.registration.RegistrationAutoActivity
import ru.seltetia.android.pult.ui.activity.registration.RegistrationDriverActivity
import unnamed.FieldForm.CheckableTextField
import unnamed.FieldForm.DateField
import unnamed.FieldForm.DateLimit
import unnamed.FieldForm.PhotoField
import unnamed.FieldForm.SelectField
import unnamed.FieldForm.TextField
import unnamed.RealtimeSettingsManager.TesterRegistry as RealtimeSettingsManager

class RegistrationFormFragment : RegistrationInfoFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView, so most callers reach views through
     * safe calls.
     */
    private var binding: RegistrationFormBinding? = null
    private var adapter: FieldListAdapter? = null
    private var hintHelper: ConfirmDialogBuilder? = null
    private var optionsDialog: SelectionDialog? = null
    private val REQUEST_CODE_PICK = 110
    private val REQUEST_CODE_CAMERA = 111
    /**
     * Adapter position of the photo row whose result is awaited; -1 means none, and
     * onActivityResult resets it after every result.
     */
    private var selectedIndex = -1
    /**
     * Lets the background image work hand its field update back to the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * REQUEST_CODE_CAMERA carries the gallery pick, decoded off-thread. REQUEST_CODE_PICK carries
     * the in-app camera screen's file path and thumbnail.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_CAMERA -> {
                // Copied now because selectedIndex is reset to -1 at the end of this method,
                // before the queued decode runs.
                val index = selectedIndex
                if (data != null && index != -1) {
                    Dispatchers.execute({
                        processPickedImage(data, index)
                    })
                }
            }
            REQUEST_CODE_PICK -> {
                if (resultCode == Activity.RESULT_OK && selectedIndex != -1) {
                    // The camera screen reports success through its own string extra as well as
                    // the result code; anything else shows an error.
                    if (data != null && data.getStringExtra("EXTRA_RESULT") == "RESULT_OK") {
                        val path = data.getStringExtra("RESULT_FILE_PATH")
                        val thumb = data.getParcelableExtra<Bitmap>("RESULT_THUMB_BITMAP")

                        val s = items?.getOrNull(selectedIndex) as? PhotoField
                        s?.run {
                            photoPath = path
                            photo = thumb
                        }

                        // With the tester checkbox on, one photo fills every photo field, each
                        // select takes its first option, text fields get a formatted helper text
                        // (an inputType of 4098) or their hint, and dates become now.
                        if (RealtimeSettingsManager.hasRole(RealtimeSettingsManager.UserRole.TESTER) && binding?.testerCheckbox?.isChecked == true) {
                            // поставить все моки хотя бы
                            items?.forEach {
                                when (it) {
                                    is PhotoField -> {
                                        it.photoPath = path
                                        it.photo = thumb
                                    }
                                    is SelectField -> {
                                        it.setChosenValue(it.options?.firstOrNull()?.second )
                                    }
                                    is TextField -> {
                                        if (it.inputType == 4098)
                                            it.inputText = AddressFormatter.format(it.helperText ?: "")
                                        else
                                            it.inputText = it.hint
                                    }
                                    is DateField -> it.date = Calendar.getInstance()
                                    else -> {}
                                }
                            }
                            // The whole list may have changed, so every row is rebound rather than
                            // just the picked one.
                            adapter?.notifyDataSetChanged()
                        }


                        // Only runs when the selected row really is a PhotoField.
                        s?.also { adapter?.notifyItemChanged(selectedIndex) }
                    }
                    else {
                        context?.let { ToastHelper.showError(it, ErrorCodes.resultError()) }
                    }
                }
            }
        }
        selectedIndex = -1
    }

    /**
     * Decodes the picked image, limits it to 1920 px on its longer side and makes a 250 px
     * thumbnail. It saves the large copy to a new cache file, and only after a successful save
     * posts the field update to the main thread. A failed decode, a null save result or any
     * exception shows a generic error.
     */
    private fun processPickedImage(data: Intent, index: Int) {
        try {
            BitmapUtils.instance.decodeBitmapFromIntent(requireContext(), data)?.apply {
                val p = BitmapUtils.instance.scaleToMaxSide(this, 1920, true).let { b ->
                    val half = BitmapUtils.instance.scaleToMaxSide(b, 250)

                    val tempFile = createTempImageFile()
                    val s = BitmapUtils.instance.saveCompressed(tempFile, b)
                    // p is null when the save result is null or false, which triggers the error
                    // toast below.
                    return@let s?.takeIf { it }?.let {
                        mainHandler.post {
                            updatePhotoItem(index, tempFile, half)
                        }
                    }
                }

                if (p == null) {
                    context?.let { ToastHelper.showError(it, ErrorCodes.genericError()) }
                }

            } ?: context?.let { ToastHelper.showError(it, ErrorCodes.genericError()) }
        }
        catch (e: Exception) {
            context?.let { ToastHelper.showError(it, ErrorCodes.genericError()) }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = RegistrationFormBinding.inflate(inflater, container, false)

        val context = inflater.context
        // The three lambdas route photo, date and checkbox row clicks back to this fragment by
        // view.
        adapter = FieldListAdapter(context, { v -> onPhotoClicked(v) },{ v -> showDatePicker(v) }, { v -> toggleCheckbox(v) })
        binding!!.recyclerView.layoutManager = LinearLayoutManager(context)
        binding!!.recyclerView.isFocusable = false
        binding!!.recyclerView.adapter = adapter
        // Nested scrolling is off so the enclosing root view does the scrolling, which
        // validateAndSubmit relies on to reach an error row.
        binding!!.recyclerView.isNestedScrollingEnabled = false
        binding!!.recyclerView.addItemDecoration(DividerDecoration(DisplayUtils.instance.intDpToPixels(
            context,
            12
        ), 0))
        binding!!.submitButton.setOnClickListener { v ->
            onSubmitClick(v)
        }

        // The submit label is set here and again in bindViews; here only the driver activity's
        // state is read.
        val isRepair = (activity as? RegistrationDriverActivity)
            ?.presenterState == ApplicationStatus.NEED_FIXING
        binding!!.submitButton.set_text(if (isRepair) R.string.reg_submit_fix else R.string.reg_submit)
        binding!!.helperInclude.helperView.setOnClickListener { v ->
            onCancelClick(v)
        }

        val cact = activity as? RegistrationDriverActivity

        cact?.supportActionBar?.setTitle(R.string.menu_registration)

        if (RealtimeSettingsManager.hasRole(RealtimeSettingsManager.UserRole.TESTER)) {
            binding?.testerSwitch?.visibility = View.VISIBLE
            // Only the tester role sees the switch and mock checkbox.
            binding?.testerCheckbox?.run {
                visibility = View.VISIBLE
                // вначале всегда включено
                isChecked = true
            }
        }


        return binding?.root
    }


    /**
     * Dismisses open dialogs so they don't outlive the view they were shown for.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        hintHelper?.dismiss()
        optionsDialog?.dismiss()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        bindViews()
    }

    /**
     * Treats the indexes as one contiguous run starting at the set's first element, e.g. {3, 4, 5}
     * becomes a range of 3 items at position 3; an empty set makes first() throw.
     */
    fun notifyItemsVisibilityChanged(indexes: Set<Int>, visible: Boolean) {
        if (visible) adapter?.notifyItemRangeInserted(indexes.first(), indexes.size)
        else adapter?.notifyItemRangeRemoved(indexes.first(), indexes.size)

        adapter?.setFields(items ?: emptyList())
    }

    override fun onRetry() {
        super.onRetry()
        Analytics.instance.trackFragmentScreen(this, "RegistrationFormFragment")
    }


    fun refreshAdapter() {
        // Retries every 150 ms while the list is computing its layout. A null binding also takes the
        // delayed path, so the retry repeats until a view exists.
        binding?.recyclerView
            ?.takeIf { !it.isComputingLayout }
            ?.also { adapter?.updateFields(items ?: emptyList())  }
            ?: runDelayed(150) { refreshAdapter() }
    }

    /**
     * Reloads all fields from the host and shows the fixing notice and helper block only while the
     * application needs fixing.
     */
    fun bindViews() {
        val ps = presenterState

        adapter?.run {
            setFields(items ?: emptyList())
            notifyDataSetChanged()
        }

        binding?.fixingNotice?.visibility = if (ps == ApplicationStatus.NEED_FIXING) {
            View.VISIBLE
        } else {
            View.GONE
        }


        binding?.submitButton?.set_text(when (ps) {
            ApplicationStatus.NEED_FIXING -> R.string.reg_submit_fix
            else -> R.string.reg_submit
        })


        if (ps == ApplicationStatus.NEED_FIXING) {
            binding?.helperInclude?.root?.visibility = View.VISIBLE
        } else {
            binding?.helperInclude?.root?.visibility = View.GONE
        }
    }

    /**
     * Resolves the clicked row to an adapter position and remembers it for the result callbacks.
     * The chooser dialog is built once and reused. Each click resets it to the first option and
     * titles it with the photo field's hint.
     */
    private fun onPhotoClicked(v: View) {
        val i = binding?.recyclerView?.getChildAdapterPosition(v) ?: -1

        if (i >= 0) {
            selectedIndex = i
            if (optionsDialog == null) {
                optionsDialog = SelectionDialog.create(requireContext())
                    .setItemsFromStrings(listOf(
                        getString(R.string.selection_take_photo),
                        getString(R.string.selection_photo_from_gallery)
                    ))
                    .setNegativeButton(R.string.close) {
                        // The choice is read when the close button is pressed: 0 opens the camera
                        // screen, 1 the gallery.
                        val i2 = optionsDialog?.selectedIndex ?: -1
                        if (i2 == 0) { // камера
                            val intent = Intent(v.context, FotoapparatActivity::class.java).putExtra(
                                "EXTRA_FILE_PATH", AppConfig.CacheDirectory.REGISTRATION.getFullPath(v.context))

                            items?.getOrNull(selectedIndex)?.also {
                                // Selfie fields get a face placeholder and the front camera.
                                if (it.fieldType == FieldForm.FieldId.SELFIE) {
                                    intent.putExtra("EXTRA_PLACEHOLDER", "PLACEHOLDER_FACE")
                                    intent.putExtra("EXTRA_SHOW_FRONT_CAMERA", true)
                                }
                            }

                            // The camera screen writes into the registration cache directory and
                            // answers under REQUEST_CODE_PICK.
                            startActivityForResult(intent, REQUEST_CODE_PICK)
                        }
                        else if (i2 == 1) { // альбом
                            val galleryIntent =
                                Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                            // If no app can handle the gallery pick, the exception is caught and
                            // nothing is started.
                            try {
                                startActivityForResult(galleryIntent, REQUEST_CODE_CAMERA)
                            } catch (ex: ActivityNotFoundException) {
                                System.currentTimeMillis()
                            }

                        }
                    }
                    .setPositiveButton(R.string.cancel)
                    .build()
            }

            val item = items?.getOrNull(i)
            optionsDialog?.setSelectedIndex(0)
            optionsDialog?.setTitle((item as? PhotoField)?.hint ?: "")
            optionsDialog?.clear()
        }
    }

    private fun onSubmitClick(v: View) {
        validateAndSubmit()
    }

    /**
     * With the tester switch on, only an "OK" toast appears and nothing is sent. Otherwise the
     * driver activity's send is tried first, then the auto activity's.
     */
    private fun proceedToNext() {

        val testerEnabled = RealtimeSettingsManager.hasRole(RealtimeSettingsManager.UserRole.TESTER) && binding?.testerSwitch?.isChecked == true
        if (testerEnabled) {
            ToastHelper.showMessage(requireContext(), "OK")
        }
        else {

            (activity as? RegistrationDriverActivity)?.onSendApplication()
                ?: (activity as? RegistrationAutoActivity)?.sendApplication()

        }
    }

    /**
     * The keyboard is hidden and focus cleared first so text still being edited is committed
     * before validation.
     */
    private fun validateAndSubmit() {
        activity?.hideKeyboard()
        adapter?.clearChildFocus()

        // The pair holds whether all fields passed and the position of the first failing field.
        val r = adapter?.validateFields()

        if (r?.first == true) {
            proceedToNext()
        }
        else {
            val i = r?.second ?: -1

            if (i >= 0) {
                // прокручиваем к полю с ошибкой
                val recv = binding?.recyclerView

                // Target offset is the list's top inside the root plus the failing child's top,
                // e.g. 200 + 340 scrolls to 540. A total of 0 or less does not scroll.
                val y = (recv?.y ?: 0.0f) + (recv?.getChildAt(i)?.y ?: 0.0f)

                if (y > 0.0f) {
                    val v = binding?.root
                    v?.smoothScrollTo(0, y.toInt())
                }
            }
        }
    }

    private fun showDatePicker(v: View) {
        val i = binding?.recyclerView?.getChildAdapterPosition(v) ?: -1


        if (i >= 0) {
            val item = items?.getOrNull(i)

            if (item is DateField) {
                val calendar = Calendar.getInstance()

                context?.let {

                    val constraints = CalendarConstraints.Builder()
                        .setFirstDayOfWeek(Calendar.MONDAY)

                    // MAX_CURRENT_DATE allows only days before now; MIN_CURRENT_DATE allows today
                    // onward; other limits leave the calendar unrestricted.
                    when (item.dateLimit) {
                        DateLimit.MAX_CURRENT_DATE -> constraints.setValidator(DateValidatorPointBackward.before(calendar.timeInMillis))
                        DateLimit.MIN_CURRENT_DATE -> constraints.setValidator(DateValidatorPointForward.now())
                        else -> {}
                    }

                    val dialog = MaterialDatePicker.Builder.datePicker()
                            .setTitleText(R.string.label_date)
                            .setSelection((item.date ?: calendar).timeInMillis).setCalendarConstraints(constraints.build()).build()


                    dialog.addOnPositiveButtonClickListener {
                        // A new Calendar is created only for an empty field; the picked millis
                        // then overwrite its time.
                        if (item.date == null) {
                            item.date = Calendar.getInstance()
                        }

                        item.date?.timeInMillis = it
                        adapter?.notifyItemChanged(i)

                    }

                    dialog.show(childFragmentManager, "datePickerDialog")
                }

            }
        }
    }

    /**
     * Flips the checked state of a checkable row and rebinds just that row.
     */
    private fun toggleCheckbox(v: View) {
        val i = binding?.recyclerView?.getChildAdapterPosition(v) ?: -1
        if (i >= 0) {
            val t = items?.getOrNull(i)
            if (t is CheckableTextField) {
                t.checked = !t.checked
                adapter?.notifyItemChanged(i)
            }
        }
    }


    /**
     * The tip dialog is created lazily, and confirming it reruns validation and submit.
     */
    fun showValidationTip() {
        if (hintHelper == null) hintHelper = context?.let { ConfirmDialogBuilder(it) }
        hintHelper?.show { validateAndSubmit() }
    }

    private fun onCancelClick(v: View) {
        updateInfo()
    }


    /**
     * Creates the registration cache directory if needed and names the file by the current millis,
     * so two files made in the same millisecond share a name.
     */
    private fun createTempImageFile(): File {
        val dir = File(AppConfig.CacheDirectory.REGISTRATION.getFullPath(requireContext())).also {
            if (!it.exists()) it.mkdirs()
        }

        return File(dir, "${System.currentTimeMillis()}.jpg")
    }

    /**
     * The parameter is the index captured before the result arrived, not the fragment's
     * selectedIndex field, which is already reset by now.
     */
    private fun updatePhotoItem(selectedIndex: Int, tempFile: File, half: Bitmap) {
        (items?.getOrNull(selectedIndex) as? PhotoField)?.run {
            photoPath = tempFile.absolutePath
            photo = half
            adapter?.notifyItemChanged(selectedIndex)
        }
    }


    /**
     * Fields come from whichever registration activity hosts the fragment; null when neither does.
     */
    private val items get() = ((activity as? RegistrationDriverActivity)?.fields)
        ?: ((activity as? RegistrationAutoActivity)?.fields)

    private val presenterState get() = ((activity as? RegistrationDriverActivity)?.presenterState)
        ?: ((activity as? RegistrationAutoActivity)?.state)
}
