/*
 * Moxy view contract for the profile screen. Each method's strategy decides what the view state
 * keeps and replays to a view that reattaches. SkipStrategy commands reach only a view attached at
 * call time and are never stored. AddToEndSingle keeps only the latest call of that one method.
 * Methods tagged AddToEndSingleTagStrategy come in show/hide pairs that share a tag, so only the
 * latest call of the pair survives.
 */
package unnamed

import java.util.HashMap
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle
import ru.seltetia.android.pult.mvp.presenter.ProfilePresenter

interface ProfileView : MvpView {

	/**
	 * Skip-strategy calls made while no view is attached are lost, so a reattached view never sees
	 * this menu request.
	 */
	@StateStrategyType(SkipStrategy::class)
	fun showMenu()

	@StateStrategyType(SkipStrategy::class)
	fun showProfileMenu()

	/**
	 * The tariff items arrive as a vararg array, and like the other skip commands they are not
	 * replayed.
	 */
	@StateStrategyType(SkipStrategy::class)
	fun showTariffs(vararg array: ProfilePresenter.HelpItem)

	@StateStrategyType(SkipStrategy::class)
	fun showCallScreen()

	@StateStrategyType(SkipStrategy::class)
	fun hideCallScreen()

	@StateStrategyType(SkipStrategy::class)
	fun showBreakDialog()

	@StateStrategyType(SkipStrategy::class)
	fun showLogoutDialog()

	@StateStrategyType(SkipStrategy::class)
	fun showEmpty()

	@StateStrategyType(SkipStrategy::class)
	fun showOptions(title: Int, options: List<ProfilePresenter.OptionCounter>)

	@StateStrategyType(SkipStrategy::class)
	fun showRetry()

	@StateStrategyType(SkipStrategy::class)
	fun showPhones(phones: List<PhoneContact>)

	@StateStrategyType(SkipStrategy::class)
	fun showFinish()

	@StateStrategyType(SkipStrategy::class)
	fun showEmptyDrivers()

	@StateStrategyType(SkipStrategy::class)
	fun hideSosButton()

	@StateStrategyType(SkipStrategy::class)
	fun hideLevel()

	@StateStrategyType(SkipStrategy::class)
	fun hideRating()

	@StateStrategyType(SkipStrategy::class)
	fun hideMessage()

	@StateStrategyType(SkipStrategy::class)
	fun hideContent()

	/**
	 * A reattached view does not get an earlier error again. The presenter must call this again if
	 * the error should still show.
	 */
	@StateStrategyType(SkipStrategy::class)
	fun showError(error: ErrorCodes.ErrorInfo)

	@StateStrategyType(SkipStrategy::class)
	fun showRetryButton()

	@StateStrategyType(SkipStrategy::class)
	fun hideRetryButton()

	@StateStrategyType(SkipStrategy::class)
	fun hideProgress()

	@StateStrategyType(SkipStrategy::class)
	fun hideBalance()

	@StateStrategyType(SkipStrategy::class)
	fun hideRefresh()

	@StateStrategyType(SkipStrategy::class)
	fun openLink(link: String, inside_app: Boolean)

	@StateStrategyType(SkipStrategy::class)
	fun showNoInternet()

	/**
	 * The text argument is an Int, passed together with the vibration pattern to play.
	 */
	@StateStrategyType(SkipStrategy::class)
	fun showVibro(text: Int, vibro: SoundPlayer.VibrationPattern)

	@StateStrategyType(SkipStrategy::class)
	fun hideKeyboard()

	@StateStrategyType(SkipStrategy::class)
	fun showImage(img: Int)

	@StateStrategyType(SkipStrategy::class)
	fun showSdacha(sdacha: Int)

	@StateStrategyType(SkipStrategy::class)
	fun showSuccess()

	@StateStrategyType(SkipStrategy::class)
	fun showRating()

	@StateStrategyType(SkipStrategy::class)
	fun hideEmpty()

	@StateStrategyType(SkipStrategy::class)
	fun showSomething()

	@StateStrategyType(SkipStrategy::class)
	fun showUnusedState()

	@StateStrategyType(SkipStrategy::class)
	fun hideDialog()

	/**
	 * Keeps only its latest call, which a reattached view receives again.
	 */
	@AddToEndSingle
	fun showProgress(secs: Int, proc: Int)

	@AddToEndSingle
	fun showLevel(ap_rating: Int, rating: Float, level: DriverRatingSettings.DriverLevel)

	/**
	 * Only the latest map of badge states is replayed. A reattached view gets that whole map, not
	 * a merge of earlier calls.
	 */
	@AddToEndSingle
	fun showPhoneStates(list: HashMap<BadgeItem, Boolean>)

	/**
	 * A newer balance replaces the stored one, so a reattached view shows the last value sent.
	 */
	@AddToEndSingle
	fun showBalance(balance: Int)

	/**
	 * The group and place arrive as a pair of ints, and only the newest pair is kept.
	 */
	@AddToEndSingle
	fun showPlace(group: Int, place: Int)

	/**
	 * Show and hide share one tag, so a later hide replaces an earlier show and a reattached view
	 * ends up with the state set last.
	 */
	@StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ProfileView_break_btn_progress")
	fun showBreakButtonProgress()
	@StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ProfileView_break_btn_progress")
	fun hideBreakButtonProgress()

	/**
	 * Calling showLoadingProgress and then hideLoadingProgress leaves only the hide command to
	 * replay.
	 */
	@StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ProfileView_loading_progress")
	fun showLoadingProgress()
	@StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ProfileView_loading_progress")
	fun hideLoadingProgress()

	/**
	 * The SOS animation pair shares its own tag, so it does not clear the stored progress
	 * commands.
	 */
	@StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ProfileView_sos_animation")
	fun showSosAnimation()
	@StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ProfileView_sos_animation")
	fun hideSosAnimation()

	/**
	 * Each driver-info part (progress, content, message box) has its own tag and is replayed on
	 * its own.
	 */
	@StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ProfileView_driver_info_progress")
	fun showDriverInfoProgress()
	@StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ProfileView_driver_info_progress")
	fun hideDriverInfoProgress()

	@StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ProfileView_driver_info_content")
	fun showDriverInfoContent()
	@StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ProfileView_driver_info_content")
	fun hideDriverInfoContent()

	@StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ProfileView_driver_info_message_box")
	fun showDriverInfoMessage()
	@StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ProfileView_driver_info_message_box")
	fun hideDriverInfoMessage()

	/**
	 * The rating pair uses a tag of its own, apart from hideRating, which is a skip command.
	 */
	@StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ProfileView_driver_prof_rate")
	fun showDriverRating()
	@StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ProfileView_driver_prof_rate")
	fun hideDriverRating()

	/**
	 * The last DriverInfo sent is kept and handed to a reattached view.
	 */
	@AddToEndSingle
	fun showDriverInfo(driver_info: DriverInfo)
}
