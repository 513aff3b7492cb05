/*
 * Runs the taxi settings screen: a list of setting items, a radius slider with min and max labels
 * and plus and minus buttons, two toggle buttons shown by feature flag, and loading, saving and
 * error feedback. The presenter drives the screen through the view methods, and user input goes
 * back to it through adapter callbacks, button listeners and the slider listener, which ends in
 * forwardSliderChange. The binding exists only between onCreateView and onDestroyView, so every
 * view access goes through binding?. and does nothing outside that window. rangeMode is set by
 * showRadiusPicker and read by both slider text formatters.
 */
package ru.seltetia.android.pult.ui.screens.ap_settings.v2

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.google.android.material.slider.Slider
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.ui.view.MMessageBox
import unnamed.Analytics
import unnamed.AppVariant
import unnamed.BaseApSettFragment
import unnamed.ConfirmDialogBuilder
import unnamed.ErrorCodes
import unnamed.FeatureFlags
import unnamed.ItemListAdapter
import unnamed.LoadingDialog
import unnamed.LocalizedActivity
import unnamed.NumberFormatter
import unnamed.PultSettings
import unnamed.RadiusSteps
import unnamed.DisplayUtils
import unnamed.SoundPlayer
import unnamed.SliderChangeListener
import unnamed.SpacingItemDecoration
import unnamed.TaxiBinding
import unnamed.TaxiSettingsView
import unnamed.ToastHelper
import unnamed.AbstractBase

class APSettTaxiFragmentV2 : BaseApSettFragment<APSettTaxiPresenterV2>(), TaxiSettingsView {
    private var binding: TaxiBinding? = null
    /**
     * Main-thread scope that hosts the auto-step loop, so the loop can touch the slider directly.
     */
    private val scope = MainScope()
    private var adapter: ItemListAdapter? = null
    private var progressDialog: LoadingDialog? = null
    private var dialog: ConfirmDialogBuilder? = null
    /**
     * Holds at most one auto-step loop, because startAutoStep cancels any previous job before
     * launching a new one.
     */
    private var autoStepJob: Job? = null
    /**
     * Precision passed to NumberFormatter.formatDistancePrecise; it starts at 1 and only
     * showRadiusPicker changes it.
     */
    private var rangeMode = 1

    /**
     * Filled by the Moxy binder. onCreateView reads it at once through bound references such as
     * presenter::onItemClicked, so it must already be injected by then.
     */
    @InjectPresenter
    override lateinit var presenter: APSettTaxiPresenterV2

    override fun showItems(items: List<AbstractBase>) {
        adapter?.updateItems(items)
    }

    override fun showRadiusSelection() {
        binding?.sliderContainer?.visibility = View.GONE
    }

    /**
     * The range and value are set first, then the step and rangeMode are derived from the selected
     * value and bounds; the labels are refreshed last.
     */
    override fun showRadiusPicker(minMeters: Int, maxMeters: Int, selectedMeters: Int) {
        binding?.sliderContainer?.visibility = View.VISIBLE
        binding?.radiusSlider?.valueFrom = minMeters.toFloat()
        binding?.radiusSlider?.valueTo = maxMeters.toFloat()
        binding?.radiusSlider?.value = selectedMeters.toFloat()

        try {
            val step = RadiusSteps.calculateStep(selectedMeters, minMeters, maxMeters).toFloat()
            binding?.radiusSlider?.stepSize = step
            // Определяем режим отображения на основе шага
            rangeMode = when {
                // The branches are tried in order. A step of 50 gives 3. Exactly 100 gives 1,
                // because it is checked before the 250 branch. 200 gives 2, and 500 falls through
                // to 1.
                step <= 50 -> 3
                step == 100f -> 1
                step <= 250 -> 2
                else -> 1
            }
        } catch (e: IllegalArgumentException) {
            // Тихая обработка - шаг и режим остаются прежними
        }

        // Подписи минимального и максимального значений
        val context = context
        // The labels are only refreshed while the fragment has a context.
        if (context != null) {
            binding?.minLabel?.text = NumberFormatter.formatDistance(context, minMeters)
            binding?.maxLabel?.text = NumberFormatter.formatDistance(context, maxMeters)
        }
    }

    /**
     * Clamps into the slider range before assigning. With a range of 500..5000, 6000 becomes 5000
     * and 100 becomes 500.
     */
    override fun setRadius(meters: Float) {
        binding?.radiusSlider?.apply {
            this.value = when {
                valueFrom > meters -> valueFrom
                valueTo < meters -> valueTo
                else -> meters
            }
        }
    }

    /**
     * With noAnimation, the switch drawables jump to the new state instead of animating.
     * runCatching swallows any exception from that call.
     */
    override fun setEnabled(flag: Boolean, noAnimation: Boolean) {
        binding?.ilsSwitch?.isChecked = flag
        if (noAnimation) {
            runCatching {
                binding?.ilsSwitch?.jumpDrawablesToCurrentState()
            }
        }
    }

