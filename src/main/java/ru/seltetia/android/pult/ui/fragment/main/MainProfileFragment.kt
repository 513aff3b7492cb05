/*
 * Shows the driver's profile tab. A header card holds the name, plate, avatar, balance, AP and
 * driver ratings, league place and a break button, and below it sits a draggable grid menu.
 * onCreateView inflates the layout, picks the grid's column count and wires the header clicks,
 * while feature flags and the driver's experience level decide which blocks appear and where the
 * break button sits. ProfilePresenter then drives the screen through ProfileView callbacks: some
 * fill the header, some toggle progress views, and many open another activity or a dialog. Most
 * dialogs are built once into fields and reused, and onDestroyView dismisses them and drops the
 * binding, after which every binding-based update does nothing.
 */
package ru.seltetia.android.pult.ui.fragment.main

import unnamed.ErrorCodes

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.ProfilePresenter
import ru.seltetia.android.pult.ui.activity.AppSettingsActivity
import ru.seltetia.android.pult.ui.activity.BalanceActivity
import ru.seltetia.android.pult.ui.activity.BalanceTransferActivity
import ru.seltetia.android.pult.ui.activity.DriverProfileActivity
import ru.seltetia.android.pult.ui.activity.FuelCardsActivity
import ru.seltetia.android.pult.ui.activity.GFMotivationActivity
import ru.seltetia.android.pult.ui.activity.GeozoneActivity
import ru.seltetia.android.pult.ui.activity.HeatMapsActivity
import ru.seltetia.android.pult.ui.activity.InterviewActivity
import ru.seltetia.android.pult.ui.activity.LeagueActivity
import ru.seltetia.android.pult.ui.activity.MainActivity
import ru.seltetia.android.pult.ui.activity.NewMotivationActivity
import ru.seltetia.android.pult.ui.activity.PaidShiftsActivity
import ru.seltetia.android.pult.ui.activity.PartnersShopsActivity
import ru.seltetia.android.pult.ui.activity.RatingAPHistoryActivity
import ru.seltetia.android.pult.ui.activity.RatingHistoryActivity
import ru.seltetia.android.pult.ui.activity.SupportDialogActivity
import ru.seltetia.android.pult.ui.activity.TaximeterActivity
import ru.seltetia.android.pult.ui.activity.URLViewerActivity
import ru.seltetia.android.pult.ui.activity.create_order.CreateOrderActivity
import ru.seltetia.android.pult.ui.activity.pools.PoolAuctionOrdersActivity
import ru.seltetia.android.pult.ui.activity.pools.PoolILSOrdersActivity
import ru.seltetia.android.pult.ui.activity.pools.PoolOpenActivity
import ru.seltetia.android.pult.ui.activity.pools.PoolPreOrdersActivity
import ru.seltetia.android.pult.ui.activity.statistics.StatisticsActivity
import ru.seltetia.android.pult.ui.screens.ap_settings.SelectionSettingsActivity
import ru.seltetia.android.pult.ui.screens.chat.ChatActivity
import ru.seltetia.android.pult.ui.view.MMessageBox
import ru.seltetia.android.pult.ui.view.layout.FlowLayout
import unnamed.AccountManager
import unnamed.AddressFormatter
import unnamed.Analytics
import unnamed.ApiErrors
import unnamed.SessionGuard
import unnamed.BitmapUtils
import unnamed.BuildConstants
import unnamed.ChatFragmentBinding
import unnamed.ConfirmDialog
import unnamed.ContextColors
import androidx.recyclerview.widget.ItemTouchHelper
import unnamed.DriverInfo
import unnamed.DriverRatingSettings
import unnamed.FeatureFlags
import unnamed.FilterPopup
import unnamed.ImageLoader
import unnamed.ItemDragListener
import unnamed.LoadingImageDialog
import unnamed.LocaleManager
import unnamed.MvpFragmentBase
import unnamed.NumberFormatter
import unnamed.NyDecorResolver
import unnamed.DriverStatus
import unnamed.OwnerSettingsDialogController
import unnamed.PhoneContact
import unnamed.PhoneUtils
import unnamed.ProfileView
import unnamed.ProgressSummaryDialog
import unnamed.PultRequests
import unnamed.PultSettings
import unnamed.RealtimeSettingsManager
import androidx.core.content.res.ResourcesCompat
import unnamed.ScreenHelper
import unnamed.DisplayUtils
import unnamed.SelectionDialog
import unnamed.SoundPlayer
import unnamed.SpannableBuilder
import unnamed.AppVariant
import unnamed.TemplateDragCallback
import unnamed.ThemeHelper
import unnamed.ToastHelper
import unnamed.ServiceGroup
import unnamed.WorkExperienceDetailsDialog
import unnamed.WorkStatusManager
import unnamed.ProfileMenuAdapter
import unnamed.getDriverImageUrl

/**
 * Implements ItemDragListener so the menu adapter can hand a touched row to touchHelper and report
 * moves back.
 */
class MainProfileFragment : MvpFragmentBase(), ProfileView, ItemDragListener {
    /**
     * Assigned by Moxy through MainProfileFragment$$PresentersBinder; as a lateinit field it
     * throws if read before that binding happens.
     */
    @InjectPresenter lateinit var presenter: ProfilePresenter

