/*
 * An abstract settings fragment that builds two dialogs the first time they are needed and keeps
 * them for later calls. notifyDone builds the duration list once, if a context is available, then
 * clears its selection; its action button sends the chosen entry to the presenter. showOptions
 * builds the multi-choice options dialog once, then on every call refreshes the shared typeAutoId
 * and options fields that its save handler reads later. onDestroyView dismisses both dialogs but
 * keeps the references, so later calls reuse the same instances.
 */
package unnamed

import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.ui.screens.ap_settings.common.APSettBasePresenter

abstract class AbstractSettingsFragment<P : APSettBasePresenter<*>> : ActionCallbacks() {

    abstract val presenter: P
    open fun onOptionsSaved(tariffId: Int, optionsMap: Map<Int, Boolean>) {}

    /**
     * Both dialogs are created lazily and reused, so their button lambdas read fragment fields
     * rather than the arguments of the call that built them.
     */
    private var optionsDialog: FilterDialog? = null
    private var intervalDialog: SelectionDialog? = null

    private val options = ArrayList<Product>()

    /**
     * Stays -1 until showOptions is first called.
     */
    private var typeAutoId = -1

    fun notifyDone() {

        if (intervalDialog == null) {
            context?.let { ctx ->
                intervalDialog = SelectionDialog.builder(ctx)
                        .setTitle(R.string.ils_duration_dialog_title)
                        .setItemsFromStrings(IlsSettings.getSnoozeOptions().map {
                            // Values of zero or below show as unavailable; any other value is
                            // multiplied by 60 before formatting, so 2 is passed as 120.
                            if (it <= 0) getString(R.string.unavailable) else
                                NumberFormatter.TimeFormatter.formatMinutesSpoken(ctx, it * 60)
                        })
                        .setNegativeButton(R.string.do_action) {
                            // With no selection the index is -1, and getOrNull(-1) is null, so the
                            // duration falls back to 30.
                            val index = intervalDialog?.selectedIndex ?: -1
                            // The first entry has no duration of its own
                            if (index == 0) {
                                presenter.enableIlsOrdersDefault()
                            } else {
                                val interval: Int = IlsSettings.getSnoozeOptions().getOrNull(index)
                                        ?: 30
                                presenter.setIlsOrdersDuration(interval)
                            }
                        }
                        .setPositiveButton(R.string.close)
                        .build()
            }
        }

        intervalDialog?.setSelectedIndex(-1)
        intervalDialog?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        optionsDialog?.dismiss()
        intervalDialog?.dismiss()
    }

    fun showOptions(type_auto_id: Int, req_options: List<Product>, selected_ids: List<Int>) {

        // requireContext throws when the fragment is detached, whereas notifyDone silently skips
        // building when context is null.
        if (optionsDialog == null) {

            optionsDialog = FilterDialog.Factory.create(requireContext())
                    .setTitle(R.string.select_conditioning)
                    .setCancelable(false)
                    .setPositiveButton(R.string.save) {
                        // Saving with nothing selected does nothing: there is no callback and the
                        // dialog stays open.
                        optionsDialog?.selectedIndexes?.takeIf {
                            it.isNotEmpty()
                        }?.let { indexes ->
                            val map = HashMap<Int, Boolean>()
                            // Every option gets an entry: for ids [5, 9] with selected index 1,
                            // the map is {5=false, 9=true}.
                            options.forEachIndexed { index, option ->
                                map[option.id] = indexes.contains(index)
                            }
                            // Uses the type id stored by the most recent showOptions call, not the
                            // one in effect when the dialog was built.
                            onOptionsSaved(this.typeAutoId, map)
                            optionsDialog?.dismiss()
                            onAction()
                        }
                    }
                    .setNegativeButton(R.string.cancel) {
                        optionsDialog?.dismiss()
                    }
                    .build()
        }

        // These fields must be updated on each call, because the save handler built on the first
        // call reads them when Save is pressed.
        this.typeAutoId = type_auto_id
        options.clear()
        options.addAll(req_options)
        optionsDialog?.filter = getString(R.string.select_conditioning_for,
                CardTypes.getTypeName(type_auto_id))
        optionsDialog?.setItems(options.map {
            FilterDialog.ChoiceItem(it.name, selected_ids.contains(it.id))
        })
        optionsDialog?.show()
    }
}