    /**
     * Same pattern as setEnabled, applied to auctionSwitch.
     */
    override fun setButtonsEnabled(flag: Boolean, noAnimation: Boolean) {
        binding?.auctionSwitch?.setChecked(flag)
        if (noAnimation) {
            runCatching {
                binding?.auctionSwitch?.jumpDrawablesToCurrentState()
            }
        }
    }

    /**
     * Finishes the host only when it is a LocalizedActivity; any other host stays open.
     */
    override fun showCancelled() {
        val activity = activity as? LocalizedActivity
        activity?.finish()
    }

    override fun showError(error: ErrorCodes.ErrorInfo) {
        // requireContext throws if the fragment is detached, unlike the null-tolerant calls
        // elsewhere.
        ToastHelper.showError(requireContext(), error)
    }

    override fun showMessageBox() {
        binding?.messageBox?.showState(MMessageBox.MessageState.CONNECTION_ERROR)
    }

    override fun hideMessageBox() {
        binding?.messageBox?.dismiss()
    }

    /**
     * onAction and the confirm dialog in showEmptyState both end in presenter.onSaveClicked.
     */
    override fun onAction() {
        presenter.onSaveClicked()
    }

    override fun showLoading2() {
        presenter.setResetRequested()
    }

    /**
     * Hides the slider and both optional buttons and expands every adapter group before calling
     * presenter.setOnboarding.
     */
    override fun hideLoading2() {
        binding?.sliderContainer?.visibility = View.GONE
        binding?.ilsButton?.visibility = View.GONE
        binding?.auctionButton?.visibility = View.GONE
        adapter?.expandAll()
        presenter.setOnboarding()
    }

    override fun confirmAndRun(action: () -> Unit) {
        presenter.setCompletionCallback(action)
    }

    override fun onOptionsSaved(tariffId: Int, optionsMap: Map<Int, Boolean>) {
        presenter.applyTariffOptions(tariffId, optionsMap)
    }

    /**
     * The LoadingDialog is created once and reused on later calls. hideSaving and onDestroyView
     * dismiss it.
     */
    override fun showSaving() {
        if (progressDialog == null) {
            progressDialog = LoadingDialog()
        }
        progressDialog?.show(requireActivity(), getString(R.string.saving_wait))
    }

    override fun hideSaving() {
        progressDialog?.dismissDialog()
    }

    /**
     * The confirm dialog is built on first use and reused afterwards. Confirming triggers
     * presenter.onSaveClicked.
     */
    override fun showEmptyState() {
        if (dialog == null) {
            dialog = ConfirmDialogBuilder(requireActivity())
        }
        dialog?.show { presenter.onSaveClicked() }
    }

    override fun showSuccess() {
        activity?.let {
            ToastHelper.showMessageRes(
                it,
                R.string.success,
                vibro = SoundPlayer.VibrationPattern.SHORT
            )
        }
    }