    /**
     * Set in onCreateView and cleared in onDestroyView; every view access goes through ?. so
     * presenter callbacks that arrive without a view change nothing.
     */
    private var binding: ChatFragmentBinding? = null
    private lateinit var menuAdapter: ProfileMenuAdapter
    private var touchHelper: ItemTouchHelper? = null
    /**
     * Column count last reported by menuAdapter.computeSpanCount(); onRetry compares against it to
     * decide whether the grid needs a full rebind.
     */
    private var spanCount = 0
    /**
     * Built lazily by startColorAnimation and reused for every later SOS pulse.
     */
    private var colorAnimator: ValueAnimator? = null

    /**
     * Each of these holds one instance that its show method builds on first use and then reuses;
     * onDestroyView dismisses them but leaves the references in place, so a later call gets the
     * same object.
     */
    private var breakDialog: ConfirmDialog? = null
    private var upgradeDialog: SelectionDialog? = null
    private var phonesDialog: SelectionDialog? = null
    private var optionsDialog: SelectionDialog? = null
    private var loadingDialog: OwnerSettingsDialogController? = null
    private var infoDialog: ConfirmDialog? = null
    private var imageDialog: LoadingImageDialog? = null
    private var linkDialog: ConfirmDialog? = null
    private var noticeDialog: ConfirmDialog? = null
    private var exitDialog: ConfirmDialog? = null
    private var rateDialog: ProgressSummaryDialog? = null
    private var bonusDialog: WorkExperienceDetailsDialog? = null
    private var sortMenu: SelectionDialog? = null
    private var popupMenu: FilterPopup? = null
    /**
     * The list behind the current sortMenu; its choose handler reads this field so the chosen
     * index maps to the same options the dialog shows.
     */
    private var phoneOptions: List<ProfilePresenter.OptionCounter> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ChatFragmentBinding.inflate(inflater, container, false).also {
            applyStatusBarPadding(it.root)
        }
        // Tablets in portrait get five columns, large text three, everything else four
        val spanCount = if (ScreenHelper.isTablet(inflater.context)) {
            if (!ScreenHelper.isLandscape(inflater.context)) 5 else 4
        } else if (ThemeHelper.getTextScale() != ThemeHelper.TextScale.DEFAULT) 3
        else 4
        // The fragment passes itself as the drag listener, so the adapter's drag events come back
        // through onStartDrag and onItemMoved.
        menuAdapter = ProfileMenuAdapter(inflater.context, ::onMenuItemClick, this)
        // Turned off so the list does not dispatch nested-scroll events to its scrolling parents.
        binding?.messageList?.isNestedScrollingEnabled = false
        binding?.messageList?.layoutManager = GridLayoutManager(inflater.context, spanCount)
        binding?.messageList?.adapter = menuAdapter
        // The field comes from the adapter rather than from the local column count above; it only
        // serves as the baseline for onRetry.
        this.spanCount = menuAdapter.computeSpanCount()
        // TemplateDragCallback wraps the adapter, and the helper attached here is the one
        // onStartDrag later calls startDrag on.
        touchHelper = ItemTouchHelper(TemplateDragCallback(menuAdapter)).also {
            it.attachToRecyclerView(binding?.messageList)
        }

        // cancelButton is the SOS card and asks the presenter to disable notifications; the text
        // views below open the profile, rating histories, league, the request dialog or the
        // finance item.
        binding?.cancelButton?.setOnClickListener(::onRefreshClick)
        binding?.avatarImage?.setImageResource(R.drawable.ic_avatar_placeholder)
        binding?.avatarImage?.setOnClickListener(::openDriverProfile)
        binding?.badgeText?.setOnClickListener(::openDriverProfileFromCard)
        binding?.actionText?.setOnClickListener(::openRatingHistory)
        binding?.errorText?.setOnClickListener(::openLeague)
        binding?.statusText?.setOnClickListener(::openRatingApHistory)
        binding?.titleText?.setOnClickListener(::onShowPaymentsClick)
        binding?.primaryText?.setOnClickListener(::onFinanceClick)
        // The message box's action retries the whole load through the presenter.
        binding?.messageBox?.setOnActionClick { presenter.loadData() }
        binding?.badgeText?.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        // The version text is the fixed label followed by the build number in brackets.
        binding?.timeText?.text = getString(R.string.app_version_format, "2.43 beta (" + BuildConstants.BUILD_NUMBER + ")")

        // Only during the New Year period, and only when a pattern resource resolves, does the
        // card get a decorated background; otherwise it keeps the layout's own.
        if (RealtimeSettingsManager.HolidayCalendar.getCurrentHoliday() === RealtimeSettingsManager.HolidayCalendar.HolidayType.NEW_YEAR) {
            val pattern = NyDecorResolver.getProfilePattern(inflater.context)
            if (pattern != null) {
                binding?.cardView?.setBackgroundResource(pattern)
            }
        }
        // The break button exists only with BREAK_ALLOWED; its clicks go to a confirmation built
        // fresh by showBreakDialog2.
        if (FeatureFlags.isEnabled(FeatureFlags.Feature.BREAK_ALLOWED)) {
            binding?.retryButton?.visibility = View.VISIBLE
            binding?.retryButton?.setOnClickListener(::onBreakClick)
        } else {
            binding?.retryButton?.visibility = View.GONE
        }
        // titleText shows the AP priority percentage from showProgress and opens the request
        // dialog; onRetry rechecks this flag.
        binding?.titleText?.visibility = if (FeatureFlags.isEnabled(FeatureFlags.Feature.AP_PRIORITY)) View.VISIBLE else View.GONE
        val experience = WorkStatusManager.DriverExperience
        // With a level, the number is shown and opens the work experience dialog; without one the
        // view is gone and cannot be clicked.
        if (experience.hasLevel()) {
            binding?.experienceText?.visibility = View.VISIBLE
            binding?.experienceText?.text = experience.level.toString()
            binding?.experienceText?.setOnClickListener(::onApRatingClick)
        } else {
            binding?.experienceText?.visibility = View.GONE
        }

