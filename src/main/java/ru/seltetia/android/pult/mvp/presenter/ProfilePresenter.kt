/*
 * Drives the driver profile screen through Moxy: it pushes data to the ProfileView state and
 * reacts to request results, feature toggles, order counters, rating settings, group place changes
 * and executing orders. onFirstViewAttach registers the presenter with each of those sources and
 * starts the driver info load. onDestroy removes those registrations, while the group place
 * listener added in initPresenter is removed only through removeGroupPlaceListener. Request
 * results arrive through onResponse and onError, keyed by RequestType, and the loading and
 * awaitingGeozone flags decide whether a result is still wanted. Menu taps go through
 * handleMenuItem, and badge states flow from the order counters through scheduleCountersUpdate to
 * a debounced main thread message.
 */
package ru.seltetia.android.pult.mvp.presenter

import unnamed.ApiCacheRules

import unnamed.RequestSender

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.annotation.StringRes
import java.util.concurrent.TimeUnit
import moxy.InjectViewState
import moxy.MvpPresenter
import ru.seltetia.android.pult.R
import unnamed.AccountManager
import unnamed.AppSettings
import unnamed.AppVariant
import unnamed.BadgeItem
import unnamed.BalanceResult
import unnamed.BalanceState
import unnamed.BaseResponse
import unnamed.ChangeResponse
import unnamed.DriverFilter
import unnamed.DriverInfo
import unnamed.DriverRatingSettings
import unnamed.ErrorCodes
import unnamed.ErrorResponse
import unnamed.ExecutingOrders
import unnamed.FeatureFlags
import unnamed.FeatureToggle
import unnamed.FeatureToggle.ToggleState
import unnamed.GeozoneMode
import unnamed.OrderModel
import unnamed.DriverStatus
import unnamed.RealtimeSettingsManager
import unnamed.ProfileView
import unnamed.PultRequests
import unnamed.PultSettings
import unnamed.RequestType
import unnamed.ResponseParser
import unnamed.SoundPlayer
import unnamed.TariffType
import unnamed.TaxiCity
import unnamed.TransactionCallbacks
import unnamed.TransactionCallbacks.TransactionCallback
import unnamed.TutorialDialog
import unnamed.UpdateChecker
import unnamed.WorkStatusManager
import unnamed.WorkStatusManager.GroupPlaceState
import unnamed.WorkStatusManager.GroupPlaceState.GroupPlaceListener
import unnamed.WorkStatusManager.OrdersCounter
import unnamed.WorkStatusManager.OrdersCounter.OrderKind
import unnamed.WorkStatusManager.OrdersCounter.OrdersListener
import unnamed.WorkStatusManager.StatusChecks