    override fun onRetry() {
        super.onRetry()
        Analytics.trackFragmentScreen(this, "APSettTaxiFragment")
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding created here is cleared in onDestroyView, and all the wiring below attaches
        // to it.
        binding = TaxiBinding.inflate(inflater, container, false)

        if (FeatureFlags.isEnabled(FeatureFlags.Feature.MENU_ILS_ORDERS)) {
            binding?.ilsButton?.visibility = View.VISIBLE
            binding?.ilsButton?.setOnClickListener { v -> presenter.toggleIlsOrders() }
        } else {
            binding?.ilsButton?.visibility = View.GONE
        }

        // The auction button shows only when the flag is on, the stored auction option is off and
        // the variant is not LUULUU. If any condition fails, the button is hidden.
        if (FeatureFlags.isEnabled(FeatureFlags.Feature.MENU_AUCTION_ORDERS)
            && !PultSettings.OptionSettings.getAuction().value
            && AppVariant.getVariant() != AppVariant.Variant.LUULUU
        ) {
            binding?.auctionButton?.visibility = View.VISIBLE
            binding?.auctionButton?.setOnClickListener { v -> presenter.refreshAuctionOrders() }
        } else {
            binding?.auctionButton?.visibility = View.GONE
        }

        // Настройка RecyclerView
        binding?.recyclerView?.isNestedScrollingEnabled = false
        val context = inflater.context
        binding?.recyclerView?.layoutManager = LinearLayoutManager(context)

        // Добавляем отступ между элементами
        val spacingPx = DisplayUtils.intDpToPixels(context, 8)
        binding?.recyclerView?.addItemDecoration(SpacingItemDecoration(spacingPx, 0))

        // Отключаем анимации при изменении содержимого элементов
        val itemAnimator = binding?.recyclerView?.itemAnimator
        // Without change animations, items rebound by updateItems redraw in place instead of
        // cross-fading.
        if (itemAnimator is SimpleItemAnimator) {
            itemAnimator.supportsChangeAnimations = false
        }

        // Настройка адаптера
        adapter = ItemListAdapter(
            context,
            presenter::onGroupToggled,
            presenter::onItemClicked,
        )
        // Group toggles and item clicks go straight to the presenter methods bound above.
        binding?.recyclerView?.adapter = adapter
        binding?.titleBinding?.root?.setText(R.string.taxo_ap_settings_taxometer_round)

        binding?.radiusSlider?.addOnChangeListener(SliderChangeListener(this))
        // The floating label and the radiusValue text both read rangeMode when they format, so a
        // later showRadiusPicker changes how both look.
        binding?.radiusSlider?.setLabelFormatter { value: Float ->
            NumberFormatter.formatDistancePrecise(inflater.context, value.toInt(), rangeMode)
        }
        binding?.messageBox?.setOnActionClick { presenter.loadSettings() }

        // Настройка кнопок +/-
        binding?.minusButton?.setOnClickListener { stepSliderValue(false) }
        binding?.plusButton?.setOnClickListener { stepSliderValue(true) }
        // A long press starts the repeating step loop, and the touch listeners below stop it.
        binding?.plusButton?.setOnLongClickListener {
            startAutoStep(true)
            true // Consume the event
        }
        binding?.minusButton?.setOnLongClickListener {
            startAutoStep(false)
            true // Consume the event
        }

        // Останавливаем автошаг при отпускании кнопки
        binding?.plusButton?.setOnTouchListener { v: View?, event: MotionEvent ->
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                // Release or cancel stops the loop started by a long press. The listener returns
                // false so the normal click and long-click handling still run.
                cancelAutoStep()
            }
            false // Don't consume the event
        }
        binding?.minusButton?.setOnTouchListener { v: View?, event: MotionEvent ->
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                // Same release handling as the plus button.
                cancelAutoStep()
            }
            false // Don't consume the event
        }

        return binding?.root
    }

    override fun showLoading() {
        binding?.progressView?.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        binding?.progressView?.visibility = View.GONE
    }

    override fun showContent() {
        binding?.loadingView?.visibility = View.VISIBLE
    }

    override fun hideContent() {
        binding?.loadingView?.visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the loop so it does not keep running after the view is gone. Once binding is
        // null, stepSliderValue would only return early. Both dialogs are then dismissed with the
        // view.
        cancelAutoStep()
        binding = null
        if (progressDialog != null) {
            progressDialog!!.dismissDialog()
        }
        if (dialog != null) {
            dialog!!.dismiss()
        }
    }

    /**
     * Moves by one step only when the result stays inside the range; a zero step falls back to 10.
     * With range 500..5000, step 250 and value 4900, a plus gives 5150, which is out of range, so
     * nothing changes rather than clamping to 5000.
     */
    private fun stepSliderValue(inc: Boolean) {
        val slider = binding?.radiusSlider ?: return
        val step = if (slider.stepSize > 0) slider.stepSize else 10f
        val `val` = slider.value + if (inc) step else -step

        if (`val` >= slider.valueFrom && `val` <= slider.valueTo) {
            slider.value += if (inc) step else -step
        }
    }

    private fun startAutoStep(inc: Boolean) {
        autoStepJob?.cancel()

        autoStepJob = scope.launch {
            // Without a binding, the step defaults to 250. The step then doubles as the repeat
            // interval in milliseconds.
            val step = binding?.radiusSlider?.stepSize ?: 250f
            // Интервал повтора ограничен диапазоном 250..1000 мс
            val delayMillis = when {
                // Step 50 gives 250 ms, step 500 gives 500 ms and step 2000 gives 1000 ms.
                step > 1000f -> {
                    1000L
                }

                step < 250f -> {
                    250L
                }

                else -> {
                    step.toLong()
                }
            }
            // Продолжительное увеличение/уменьшение до отпускания кнопки
            while (isActive) {
                // The first step is immediate and later ones follow each interval until the job is
                // cancelled. Out-of-range steps are ignored, so the loop idles at either end.
                stepSliderValue(inc)
                delay(delayMillis)
            }
        }
    }

    private fun cancelAutoStep() {
        // Does nothing when no loop was started. It is called on button release and in
        // onDestroyView.
        autoStepJob?.cancel()
    }

    companion object {
        /** The slider's change, as SliderChangeListener passes it on: the shown value and the presenter follow. */
        @JvmStatic
        fun forwardSliderChange(fragment: APSettTaxiFragmentV2, slider: Slider, value: Float, fromUser: Boolean) {
            // The text uses the fragment's current rangeMode. The presenter gets the raw float
            // value whether or not the user made the change.
            fragment.binding?.radiusValue?.text = NumberFormatter.formatDistancePrecise(slider.context, value.toInt(), fragment.rangeMode)
            fragment.presenter.onDistanceChanged(value)
        }
    }
}