        // With every profile block shown on a phone the break button moves into the input row
        if (FeatureFlags.isEnabled(FeatureFlags.Feature.BREAK_ALLOWED) && FeatureFlags.isEnabled(FeatureFlags.Feature.DRIVERS_RATING_AP)
            && FeatureFlags.isEnabled(FeatureFlags.Feature.DRIVERS_RATING) && FeatureFlags.isEnabled(FeatureFlags.Feature.DRIVERS_LEAGUE_ENABLE)
            && experience.hasLevel() && !resources.getBoolean(R.bool.is_tablet)
        ) {
            // tagsLayout is only null-checked here; the view that actually moves is retryButton.
            val oldView: FlowLayout? = binding?.tagsLayout
            val parent: ViewGroup? = binding?.inputContainer
            if (oldView != null && parent != null) {
                val view: View? = binding?.retryButton
                if (view != null) {
                    (view.parent as ViewGroup).removeView(view)
                    // Inserts before the last child of inputContainer but never at index 0: with
                    // three children it lands at index 2, with one child at index 1, after it.
                    parent.addView(view, max(1, parent.childCount - 1))
                }
            }
        }
        if (!FeatureFlags.isEnabled(FeatureFlags.Feature.BREAK_ALLOWED) && !FeatureFlags.isEnabled(FeatureFlags.Feature.DRIVERS_RATING_AP)
            && !FeatureFlags.isEnabled(FeatureFlags.Feature.DRIVERS_RATING) && !FeatureFlags.isEnabled(FeatureFlags.Feature.DRIVERS_LEAGUE_ENABLE)
            && !experience.hasLevel()
        ) {
            // The container is hidden only when all four rating and break flags are off and there
            // is no experience level; any single one keeps it visible.
            binding?.translateContainer?.visibility = View.GONE
        } else {
            binding?.translateContainer?.visibility = View.VISIBLE
        }
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // With the binding gone, later callbacks, including blocks already posted through
        // runOnUiThread, skip all view updates.
        binding = null
        // Stops the infinitely repeating SOS pulse so it does not keep running after the view is
        // gone.
        colorAnimator?.cancel()
        breakDialog?.dismiss()
        upgradeDialog?.dismiss()
        phonesDialog?.dismiss()
        optionsDialog?.dismiss()
        // The dialog classes use different close calls, dismiss, dismissDialog or close, so each
        // is called by its own name.
        loadingDialog?.dismissDialog()
        infoDialog?.dismiss()
        imageDialog?.dismiss()
        linkDialog?.dismiss()
        noticeDialog?.dismiss()
        exitDialog?.dismiss()
        bonusDialog?.dismissDialog()
        rateDialog?.close()
        sortMenu?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        presenter.onViewDetachedEmpty()
    }

    override fun onScreenHidden() {
        super.onScreenHidden()
        presenter.removeGroupPlaceListener()
    }

    private fun applyStatusBarPadding(root: View?) {
        root?.let {
            // Top padding is the status bar height plus profile_top_padding truncated to whole
            // pixels, e.g. 63 + 24.5 gives 87; left, right and bottom padding are reset to 0.
            val extraPadding = it.context.resources.getDimension(R.dimen.profile_top_padding).toInt()
            val statusBarPadding = DisplayUtils.getStatusBarHeight(root.context) + extraPadding
            it.setPadding(0, statusBarPadding, 0, 0)
        }
    }

    private fun onMenuItemClick(view: View) {
        // getChildAdapterPosition returns -1 (RecyclerView.NO_POSITION) for a view not bound to an
        // item, so such clicks are dropped by the check below.
        val index = binding?.messageList?.getChildAdapterPosition(view) ?: -1
        binding?.messageList?.getChildLayoutPosition(view)
        if (index >= 0) {
            // A null item ends the click; groups open a popup of their entries, single entries go
            // straight to the presenter, and any other item type is ignored.
            val bz = menuAdapter.getItem(index) ?: return
            if (bz is ProfileMenuAdapter.FilterGroup) {
                showItemMenu(view, bz)
            } else if (bz is ProfileMenuAdapter.FilterEntry) {
                presenter.handleMenuItem(bz.option)
            }
        }
    }

    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        // Called by the adapter through ItemDragListener; from here the helper follows the touch
        // until the row is dropped.
        touchHelper?.startDrag(viewHolder)
    }

    override fun onItemMoved(from: Int, to: Int) {
        // Keeps the adapter's order in step with each move the helper reports.
        menuAdapter.moveItem(from, to)
    }

    /**
     * Like most ProfileView callbacks below, this only opens another screen on the host activity;
     * when the fragment is detached and activity is null it does nothing.
     */
    override fun showProfileMenu() {
        activity?.let { it.startActivity(Intent(it, PoolPreOrdersActivity::class.java)) }
    }

    override fun showLogoutDialog() {
        activity?.let { it.startActivity(Intent(it, LeagueActivity::class.java)) }
    }

    override fun showVibro(messageRes: Int, pattern: SoundPlayer.VibrationPattern) {
        // requireActivity throws if the fragment is detached, unlike the activity?.let callbacks
        // around it.
        ToastHelper.showMessageRes(requireActivity(), messageRes, vibro = pattern)
    }

    override fun showEmpty() {
        activity?.let { it.startActivity(Intent(it, GeozoneActivity::class.java)) }
    }

    override fun hideRetryButton() {
        activity?.let { it.startActivity(Intent(it, CreateOrderActivity::class.java)) }
    }

    override fun hideLevel() {
        activity?.let { it.startActivity(Intent(it, AppSettingsActivity::class.java)) }
    }

    override fun showRating() {
        activity?.let { it.startActivity(Intent(it, StatisticsActivity::class.java)) }
    }

    override fun hideRating() {
        activity?.let { it.startActivity(Intent(it, NewMotivationActivity::class.java)) }
    }

    override fun showFinish() {
        activity?.let { it.startActivity(Intent(it, HeatMapsActivity::class.java)) }
    }

    override fun hideContent() {
        activity?.let { it.startActivity(Intent(it, GFMotivationActivity::class.java)) }
    }

    override fun showNoInternet() {
        // Only the grid is cleared; the header keeps whatever it showed last.
        menuAdapter.clearItems()
    }

    override fun showCallScreen() {
        activity?.let { it.startActivity(Intent(it, PartnersShopsActivity::class.java)) }
    }

    override fun hideSosButton() {
        activity?.let { it.startActivity(Intent(it, PaidShiftsActivity::class.java)) }
    }

    override fun hideRefresh() {
        activity?.let { it.startActivity(Intent(it, FuelCardsActivity::class.java)) }
    }

    override fun showMenu() {
        activity?.let { it.startActivity(Intent(it, BalanceTransferActivity::class.java)) }
    }

    override fun hideKeyboard() {
        val intent = Intent(activity, PoolAuctionOrdersActivity::class.java)
        // Started for a result under REQUEST_CODE_OPEN_MAP, so an OK result from the auction
        // screen switches the main activity to the map tab in onActivityResult.
        startActivityForResult(intent, REQUEST_CODE_OPEN_MAP)
    }

    override fun showSomething() {
        activity?.let { it.startActivity(Intent(it, PoolOpenActivity::class.java)) }
    }

    override fun showProgress(secs: Int, proc: Int) {
        // For example proc 42 shows "42%", replacing whatever titleText showed before.
        binding?.titleText?.text = proc.toString() + "%"
    }

    override fun showUnusedState() {
        activity?.let { it.startActivity(Intent(it, TaximeterActivity::class.java)) }
    }

    override fun showRetryButton() {
        activity?.let { it.startActivity(Intent(it, InterviewActivity::class.java)) }
    }

    override fun showLoadingProgress() {
        binding?.infoBlock?.visibility = View.VISIBLE
    }

    override fun hideLoadingProgress() {
        binding?.infoBlock?.visibility = View.GONE
    }

    override fun showDriverInfoMessage() {
        // This and showState(CONNECTION_ERROR) in hideDriverInfoMessage switch the same message
        // box off and on.
        binding?.messageBox?.dismiss()
    }

    override fun hideEmpty() {
        activity?.let { it.startActivity(Intent(it, PoolILSOrdersActivity::class.java)) }
    }

    override fun showLevel(apRating: Int, rating: Float, level: DriverRatingSettings.DriverLevel) {
        // The AP rating appears only with DRIVERS_RATING_AP; its icon tint is the attention color
        // at 50 or below and is computed from the rating above that.
        if (FeatureFlags.isEnabled(FeatureFlags.Feature.DRIVERS_RATING_AP)) {
            binding?.statusText?.let {
                it.visibility = View.VISIBLE
                it.text = apRating.toString()
                val color: Int
                if (apRating <= 50) {
                    color = ContextColors.getColor(it.context, R.color.text_attention)
                } else if (apRating <= 75) {
                    // Between 51 and 75 normalizedRating runs from 0.04 to 1: 60 gives 0.4, so g =
                    // 67 + 0.4 * 85 = 101 and b = 54 * 0.6 = 32, i.e. (250, 101, 32); 75 gives
                    // (250, 152, 0).
                    val normalizedRating = (apRating - 50) / 25.0f
                    val r = 250
                    val g = (67 + normalizedRating * (152 - 67)).toInt()
                    val b = (54 * (1 - normalizedRating)).toInt()
                    color = Color.argb(255, r, g, b)
                } else {
                    // Above 75 the second band starts: 76 gives 0.04 and (244, 153, 3), 100 gives
                    // 1.0 and (0, 200, 83).
                    val normalizedRating = (apRating - 75) / 25.0f
                    val r = (255 * (1 - normalizedRating)).toInt()
                    val g = (152 + normalizedRating * (200 - 152)).toInt()
                    val b = (83 * normalizedRating).toInt()
                    color = Color.argb(255, r, g, b)
                }
                it.setDrawableTint(color)
            }
        } else {
            binding?.statusText?.visibility = View.GONE
        }
        if (FeatureFlags.isEnabled(FeatureFlags.Feature.DRIVERS_RATING)) {
            binding?.actionText?.visibility = View.VISIBLE
            binding?.actionText?.text = rating.toString()
            // Only the two brand levels get league_text_brend; every other level uses the default
            // league color, while the icon always follows the level.
            val leagueColor = if (level != DriverRatingSettings.DriverLevel.DEFAULT_BREND && level != DriverRatingSettings.DriverLevel.PRO_BREND) R.color.league_text_default else R.color.league_text_brend
            binding?.actionText?.setTextColor(ResourcesCompat.getColor(requireContext().resources, leagueColor, null))
            binding?.actionText?.setDrawableResources(BitmapUtils.getTariffIconResId(level))
        } else {
            binding?.actionText?.visibility = View.GONE
        }
    }

    override fun showTariffs(vararg array: ProfilePresenter.HelpItem) {
        // Built once, so the item labels and the choose handler keep the array from the first
        // successful call; if no activity was attached then, a later call builds it.
        if (optionsDialog == null) {
            val act = activity
            if (act != null) {
                optionsDialog = SelectionDialog.create(act)
                    .setItemsFromStrings(array.map { act.getString(it.name_res) }.toList())
                    .setPositiveButton(R.string.cancel)
                    .setNegativeButton(R.string.button_choose) {
                        // selectedIndex is -1 when nothing was picked, and getOrNull also guards
                        // an index past the array.
                        val selectedIndex = optionsDialog?.selectedIndex ?: -1
                        if (selectedIndex >= 0) {
                            array.getOrNull(selectedIndex)?.let { presenter.openHelpPage(it) }
                        }
                    }.build()
            }
        }
        optionsDialog?.clear()
    }

    override fun showImage(img: Int) {
        if (imageDialog == null) {
            imageDialog = LoadingImageDialog(requireContext())
        }
        // The same dialog instance takes the new image on each call.
        imageDialog?.showImageResource(img)
    }

    override fun showPhones(phones: List<PhoneContact>) {
        val act = activity
        if (act != null) {
            // Rebuilt on every call so the handler's phones list always matches the labels shown.
            phonesDialog = SelectionDialog.create(act)
                .setItemsFromStrings(phones.map { it.label }.toList())
                .setNegativeButton(R.string.profile_call) {
                    val selectedIndex = phonesDialog?.selectedIndex ?: -1
                    if (selectedIndex >= 0) {
                        val number = phones.getOrNull(selectedIndex)?.number
                        // Contacts without a number are skipped silently.
                        if (!number.isNullOrEmpty()) {
                            PhoneUtils.callNumber(act, number)
                        }
                    }
                }
                .setPositiveButton(R.string.cancel)
                .build()
            phonesDialog?.clear()
        }
    }

    override fun openLink(link: String, insideApp: Boolean) {
        // In-app links prepare the WebView locale first and pass the URL to URLViewerActivity;
        // external ones go to whatever app handles ACTION_VIEW.
        if (insideApp) {
            activity?.let { act ->
                LocaleManager.initWebView(act)
                startActivity(Intent(act, URLViewerActivity::class.java).putExtra("EXTRA_FULL_URL", link))
            }
        } else {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            } catch (e: Exception) {
                ToastHelper.showError(requireActivity(), ErrorCodes.defaultError())
            }
        }
    }

    override fun showError(error: ErrorCodes.ErrorInfo) {
        activity?.let { ToastHelper.showError(it, error) }
    }

    private fun showRequestDialog() {
        // Created lazily and reused on every click of titleText.
        if (rateDialog == null) {
            rateDialog = ProgressSummaryDialog(requireContext())
        }
        rateDialog?.show()
    }

    private fun showBonusDialog() {
        if (bonusDialog == null) {
            bonusDialog = WorkExperienceDetailsDialog(requireContext())
        }
        bonusDialog?.show()
    }

    private fun showItemMenu(v: View, group: ProfileMenuAdapter.FilterGroup) {
        val act = activity
        // The popup is created once, the first time an activity is available; its callbacks
        // refresh the adapter and pass a chosen badge item to the presenter.
        if (act != null && popupMenu == null) {
            popupMenu = FilterPopup(act, { menuAdapter.refresh() }, { itm: unnamed.BadgeItem -> presenter.handleMenuItem(itm) })
        }
        // If the popup was never created, nothing is shown.
        popupMenu?.show(v, group)
    }

    override fun showDriverInfo(driverInfo: DriverInfo) {
        // Uses name when it is non-empty, else fullName, and appends the account's driver ID, e.g.
        // "Name (ID 123)".
        binding?.badgeText?.text = (if (driverInfo.name.isNotEmpty()) driverInfo.name else driverInfo.fullName) + " (ID " + AccountManager.driverId + ")"
        val plate = AddressFormatter.splitPlateNumber(driverInfo.autoNumber)
        binding?.plateView?.setPlateNumber(plate.first, plate.second)
        binding?.hintText?.also {
            // The franchise rating line appears only when it is enabled and above zero.
            if (driverInfo.franchRatingEn && driverInfo.franchRating > 0f)
            {
                it.visibility = View.VISIBLE
                // The name is cut to at most 20 characters, so a 25-character name keeps its first
                // 20 and shorter names stay whole.
                val name = driverInfo.franchName.substring(0, min(driverInfo.franchName.length, 20))
                val nameWrapped = "($name)"
                val bonus = NumberFormatter.formatDecimalFloat(driverInfo.franchRating, 1) + " " + nameWrapped
                // The bracketed name is passed for a span at 70% of the view's text size, set
                // apart from the rating before it.
                SpannableBuilder(it)
                    .addSpan(SpannableBuilder.SpanFactory.createSpan(arrayOf(nameWrapped), (it.getTextSize() * 0.7).toInt()))
                    .applySpans(bonus)
            }
            else
            {
                it.visibility = View.GONE
            }
        }
        // The avatar is reloaded on every driver info update.
        loadAvatar()
    }

    private fun onRefreshClick(view: View) {
        // Asks the presenter to disable notifications; enabling them goes through the confirmation
        // in hideProgress.
        presenter.disableNotifications()
    }

    override fun hideDriverRating() {
        // runOnUiThread runs the block at once on the main thread and posts it otherwise, so these
        // callbacks may arrive from any thread; with no activity they are dropped.
        activity?.runOnUiThread { binding?.errorText?.visibility = View.VISIBLE }
    }

    override fun showDriverRating() {
        activity?.runOnUiThread { binding?.errorText?.visibility = View.GONE }
    }

    override fun showSosAnimation() {
        activity?.runOnUiThread { startColorAnimation() }
    }

    override fun hideSosAnimation() {
        activity?.runOnUiThread { stopColorAnimation() }
    }

    override fun showDriverInfoProgress() {
        activity?.runOnUiThread { binding?.progressView?.visibility = View.VISIBLE }
    }

    override fun hideDriverInfoProgress() {
        activity?.runOnUiThread { binding?.progressView?.visibility = View.GONE }
    }

    private fun startColorAnimation() {
        // Built once: 750 ms from sos_card to sos_card_pulse, reversing endlessly, so one cycle
        // there and back takes 1.5 s.
        if (colorAnimator == null) {
            val startColor = ResourcesCompat.getColor(resources, R.color.sos_card, null)
            val endColor = ResourcesCompat.getColor(resources, R.color.sos_card_pulse, null)
            colorAnimator = ValueAnimator.ofObject(ArgbEvaluator(), startColor, endColor)
            colorAnimator?.setDuration(750)
            colorAnimator?.addUpdateListener { animation -> onColorAnimationUpdate(animation) }
            colorAnimator?.setRepeatMode(ValueAnimator.REVERSE)
            colorAnimator?.repeatCount = ValueAnimator.INFINITE
        }
        colorAnimator?.start()
    }

    private fun onColorAnimationUpdate(animation: ValueAnimator) {
        // Each animation frame paints the SOS card with the current blended color.
        binding?.cancelButton?.setCardBackgroundColor(animation.animatedValue as Int)
    }

    private fun stopColorAnimation() {
        colorAnimator?.cancel()
        // cancel leaves the card at whatever mid-pulse color it had, so the base color is set back
        // here.
        binding?.cancelButton?.setCardBackgroundColor(ResourcesCompat.getColor(resources, R.color.sos_card, null))
    }

    override fun showSuccess() {
        activity?.let { it.startActivity(Intent(it, BalanceActivity::class.java)) }
    }

    override fun showPlace(group: Int, place: Int) {
        activity?.runOnUiThread { this.showGroupPlace(group, place) }
    }

    private fun showGroupPlace(group: Int, place: Int) {
        binding?.errorText?.let {
            // group is zero-based, so group 2 is shown as group 3; a negative place prints "?",
            // e.g. place 5 gives "5 (" + format + ")" with the format part shrunk to 70% size.
            val format = it.context.getString(R.string.league_group_format, group + 1)
            val msg = (if (place >= 0) place.toString() else "?") + " (" + format + ")"
            SpannableBuilder(it)
                .addSpan(SpannableBuilder.SpanFactory.createSpan(arrayOf(format), (it.getTextSize() * 0.7).toInt()))
                .applySpans(msg)
        }
    }

    override fun showBreakButtonProgress() {
        binding?.retryButton?.setLoading(true)
    }

    override fun hideBreakButtonProgress() {
        binding?.retryButton?.setLoading(false)
    }

    override fun showRetry() {
        // Not stored in a field; each call creates a new dialog.
        ConfirmDialog.builder(requireContext())
            .setTitle(getString(R.string.finance_title))
            .setMessage(getString(R.string.finance_no_sdacha))
            .build()
            ?.clear()
    }

    override fun showSdacha(sdacha: Int) {
        val msgRes = R.string.finance_sdacha_message
        val context = requireContext()
        // abs drops the sign, so -120 and 120 show the same amount.
        val msg = getString(msgRes, NumberFormatter.Price(abs(sdacha)).withSpaced(false).format())
        ConfirmDialog.builder(context)
            .setTitle(getString(R.string.finance_title))
            .setMessage(msg)
            .build()
            ?.clear()
    }

    override fun showDriverInfoContent() {
        // INVISIBLE keeps the content's space in the layout, unlike GONE.
        binding?.contentView?.visibility = View.INVISIBLE
    }

    override fun hideDriverInfoContent() {
        binding?.contentView?.visibility = View.VISIBLE
    }

    override fun showPhoneStates(list: java.util.HashMap<unnamed.BadgeItem, Boolean>) {
        menuAdapter.updateBadges(list)
    }

    override fun showOptions(title: Int, options: List<ProfilePresenter.OptionCounter>) {
        // No options changes nothing; a single option opens its chat directly, with no dialog.
        if (options.isEmpty()) return
        if (options.size == 1) {
            openSupportChat(options.first().option)
        } else {
            // Stored in a field that the handler reads. The dialog is rebuilt on every call, so
            // the labels, the badges and the handler all follow the latest list.
            this.phoneOptions = options
            sortMenu?.dismiss()
            sortMenu = null
            if (sortMenu == null) {
                val act = activity
                if (act != null) {
                    sortMenu = SelectionDialog.create(act)
                        .setTitle(title)
                        .setSelectionOptions(options.map { SelectionDialog.SelectionOption(getString(it.option.nameRes), badgeVisible = it.countUnreadMessages > 0) }.toList())
                        .setPositiveButton(R.string.cancel)
                        .setNegativeButton(R.string.button_choose) {
                            val k = sortMenu?.selectedIndex ?: -1
                            if (k >= 0) {
                                phoneOptions.getOrNull(k)?.let { openSupportChat(it.option) }
                            }
                        }.build()
                }
            }
            sortMenu?.resetSelection()
            sortMenu?.clear()
        }
    }

    override fun hideDialog() {
        if (loadingDialog == null) {
            // With no activity the controller stays null and the next call tries again.
            loadingDialog = activity?.let { OwnerSettingsDialogController(it) }
        }
        loadingDialog?.showDialog()
    }

    override fun hideCallScreen() {
        if (exitDialog == null) {
            // Confirming asks the presenter for the geozone area; the dialog is reused across
            // calls.
            exitDialog = ConfirmDialog.builder(requireContext())
                .setTitle(R.string.details_attention)
                .setMessage(R.string.go_home_message)
                .setNegativeButton(R.string.go_home_confirm) { presenter.requestGeozoneArea() }
                .setPositiveButton(R.string.cancel)
                .build()
        }
        exitDialog?.clear()
    }

    override fun hideMessage() {
        if (noticeDialog == null) {
            val context = context
            if (context != null) {
                // The confirm handler uses the context captured when the dialog was built.
                noticeDialog = ConfirmDialog.builder(context)
                    .setTitle(R.string.details_attention)
                    .setMessage(R.string.go_home_no_address_message)
                    .setNegativeButton(R.string.button_choose) { context.startActivity(Intent(context, SelectionSettingsActivity::class.java)) }
                    .setPositiveButton(R.string.cancel)
                    .build()
            }
        }
        noticeDialog?.clear()
    }

    override fun showBreakDialog() {
        if (upgradeDialog == null) {
            // The server download comes first, then the store picked by vendor: AppGallery on
            // HUAWEI, Google Play otherwise.
            val list = listOf(
                resources.getString(R.string.update_from_server),
                resources.getString(if (AppVariant.getVendor() == AppVariant.Vendor.HUAWEI) R.string.update_from_appgallery else R.string.update_from_google_play)
            )
            upgradeDialog = SelectionDialog.create(requireActivity())
                .setItemsFromStrings(list)
                .setNegativeButton(R.string.button_choose) {
                    // 0 downloads the update from the server, 1 looks for it in the store. Any other
                    // index, including -1, does nothing.
                    when (upgradeDialog?.selectedIndex) {
                        0 -> activity?.let { SessionGuard.install(it, SessionGuard.Mode.UPGRADE_APP) }
                        1 -> activity?.let { SessionGuard.check(it, SessionGuard.Type.UPGRADE_APP) }
                    }
                }
                .setPositiveButton(R.string.cancel)
                .build()
        }
        upgradeDialog?.resetSelection()
        upgradeDialog?.clear()
    }

    override fun hideBalance() {
        activity?.let { it.startActivity(Intent(it, SelectionSettingsActivity::class.java)) }
    }

    override fun onRetry() {
        super.onRetry()
        // Each time this runs the visit is tracked, the presenter is reinitialized and the
        // AP_PRIORITY flag is read again.
        Analytics.trackFragmentScreen(this, "MainProfileFragment")
        presenter.initPresenter()
        binding?.titleText?.visibility = if (FeatureFlags.isEnabled(FeatureFlags.Feature.AP_PRIORITY)) View.VISIBLE else View.GONE
        val newSpanCount = menuAdapter.computeSpanCount()
        // Only a changed column count rebinds the whole grid, e.g. a stored 4 against a new 3.
        if (spanCount != newSpanCount) {
            spanCount = newSpanCount
            menuAdapter.notifyDataSetChanged()
        }
    }

    private fun showBreakDialog2() {
        // Status is read when the dialog is built: on BREAK the texts offer to end the break,
        // otherwise to start one, and either confirm calls the presenter with the current context.
        val message = if (WorkStatusManager.getStatus() === DriverStatus.BREAK) R.string.break_close_message else R.string.break_open_message
        ConfirmDialog.builder(requireContext())
            .setTitle(R.string.confirm_title)
            .setMessage(message)
            .setNegativeButton(if (WorkStatusManager.getStatus() === DriverStatus.BREAK) R.string.break_close else R.string.break_start) { presenter.showTutorialDialog(requireContext()) }
            .setPositiveButton(R.string.cancel)
            .build()?.clear()
    }

    override fun hideProgress() {
        if (breakDialog == null) {
            // Confirming enables notifications, the counterpart of onRefreshClick, which disables
            // them.
            breakDialog = ConfirmDialog.builder(requireActivity())
                .setTitle(R.string.confirm_title)
                .setMessage(R.string.sos_enable_message)
                .setNegativeButton(R.string.sos_enable) { presenter.enableNotifications() }
                .setPositiveButton(R.string.cancel)
                .build()
        }
        breakDialog?.clear()
    }

    override fun hideDriverInfoMessage() {
        binding?.messageBox?.showState(MMessageBox.MessageState.CONNECTION_ERROR)
    }

    private fun onShowPaymentsClick(view: View) {
        showRequestDialog()
    }

    override fun showEmptyDrivers() {
        val act = activity
        if (act != null) {
            if (infoDialog == null) {
                // Built once with a checkbox; the not_now button closes it without signing out.
                infoDialog = ConfirmDialog.builder(act)
                    .setTitle(R.string.confirm_title)
                    .setMessage(R.string.signout_message)
                    .setNegativeButton(R.string.signout) {
                        val dialog = infoDialog
                        // The login data is kept only when the dialog exists and its checkbox is
                        // unchecked.
                        AccountManager.signOut(act, true, keepLoginData = dialog != null && !dialog.isChecked)
                    }
                    .setPositiveButton(R.string.not_now)
                    .setCheckBox(R.string.signout_forget_login)
                    .build()
            }
            infoDialog?.clear()
        }
    }

    override fun showBalance(balance: Int) {
        // For the GRUZ service group the sign moves out of the number: -150 shows 150 with
        // secondaryText visible and no wallet icon, 0 or more shows the wallet icon; other groups
        // show the signed amount.
        if (AccountManager.isTypeOneOf(ServiceGroup.GRUZ)) {
            if (balance < 0) {
                binding?.secondaryText?.visibility = View.VISIBLE
                binding?.primaryText?.clearLeftDrawable()
            } else {
                binding?.secondaryText?.visibility = View.GONE
                binding?.primaryText?.setDrawableResources(R.drawable.ic_balance_wallet)
            }
            binding?.primaryText?.text = NumberFormatter.Price(abs(balance)).withSpaced(false).format()
        } else {
            binding?.primaryText?.text = NumberFormatter.Price(balance).withSpaced(false).format()
        }
    }

    private fun onBreakClick(view: View) {
        showBreakDialog2()
    }

    private fun openDriverProfile(view: View) {
        startActivity(Intent(view.context, DriverProfileActivity::class.java))
    }

    private fun openDriverProfileFromCard(view: View) {
        startActivity(Intent(view.context, DriverProfileActivity::class.java))
    }

    private fun loadAvatar() {
        binding?.avatarImage?.let {
            // The URL is built for the small image size, and the loader gets a one-day TTL.
            val url = PultRequests.ImageApi.getDriverImageUrl(requireActivity(), PultRequests.ImageApi.ImageSize.SMALL)
            ImageLoader(requireActivity(), url).setTtl(1, TimeUnit.DAYS).into(it)
        }
    }

    private fun onApRatingClick(view: View) {
        showBonusDialog()
    }

    private fun onFinanceClick(view: View) {
        presenter.handleMenuItem(unnamed.BadgeItem.FINANCE)
    }

    companion object {
        /**
         * Request code for PoolAuctionOrdersActivity, started in hideKeyboard and checked in
         * onActivityResult.
         */
        private const val REQUEST_CODE_OPEN_MAP = 2153
    }

    private fun openRatingHistory(view: View) {
        startActivity(Intent(view.context, RatingHistoryActivity::class.java))
    }

    private fun openLeague(view: View) {
        startActivity(Intent(view.context, LeagueActivity::class.java))
    }

    private fun openRatingApHistory(view: View) {
        startActivity(Intent(view.context, RatingAPHistoryActivity::class.java))
    }

    private fun openSupportChat(option: PultSettings.PultMenuItem) {
        val act = activity
        if (act != null) {
            // Only the three chat-related items open a screen; every other menu item is ignored
            // here.
            when (option) {
                PultSettings.PultMenuItem.COMMON_QUESTIONS -> act.startActivity(Intent(act, SupportDialogActivity::class.java).putExtra("EXTRA_TYPE", "TYPE_FEEDBACK"))
                PultSettings.PultMenuItem.CHAT_LOGIST -> act.startActivity(Intent(act, ChatActivity::class.java).putExtra("EXTRA_CHAT_TYPE_STR", "LOGIST"))
                PultSettings.PultMenuItem.CHAT_OKK -> act.startActivity(Intent(act, ChatActivity::class.java).putExtra("EXTRA_CHAT_TYPE_STR", "OKK"))
                else -> {}
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for this request code counts, and only when the host is MainActivity;
        // otherwise the result is ignored.
        if (requestCode == REQUEST_CODE_OPEN_MAP && resultCode == Activity.RESULT_OK) {
            val act = getActivity() as? MainActivity
            act?.selectTab(MainActivity.NavTab.MAP)
        }
    }
}