@InjectViewState
class ProfilePresenter : MvpPresenter<ProfileView>(), TransactionCallback,
		FeatureToggle.StateListener, OrdersListener,
		DriverRatingSettings.SettingsListener, GroupPlaceListener,
		ExecutingOrders.StateListener {
	// Message id of the debounced badge states update
	private val countersWhat = 12
	// Badge states collected since the last delivered update
	private val pendingStates = HashMap<BadgeItem, Boolean>()
	/**
	 * Bound to the main looper, so badge updates reach the view on the UI thread; returning true
	 * marks each message as handled, and only messages whose what equals countersWhat do anything
	 * in handleCountersMessage.
	 */
	private val handler = Handler(Looper.getMainLooper()) {
		handleCountersMessage(it)
		true
	}

	/**
	 * True from loadPhoneBook until its first response or error; the success callback acts only
	 * while it is still true, so once one response has been shown any further response for the
	 * same request is dropped.
	 */
	private var loading:Boolean = false
	/**
	 * Set only by requestGeozoneArea, so SET_GEOZONE_AREA results reach the view only when this
	 * presenter asked for them; the first response or error clears it.
	 */
	private var awaitingGeozone:Boolean = false

	/**
	 * Called by GroupPlaceState and once directly from initPresenter. The place replaces the
	 * rating block only when a group place exists and the drivers league flag is on; in every
	 * other case the rating stays shown.
	 */
	override fun onGroupPlaceChanged() {
		val state = GroupPlaceState
		if (state.hasGroupPlace() && FeatureFlags.isEnabled(FeatureFlags.Feature.DRIVERS_LEAGUE_ENABLE)) {
			viewState.hideDriverRating()
			viewState.showPlace(state.group, state.place)
		} else {
			viewState.showDriverRating()
		}
		// Posted rather than called, so it runs on the main thread after the current call returns.
		handler.post { viewState.showNoInternet() }
	}

	/**
	 * If the toggle is already DISABLED, only the progress is hidden and no request is sent.
	 * Otherwise the local state flips first, then the disable request goes out via sendRepeated
	 * and the driver gets a short vibration with the disabled message.
	 */
	fun disableNotifications() {
		val state = FeatureToggle.state
		if (state == ToggleState.DISABLED) {
			viewState.hideProgress()
		} else {
			FeatureToggle.state = ToggleState.DISABLED
			RequestSender.sendRepeated(PultRequests.disableSos())
			viewState.showVibro(R.string.ap_sos_disabled, SoundPlayer.VibrationPattern.SHORT)
		}
	}

	/**
	 * Receives results for the seven request types registered in onFirstViewAttach. The loading
	 * progress is hidden for every type before dispatch, and types not handled below are ignored.
	 */
	override fun onResponse(type: RequestType, response: BaseResponse) {
		viewState.hideLoadingProgress()
		when (type) {
			// Reloads driver info after a 1.5 s delay with the cache disabled.
			RequestType.ON_NEW_CAR_SELECTED -> loadData(true, false)
			RequestType.DRIVER_INFO -> {
				viewState.showDriverInfoMessage()
				viewState.hideDriverInfoProgress()
				// Any response that is not a DriverInfo falls back to the content view with the
				// message hidden.
				if (response is DriverInfo) {
					viewState.hideDriverInfoContent()
					viewState.showDriverInfo(response)
				} else {
					viewState.showDriverInfoContent()
					viewState.hideDriverInfoMessage()
				}
			}
			RequestType.REQUEST_SHOW_BALANCE -> {
				if (response is ChangeResponse) {
					// -1 is the no-value marker for sdacha: sdacha 150 is shown as is, while -1
					// shows the retry control instead.
					if (response.sdacha != -1) {
						viewState.showSdacha(response.sdacha)
					} else {
						viewState.showRetry()
					}
				} else if (response is BalanceResult) {
					// Int.MIN_VALUE marks failure here; the view then vibrates with the
					// balance-already-filled message instead of showing success.
					if (response.balance != Int.MIN_VALUE) {
						viewState.showSuccess()
					} else {
						viewState.showVibro(R.string.balance_already_filled_error, SoundPlayer.VibrationPattern.SHORT)
					}
				}
			}
			RequestType.GET_DRIVER_BALANCE -> {
				if (response is BalanceState) {
					viewState.showBalance(response.balance)
				}
			}
			RequestType.SERVICE_ON_SETTINGS_UPDATED -> handler.post { viewState.showNoInternet() }
			// Ignored unless requestGeozoneArea is waiting; the flag is cleared before the body is
			// checked, so at most one result per request reaches the view. Only an ErrorResponse
			// produces feedback, and success shows nothing here.
			RequestType.SET_GEOZONE_AREA -> if (awaitingGeozone) {
				awaitingGeozone = false
				if (response is ErrorResponse) {
					viewState.showError(response.error)
				}
			}
			// Fresh priority totals go straight to the progress view; refreshIfStale shows the
			// stored totals when no request is needed.
			RequestType.GET_PRIORITY_DATA -> if (response is DriverFilter) {
				viewState.showProgress(response.totalPriority, response.totalPriorityProc)
			}
			else -> {
			}
		}
	}

	/**
	 * Follows FeatureToggle: any state other than DISABLED shows the SOS animation.
	 */
	override fun onStateChanged(new_state: ToggleState) {
		if (new_state == ToggleState.DISABLED) {
			viewState.hideSosAnimation()
		} else {
			viewState.showSosAnimation()
		}
	}

	/**
	 * Mirrors onResponse for failures: DRIVER_INFO returns to the content view, balance and
	 * geozone failures show the default error, and the geozone error appears only when
	 * requestGeozoneArea is waiting.
	 */
	override fun onError(type: RequestType) {
		viewState.hideLoadingProgress()
		when (type) {
			RequestType.DRIVER_INFO -> {
				viewState.hideDriverInfoMessage()
				viewState.hideDriverInfoProgress()
				viewState.showDriverInfoContent()
			}
			RequestType.REQUEST_SHOW_BALANCE -> viewState.showError(ErrorCodes.defaultError())
			RequestType.SET_GEOZONE_AREA -> if (awaitingGeozone) {
				awaitingGeozone = false
				viewState.showError(ErrorCodes.defaultError())
			}
			else -> {
			}
		}
	}

	/**
	 * Requests the phone directory through the cache layer with the rule for
	 * PULT_GET_PHONES_DEPARTMENTS. An empty parsed list is treated as an error rather than shown
	 * as an empty list.
	 */
	fun loadPhoneBook() {
		loading = true
		viewState.showLoadingProgress()
		RequestSender.sendWithCache(
			PultRequests.PultApi.getPhonesDepartments(),
			onResponse = { response ->
				viewState.hideLoadingProgress()
				if (loading) {
					loading = false
					val phones = ResponseParser.parsePhoneDepartments(response)
					if (!phones.isEmpty()) {
						viewState.showPhones(phones)
					} else {
						viewState.showError(ErrorCodes.emptyPhones())
					}
				}
			}, onError = { _, _ ->
			loading = false
			viewState.hideLoadingProgress()
			viewState.showError(ErrorCodes.defaultError())
		}, ApiCacheRules.getRule(RequestType.PULT_GET_PHONES_DEPARTMENTS))
	}

	/**
	 * Does nothing when no home address is stored; otherwise it arms awaitingGeozone before
	 * sending the second element of the address pair, so a later SET_GEOZONE_AREA result gets
	 * reported.
	 */
	fun requestGeozoneArea() {
		val pair = AccountManager.HomeAddress.homeAddress
		if (pair != null) {
			awaitingGeozone = true
			GeozoneMode.sendLocationAction(pair.second)
		}
	}

	/**
	 * The order matters: the balance refresh and metrics come first, and the priority check runs
	 * only when AP_PRIORITY is on. Then the group place listener is added and invoked once, so the
	 * view reflects the current place without waiting for a change. Finally every badge is seeded.
	 */
	fun initPresenter() {
		initSettings()
		showMetrics()
		if (FeatureFlags.isEnabled(FeatureFlags.Feature.AP_PRIORITY)) {
			refreshIfStale()
		}
		GroupPlaceState.addListener(this)
		onGroupPlaceChanged()
		updateDefaultCounters()
	}

	override fun onExecutingOrderSet(order: OrderModel) {
		handler.post { viewState.showNoInternet() }
	}

	/**
	 * The break button progress stays visible until the dialog calls its callback.
	 */
	fun showTutorialDialog(context: Context) {
		viewState.showBreakButtonProgress()
		val dialog = TutorialDialog(context) { viewState.hideBreakButtonProgress() }
		dialog.show()
	}

	/**
	 * Sends no request: it sets the toggle, gives the enabled vibration and calls
	 * WorkStatusManager.markStarted.
	 */
	fun enableNotifications() {
		FeatureToggle.state = ToggleState.ENABLED
		viewState.showVibro(R.string.ap_sos_enabled, SoundPlayer.VibrationPattern.SHORT)
		WorkStatusManager.markStarted()
	}

	/**
	 * Undoes the registrations made in onFirstViewAttach. The GroupPlaceState listener from
	 * initPresenter is not removed here; removeGroupPlaceListener handles that.
	 */
	override fun onDestroy() {
		TransactionCallbacks.unregister(this)
		FeatureToggle.removeListener(this)
		OrdersCounter.removeListener(this)
		DriverRatingSettings.removeListener(this)
		ExecutingOrders.StateListeners.removeListener(this)
	}

	/**
	 * Callbacks and listeners are registered before fetchSettings and loadData, so the results
	 * those calls trigger find this presenter already listening.
	 */
	override fun onFirstViewAttach() {
		super.onFirstViewAttach()
		TransactionCallbacks.register(this, RequestType.DRIVER_INFO, RequestType.REQUEST_SHOW_BALANCE,
				RequestType.GET_DRIVER_BALANCE, RequestType.ON_NEW_CAR_SELECTED, RequestType.SERVICE_ON_SETTINGS_UPDATED,
				RequestType.SET_GEOZONE_AREA, RequestType.GET_PRIORITY_DATA)
		OrdersCounter.addListener(this)
		FeatureToggle.addListener(this)
		DriverRatingSettings.addListener(this)
		DriverRatingSettings.fetchSettings()
		ExecutingOrders.StateListeners.addListener(this)
		loadData()
	}

	/**
	 * Brest drivers get a five-item chooser, city id "0" gets a three-item one, and every other
	 * city opens induction training directly.
	 */
	fun showHelpMenu() {
		if (AccountManager.getDriverCity() == TaxiCity.TAXI_BREST.id) {
			viewState.showTariffs(
					HelpItem.DRIVER_BOOK_SHORT,
					HelpItem.INDUCTION_TRAINING,
					HelpItem.USEFUL_INFO,
					HelpItem.USEFUL_INFO_SHORT,
					HelpItem.FAQ)
		} else if (AccountManager.getDriverCity() == "0") {
			viewState.showTariffs(HelpItem.INDUCTION_TRAINING, HelpItem.DRIVER_BOOK_SHORT, HelpItem.DRIVER_BOOK_FULL)
		} else {
			openHelpPage(HelpItem.INDUCTION_TRAINING)
		}
	}

	/**
	 * Picks a link per help item. For the TAPPY variant all three book items open the same viewer
	 * page. Outside TAPPY, induction training chooses one of four links by city id "3" versus
	 * others and by driver type 0 or 2 versus others; for example city "3" with type 1 takes the
	 * second link. The last three items open only for Brest drivers and do nothing elsewhere.
	 */
	fun openHelpPage(type: HelpItem) {
		when (type) {
			HelpItem.INDUCTION_TRAINING -> if (AppVariant.getVariant() == AppVariant.Variant.TAPPY) {
				viewState.openLink("https://portal.example/driver_book/web/viewer.html?app_type=tappy", true)
			} else {
				val query = AccountManager.getDriverType()
				val link = if (AccountManager.getDriverCity() == "3") {
					if (query == 0 || query == 2) {
						"https://www.youtube.com/watch?v=x5QDfsDVe1E"
					} else {
						"https://www.youtube.com/watch?v=pl2rWTKIaZo"
					}
				} else {
					if (query == 0 || query == 2) {
						"https://www.youtube.com/watch?v=0JLPqzjAtYg"
					} else {
						"https://www.youtube.com/watch?v=6eD6fgn8hZY"
					}
				}
				viewState.openLink(link, false)
			}
			HelpItem.DRIVER_BOOK_SHORT -> if (AppVariant.getVariant() == AppVariant.Variant.TAPPY) {
				viewState.openLink("https://portal.example/driver_book/web/viewer.html?app_type=tappy", true)
			} else if (AccountManager.getDriverCity() == TaxiCity.TAXI_BREST.id) {
				viewState.openLink("https://portal.example/driver_book/web/viewer.html?fn=105_full_book.pdf", true)
			} else {
				viewState.openLink("https://portal.example/driver_book/web/viewer.html?type=short", true)
			}
			HelpItem.DRIVER_BOOK_FULL -> if (AppVariant.getVariant() == AppVariant.Variant.TAPPY) {
				viewState.openLink("https://portal.example/driver_book/web/viewer.html?app_type=tappy", true)
			} else if (AccountManager.getDriverCity() == TaxiCity.TAXI_BREST.id) {
				viewState.openLink("https://portal.example/driver_book/web/viewer.html?fn=105_full_book.pdf", true)
			} else {
				viewState.openLink("https://portal.example/driver_book/web/viewer.html", true)
			}
			HelpItem.USEFUL_INFO -> if (AccountManager.getDriverCity() == TaxiCity.TAXI_BREST.id) {
				viewState.openLink("https://docs.google.com/document/u/0/d/1FpQqL1wNreZjWAQlqnZs69tQ5wCSa8XeK5N6swygblY/mobilebasic", true)
			}
			HelpItem.USEFUL_INFO_SHORT -> if (AccountManager.getDriverCity() == TaxiCity.TAXI_BREST.id) {
				viewState.openLink("https://docs.google.com/document/u/0/d/1Lxvk7XzsJUlKXKkiOcFGXuTit3o0XfdhA2_q-Lrxnsc/mobilebasic", true)
			}
			HelpItem.FAQ -> if (AccountManager.getDriverCity() == TaxiCity.TAXI_BREST.id) {
				viewState.openLink("https://docs.google.com/document/u/0/d/1mmSc9EjtnAK8mBQONcNSa334dnYnfKSyUdK18eUmmcY/mobilebasic", true)
			}
		}
	}

	/**
	 * Reads the current rating values and level from DriverRatingSettings; it is called from
	 * initPresenter and on every settings change.
	 */
	fun showMetrics() {
		viewState.showLevel(DriverRatingSettings.ratingAp.value, DriverRatingSettings.rating.value, DriverRatingSettings.getLevel())
	}

	override fun onCleared() {
		handler.post { viewState.showNoInternet() }
	}

	/**
	 * Puts the info block into its loading look, then sends the DRIVER_INFO request either at once
	 * or after 1500 ms. The result comes back through onResponse or onError.
	 */
	fun loadData(delay: Boolean = false, allow_cache: Boolean = true) {
		viewState.showDriverInfoContent()
		viewState.showDriverInfoMessage()
		viewState.showDriverInfoProgress()
		if (delay) {
			Handler(Looper.getMainLooper())
					.postDelayed({ RequestSender.sendRepeated(PultRequests.driverInfo(), allowCache = allow_cache) }, 1500)
		} else {
			RequestSender.sendRepeated(PultRequests.driverInfo(), allowCache = allow_cache)
		}
	}

	/**
	 * Pairs a support menu tab with its unread count for showOptions.
	 */
	class OptionCounter(val option: PultSettings.PultMenuItem, val countUnreadMessages: Int)

	/**
	 * Maps changed order kinds to the badges that display them. A change in either support
	 * messages or logist chat refreshes both WRITE_US and CONTACT_US, because both are computed
	 * from the same two counters. Kinds with no badge add nothing, and if none match,
	 * scheduleCountersUpdate returns at once.
	 */
	override fun onOrdersChanged(what: List<OrderKind>) {
		val items = ArrayList<BadgeItem>()
		if (what.contains(OrderKind.ILS_ORDERS)) {
			items.add(BadgeItem.ILS_ORDERS_POOL)
		}
		if (what.contains(OrderKind.PRE_ORDERS)) {
			items.add(BadgeItem.PRE_ORDERS_POOL)
		}
		if (what.contains(OrderKind.NOT_PASSED_INTERVIEWS)) {
			items.add(BadgeItem.INTERVIEWS)
		}
		if (what.contains(OrderKind.AUCTION_ORDERS)) {
			items.add(BadgeItem.ORDERS_AUCTION)
		}
		if (what.contains(OrderKind.NOT_READED_SUPPORT_MESS) || what
						.contains(OrderKind.NEW_LOGIST_CHAT_MESSAGES)) {
			items.add(BadgeItem.WRITE_US)
			items.add(BadgeItem.CONTACT_US)
		}
		scheduleCountersUpdate(items)
	}

	/**
	 * Clearing pendingStates starts a new merge window once a batch has been delivered. The safe
	 * cast yields null for any other obj type, and then nothing is shown.
	 */
	fun handleCountersMessage(msg: Message) {
		if (msg.what == countersWhat) {
			pendingStates.clear()
			val states = msg.obj as? HashMap<BadgeItem, Boolean>
			if (states != null) {
				viewState.showPhoneStates(states)
			}
		}
	}

	/**
	 * Dispatches a tapped menu badge to a view command; items not listed do nothing. GO_HOME,
	 * TAXIMETR and CREATE_ORDER check driver status first and show a specific error when the
	 * action is not allowed.
	 */
	fun handleMenuItem(item: BadgeItem) {
		when (item) {
			BadgeItem.STATISTIC -> viewState.showRating()
			BadgeItem.PAID_SHIFTS -> viewState.hideSosButton()

			BadgeItem.ILS_ORDERS_POOL -> viewState.hideEmpty()
			BadgeItem.MOTIVATION -> viewState.hideRating()

			BadgeItem.GEOZONE -> viewState.showEmpty()

			BadgeItem.SELECTION_SETTINGS -> viewState.hideBalance()
			BadgeItem.OPEN_ORDERS_POOL -> viewState.showSomething()
			// GO_HOME is allowed only in selection status; the view command then depends on
			// whether a home address is stored.
			BadgeItem.GO_HOME -> if (!StatusChecks.isSelectionStatus()) {
				viewState.showError(ErrorCodes.goHomeNotAllowed())
			} else {
				val homeAddress = AccountManager.HomeAddress.homeAddress
				if (homeAddress == null) {
					viewState.hideMessage()
				} else {
					viewState.hideCallScreen()
				}
			}
			BadgeItem.PRE_ORDERS_POOL -> viewState.showProfileMenu()

			BadgeItem.HELP -> showHelpMenu()
			BadgeItem.HEAT_MAPS -> viewState.showFinish()
			BadgeItem.SETTINGS -> viewState.hideLevel()

			BadgeItem.UPDATE -> viewState.showBreakDialog()
			BadgeItem.SIGNOUT -> viewState.showEmptyDrivers()
			BadgeItem.PHONE_BOOK -> loadPhoneBook()

			BadgeItem.FUEL_CARDS -> viewState.hideRefresh()

			BadgeItem.DRIVER_DEV -> viewState.hideDialog()

			BadgeItem.GF_QR_REVIEW -> {
				// 0 means no QR image: only GRUZ_SPB and GRUZ_MSK have one, and other cities show
				// nothing.
				var `val` = 0
				val city = AccountManager.getDriverCity()
				if (city == TaxiCity.GRUZ_SPB.id) {
					`val` = R.drawable.qr_review_spb
				} else if (city == TaxiCity.GRUZ_MSK.id) {
					`val` = R.drawable.qr_review_msk
				}
				if (`val` != 0) {
					viewState.showImage(`val`)
				}
			}
			BadgeItem.ORDERS_AUCTION -> viewState.hideKeyboard()
			BadgeItem.INTERVIEWS -> viewState.showRetryButton()

			BadgeItem.TAXIMETR -> {
				// Three checks run in order: an executing order must exist, it must have a
				// taximeter tariff, and the driver must be in CLIENT_IN_CAR, BY_ROUTE or
				// AT_UNLOADING. Each failing check has its own error.
				val order = ExecutingOrders.executingOrderIfCurrent
				if (order != null) {
					if (order.taximeterType != TariffType.NONE) {
						if (WorkStatusManager.status == DriverStatus.CLIENT_IN_CAR || WorkStatusManager.status == DriverStatus.BY_ROUTE || WorkStatusManager.status == DriverStatus.AT_UNLOADING) {
							viewState.showUnusedState()
						} else {
							viewState.showError(ErrorCodes.taximeterNotAllowed())
						}
					} else {
						viewState.showError(ErrorCodes.taximeterNotAvailable())
					}
				} else {
					viewState.showError(ErrorCodes.noExecutingOrder())
				}
			}
			BadgeItem.FINANCE -> {
				// The progress shown here is hidden by the next onResponse or onError call.
				viewState.showLoadingProgress()
				RequestSender.sendRepeated(PultRequests.finance)
			}

			BadgeItem.PARTNERS -> viewState.showCallScreen()

			BadgeItem.WRITE_US, BadgeItem.CONTACT_US -> {
				// Builds one entry per configured tab; the when covers every PultMenuItem, and
				// CHAT_OKK always counts 0.
				val options = ArrayList<OptionCounter>()
				for (tab in PultSettings.tabs()) {
					val count = when (tab) {
						PultSettings.PultMenuItem.COMMON_QUESTIONS -> OrdersCounter.unreadSupportMessages.toInt()
						PultSettings.PultMenuItem.CHAT_LOGIST -> OrdersCounter.newChatMessages
						PultSettings.PultMenuItem.CHAT_OKK -> 0
					}
					options.add(OptionCounter(tab, count))
				}
				viewState.showOptions(item.titleRes, options)
			}

			BadgeItem.TRANSFERS -> viewState.showMenu()

			BadgeItem.CHAMPIONS_LEAGUE -> viewState.showLogoutDialog()
			BadgeItem.GF_MOTIVATION -> viewState.hideContent()
			BadgeItem.GF_TTN -> viewState.openLink("https://cargo.example/ttnexample", false)

			// Blocked when an order is already executing unless the status is CONDITIONALLY_FREE;
			// for example, one executing order while BY_ROUTE gives ordersLimitReached. Otherwise
			// a status that fails isBusyStatus gives noOrderAccess.
			BadgeItem.CREATE_ORDER -> if (OrdersCounter.executingOrders > 0 && WorkStatusManager.status != DriverStatus.CONDITIONALLY_FREE) {
				viewState.showError(ErrorCodes.ordersLimitReached())
			} else if (!StatusChecks.isBusyStatus()) {
				viewState.showError(ErrorCodes.noOrderAccess())
			} else {
				viewState.hideRetryButton()
			}

			BadgeItem.TG_CHANNEL -> {
				val link = RealtimeSettingsManager.ChatLinkStore.getTgChannelLink(AccountManager.getDriverCityId(),
						AccountManager.getDriverType())
				// When no link exists for the driver's city and type, the tap does nothing.
				if (link != null) {
					viewState.openLink(link, false)
				}
			}
			else -> {
			}
		}
	}

	/**
	 * Seeds every badge that scheduleCountersUpdate can compute, so the first view update carries
	 * all seven states.
	 */
	fun updateDefaultCounters() {
		scheduleCountersUpdate(arrayListOf(
				BadgeItem.ILS_ORDERS_POOL, BadgeItem.PRE_ORDERS_POOL, BadgeItem.ORDERS_AUCTION,
				BadgeItem.UPDATE, BadgeItem.WRITE_US, BadgeItem.CONTACT_US,
				BadgeItem.INTERVIEWS
		))
	}

	fun initSettings() {
		AccountManager.DriverBalance.refresh()
	}

	// Collects badge states and delivers them to the view after a one second debounce
	fun scheduleCountersUpdate(what:List<BadgeItem>) {
		if (what.isEmpty()) return
		// Only the seven counter badges get a state and any other item is skipped. A badge is on
		// when its count is above zero, e.g. ilsOrders 0 gives false and 3 gives true.
		val states = HashMap<BadgeItem, Boolean>()
		for (tip in what) {
			when (tip) {
				BadgeItem.ILS_ORDERS_POOL -> states[tip] = OrdersCounter.ilsOrders > 0
				BadgeItem.PRE_ORDERS_POOL -> states[tip] = OrdersCounter.preOrders > 0
				BadgeItem.ORDERS_AUCTION -> states[tip] = OrdersCounter.auctionOrders > 0
				BadgeItem.INTERVIEWS -> states[tip] = OrdersCounter.notPassedInterviews > 0
				BadgeItem.UPDATE -> states[tip] = UpdateChecker.hasUpdate()
				BadgeItem.WRITE_US, BadgeItem.CONTACT_US -> states[tip] = (OrdersCounter.unreadSupportMessages > 0
						|| OrdersCounter.newChatMessages > 0)
				else -> {
				}
			}
		}
		// Cancelling the pending message before posting makes this a debounce. Only the last batch
		// within one second reaches the view, and it carries the states of earlier batches merged
		// with its own.
		pendingStates.putAll(states)
		handler.removeMessages(countersWhat)
		// A copy of pendingStates is sent so that the clear in handleCountersMessage cannot empty
		// the map being delivered. Example: a batch with ILS_ORDERS_POOL true at 0 ms and one with
		// PRE_ORDERS_POOL false at 400 ms are delivered as one map holding both at 1400 ms.
		handler.sendMessageDelayed(handler.obtainMessage(countersWhat, HashMap(pendingStates)), 1000)
	}

	/**
	 * Uses a staleness window of one minute for testers and one hour for everyone else (60000 or
	 * 3600000 ms). Example: with the last load 10 minutes ago, a tester gets a new request, while
	 * other users see the stored totals, which default to 0.
	 */
	fun refreshIfStale() {
		val testerType = if (RealtimeSettingsManager.TesterRegistry.hasRole(RealtimeSettingsManager.TesterRegistry.UserRole.TESTER)) TimeUnit.MINUTES else TimeUnit.HOURS
		val testerLoad = testerType.toMillis(1)
		val now = System.currentTimeMillis()
		val lastLoad = AppSettings.priorityLastLoad.value
		if (now - lastLoad >= testerLoad) {
			RequestSender.sendRepeated(PultRequests.priorityData)
		} else {
			viewState.showProgress(AppSettings.priorityTotal.valueOr(0), AppSettings.priorityTotalProc.valueOr(0))
		}
	}

	/**
	 * Help entries offered by showHelpMenu; name_res is each entry's title string.
	 */
	enum class HelpItem(@StringRes val name_res: Int) {
		INDUCTION_TRAINING(R.string.help_title_induction),
		DRIVER_BOOK_SHORT(R.string.help_title_driver_book_short),
		DRIVER_BOOK_FULL(R.string.help_title_driver_book_full),
		USEFUL_INFO(R.string.help_title_useful_info),
		USEFUL_INFO_SHORT(R.string.help_title_useful_info_short),
		FAQ(R.string.help_title_faq)
	}

	override fun onValueChanged() {}

	/**
	 * Re-reads rating values after fetchSettings or any later settings change.
	 */
	override fun onSettingsChanged() {
		showMetrics()
	}

	/**
	 * The only place where the listener added in initPresenter is removed.
	 */
	fun removeGroupPlaceListener() {
		GroupPlaceState.removeListener(this)
	}

	fun onViewDetachedEmpty() {}
}
