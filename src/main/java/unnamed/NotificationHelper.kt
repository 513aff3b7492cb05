/*
 * Posts two kinds of notification. The first is a single status notification under NOTIF_ID, built
 * from custom small and big RemoteViews with up to three buttons. The second is a per-item
 * notification held in a NotificationBuilder and posted by show() with its category name as tag.
 * The shift, distance and timer methods compose texts and button intents aimed at
 * MainNotifReceiver. They all end in showNotification, which fills both layouts and posts through
 * builder2. The status channel is created in init on Oreo and later, while show() creates its
 * item's channel on each call.
 */
package unnamed

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.notifications.notif_button_broadcast.MainNotifReceiver
import ru.seltetia.android.pult.ui.activity.MainActivity

class NotificationHelper(
		private val context: Context
) {
	/** The per-item notification this helper posts through show(); null for the status helper. */
	private var item: NotificationBuilder? = null

	/**
	 * Only a helper made through this constructor posts anything from show(). The primary
	 * constructor body and init run before item is set, so item is null while they run.
	 */
	constructor(context: Context, item: NotificationBuilder) : this(context) {
		this.item = item
	}

	companion object {
		private const val DELIMITER = "\n"
		/**
		 * This id also seeds the button request codes in showNotification, where NOTIF_ID + 1 + i
		 * gives 1251002 to 1251004 for the three slots.
		 */
		const val NOTIF_ID = 1251001
		private const val NOTIF_CH_ID = "CNOTIF_CH1"
		/**
		 * Caps the buttons at the layout slots view_notif_btn_1 to view_notif_btn_3. Any actions
		 * past the third are not shown.
		 */
		private const val MAX_ACTIONS = 3

		/**
		 * Removes the notification of one item of a category (e.g. the inbox message or the order
		 * chat with that id); such notifications are posted with the category's name as tag.
		 */
		fun cancel(context: Context, category: NotificationCategory, id: Int) {
			(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(category.name, id)
		}
	}

	/** Channels of the per-item notifications. */
	enum class NotificationChannel2(val id: String, val nameRes: Int) {
		MESSAGES("CNOTIF_MESSAGES", R.string.notification_channel_messages),
		CHAT_CLIENT("CNOTIF_CHAT_CLIENT", R.string.notification_channel_chat_client),
		CHAT_LOGIST("CNOTIF_CHAT_LOGIST", R.string.notification_channel_chat_logist)
	}

	/** Collects one item's notification: its category and id (tag and id when posted), texts and buttons. */
	class NotificationBuilder(
			val category: NotificationCategory,
			val id: Int,
			val channel: NotificationChannel2 = NotificationChannel2.MESSAGES
	) {
		var title: String = ""
		var text: String = ""
		/**
		 * Zero or less means no timeout, since show() only sets one when this is positive.
		 */
		var timeoutMs: Long = 0
		var contentIntent: PendingIntent? = null
		val actions = ArrayList<Pair<String, PendingIntent>>()

		fun setTitle(title: String) = apply { this.title = title }
		fun setText(text: String) = apply { this.text = text }
		fun setTimeout(ms: Long) = apply { timeoutMs = ms }
		fun setContentIntent(intent: PendingIntent) = apply { contentIntent = intent }
		fun addAction(text: String, intent: PendingIntent) = apply { actions.add(text to intent) }
		/**
		 * Returns this same instance, since the setters already changed it in place.
		 */
		fun build(): NotificationBuilder = this
	}

	/** Posts the item notification under its category's name as tag, replacing one with the same id. */
	fun show() {
		val it = item ?: return
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Every item notification uses high importance, unlike the default-importance silent
			// status channel.
			notificationManager.createNotificationChannel(NotificationChannel(it.channel.id,
					context.getString(it.channel.nameRes), NotificationManager.IMPORTANCE_HIGH))
		}
		val builder = NotificationCompat.Builder(context, it.channel.id)
				.setSmallIcon(R.drawable.transparent)
				.setContentTitle(it.title)
				.setContentText(it.text)
				.setStyle(NotificationCompat.BigTextStyle().bigText(it.text))
				.setAutoCancel(true)
				.setColor(accentColor)
				.setContentIntent(it.contentIntent)
		if (it.timeoutMs > 0) builder.setTimeoutAfter(it.timeoutMs)
		// Icon 0 gives text-only buttons. Every collected action is added, with no cap like
		// MAX_ACTIONS.
		for ((text, intent) in it.actions) builder.addAction(0, text, intent)
		// The tag and id pair decides what gets replaced. The companion cancel removes the same
		// pair.
		notificationManager.notify(it.category.name, it.id, builder.build())
	}

	/** Kinds of notifications posted per item, named as the receivers' extras carry them. */
	enum class NotificationCategory {
		MESSAGES, CHAT_CLIENT_MESSAGES, CHAT_LOGIST_MESSAGES, ILS_OFFERS;

		companion object {
			/**
			 * Unlike valueOf, an unknown name gives null instead of throwing.
			 */
			fun fromString(name: String): NotificationCategory? = values().firstOrNull { it.name == name }
		}
	}

	private val notificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
	private val accentColor = ColorResolver.getColor(context, R.color.colorPrimary)

	/**
	 * Property initializers and init run in the order they are written. This block must stay below
	 * notificationManager, or it would read that property before it is set.
	 */
	init {
		// For Android versions >= Oreo init notification channel
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			val notificationChannel = NotificationChannel(NOTIF_CH_ID, context.getString(R.string.not_chanel_name),
					NotificationManager.IMPORTANCE_DEFAULT).apply {
				// The status channel is silent: no sound and no vibration pattern.
				setSound(null, null)
				vibrationPattern = null
			}
			notificationManager.createNotificationChannel(notificationChannel)
			//cleanup
			try {
				notificationManager.deleteNotificationChannel("CNOTIF_CH0")
			} catch (th: Throwable) {}
		}
	}

	fun showShiftNotification() {
		val availableActions = ArrayList<ActionWrapper>()
		//Info
		val mainText = context.getString(WorkStatusManager.getStatus().getDescriptionRes())
		val subText = WorkStatusManager.getStatus().getLabelRes()?.let {
			context.getString(it)
		}
		//Actions
		val options = StatusGuard.getAvailableActions(true)
		// With no status transitions on offer, a closed shift gets an open-shift button. Another
		// status gets a photo-inspection button only when auto-inspection is needed, and otherwise
		// no button at all.
		if (options.isEmpty()) {
			when (WorkStatusManager.getStatus()) {
				DriverStatus.SHIFT_CLOSED -> {
					// Add action to start shift
					val intent = Intent(context, MainNotifReceiver::class.java).apply {
						action = "ru.seltetia.android.pult.notifications.main.ACTION_OPEN_SHIFT"
					}
					availableActions.add(ActionWrapper(context.getString(R.string.action_open_shift), intent))
				}
				else -> {
					if (WorkStatusManager.HashState.isAutoInspectionNeeded()) {
						val intent = Intent(context, MainNotifReceiver::class.java).apply {
							action = "ru.seltetia.android.pult.notifications.main.ACTION_OPEN_PHOTOVALIDATOR"
						}
						availableActions.add(ActionWrapper(context.getString(R.string.action_pass_the_photoinspection), intent))
					}
				}
			}
		} else {
			// Add actions for available options
			options.forEach {
				val intent = Intent(context, MainNotifReceiver::class.java).apply {
					action = "ru.seltetia.android.pult.notifications.main.ACTION_CHANGE_STATUS"
					// The receiver gets the next status as its enum name string.
					putExtra("EXTRA_NEXT_STATUS_STR", it.name)
				}
				availableActions.add(ActionWrapper(context.getString(it.status_name()), intent))
			}
		}

		showWithActions(mainText, subText, availableActions)
	}

	fun showDistanceNotification(state: TaximeterHelper.RouteSummary) {
		val fullString: String
		val bigTitle: String
		val smallString: String // Цена (время, дистанция)

		// A negative price shows "..." in place of an amount.
		val mainDisplay = if (state.price < 0) {
			// Show off value if there are some problems
			"..."
		} else {
			NumberFormatter.Price(state.price).toDisplayString()
		}
		val timeDisplay = NumberFormatter.TimeFormatter.formatClock(state.timeSec)
		// One decimal place, e.g. 3.46 km becomes "3.5". The separator comes from the default
		// locale.
		val dist = context.getString(R.string.notification_distance, String.format("%.01f", state.distanceKm))
		val mainText = context.getString(WorkStatusManager.getStatus().getDescriptionRes())
		// Bottom text in big
		fullString = context.getString(R.string.notification_distance_small) + " " + timeDisplay + ", " + dist + DELIMITER + mainDisplay
		// The collapsed text puts price first, e.g. "<price> (<time>, <distance>)".
		smallString = "$mainDisplay ($timeDisplay, $dist)"
		val availableActions = ArrayList<ActionWrapper>()
		val intent = Intent(context, MainNotifReceiver::class.java).apply {
			action = "ru.seltetia.android.pult.notifications.main.ACTION_OPEN_TAXIMETER"
		}
		val text = context.getString(R.string.action_open_taximeter)
		bigTitle = mainText
		availableActions.add(ActionWrapper(text, intent))

		// Show notification
		showNotification(bigTitle, fullString, smallString, availableActions)
	}

	fun showTimerNotification(state: OrderTimerHelper.TimerState) {
		val sb = StringBuilder()
		// If timer is on pause, show this information in first place
		if (state == OrderTimerHelper.TimerState.ON_PAUSE) {
			sb.append(context.getString(R.string.notification_order_timer_paused))
			sb.append(DELIMITER)
		}
		// Remaining time
		sb.append(context.getString(R.string.notification_order_timer_left))
				.append(" ")
				.append(NumberFormatter.TimeFormatter.formatClock(OrderTimerHelper.remainingSecs))
		sb.append(DELIMITER)
		// Elapsed time
		sb.append(context.getString(R.string.notification_order_timer_elapsed))
				.append(" ")
				.append(NumberFormatter.TimeFormatter.formatClock(OrderTimerHelper.elapsedSeconds))

		val list = ArrayList<ActionWrapper>()
		// Pause and continue send the same action, and only the label shows the current state.
		val intent = Intent(context, MainNotifReceiver::class.java).apply {
			action = "ru.seltetia.android.pult.notifications.main.ACTION_GF_TIMER_PAUSE"
		}
		if (state == OrderTimerHelper.TimerState.ON_PAUSE) {
			list.add(ActionWrapper(context.getString(R.string.action_continue), intent))
		} else {
			list.add(ActionWrapper(context.getString(R.string.action_pause), intent))
		}
		showWithActions(sb.toString(), null, list)
	}

	// Only text notification
	fun showText(title: String, subtitle: String?) {
		showWithActions(title, subtitle, emptyList())
	}

	fun showWithActions(title: String, subtitle: String?, actions: List<ActionWrapper>) {
		// The title serves as both the big and the collapsed title.
		showNotification(title, subtitle, title, actions)
	}

	fun showNotification(
			titleBig: String,
			subtitleBig: String?,
			titleSmall: String,
			actions: List<ActionWrapper>
	) {

		val notifView = RemoteViews(context.packageName, R.layout.view_notification)
		val notifViewBig = RemoteViews(context.packageName, R.layout.view_notification_big)

		// Small
		notifView.setTextViewText(R.id.notification_title, titleSmall.replace('\n', ' '))
		if (actions.isEmpty()) {
			notifView.setViewPadding(R.id.notification_root, 0, 0, 0, 0)
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				// With buttons present, the condensed padding goes at the bottom on Android 12 and
				// later and at the top on earlier versions.
				notifView.setViewPadding(R.id.notification_root, 0, 0, 0, context.resources.getDimension(R.dimen.condense_not_bottom_padding).toInt())
			} else {
				notifView.setViewPadding(R.id.notification_root, 0, context.resources.getDimension(R.dimen.condense_not_bottom_padding).toInt(), 0, 0)
			}
		}
		// Full
		notifViewBig.setTextViewText(R.id.notification_title, titleBig)
		notifViewBig.setTextViewText(R.id.notification_subtitle, subtitleBig ?: "")

		// Setup buttons
		for (i in 0 until MAX_ACTIONS) {
			// Button views are found by name. A 0 id means the layout lacks that slot, which is
			// then skipped.
			val viewId = context.resources.getIdentifier("view_notif_btn_" + (i + 1), "id", context.packageName)
			if (viewId == 0) continue
			if (i < actions.size) {
				val action = actions[i]
				// Each slot has its own request code, so the buttons' PendingIntents do not
				// overwrite one another. FLAG_CANCEL_CURRENT replaces the previous one in the same
				// slot on every repost.
				val pendingIntent = PendingIntentFactory.instance.createBroadcastIntent(
						context,
						NOTIF_ID + 1 + i,
						action.intent,
						PendingIntent.FLAG_CANCEL_CURRENT
				)
				// Small
				notifView.setViewVisibility(viewId, View.VISIBLE)
				notifView.setTextViewText(viewId, action.text)
				notifView.setOnClickPendingIntent(viewId, pendingIntent)
				// Full
				notifViewBig.setViewVisibility(viewId, View.VISIBLE)
				notifViewBig.setTextViewText(viewId, action.text)
				notifViewBig.setOnClickPendingIntent(viewId, pendingIntent)
			} else {
				notifView.setViewVisibility(viewId, View.GONE)
				notifViewBig.setViewVisibility(viewId, View.GONE)
			}
		}

		// Push notification
		notificationManager.notify(NOTIF_ID, builder2(notifView, notifViewBig).build())
	}

	fun builder2(notifView: RemoteViews, notifViewBig: RemoteViews): NotificationCompat.Builder {
		val builder = NotificationCompat.Builder(context, NOTIF_CH_ID)
		builder.setSmallIcon(R.drawable.transparent)
		builder.setAutoCancel(true)
		builder.setPriority(0)
		builder.setWhen(System.currentTimeMillis())
		builder.setLights(accentColor, 500, 200)
		// Repeated updates of the posted notification alert only the first time.
		builder.setOnlyAlertOnce(true)
		builder.setSound(null)
		builder.setVibrate(null)
		builder.setBadgeIconType(1)
		builder.setCategory(Notification.CATEGORY_SERVICE)
		// Tapping the body opens MainActivity and clears the activities above it.
		builder.setContentIntent(
				PendingIntentFactory.instance.createActivityIntent(
						context,
						0,
						Intent(context, MainActivity::class.java)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
						PendingIntent.FLAG_UPDATE_CURRENT
				)
		)
		builder.setCustomContentView(notifView)
		builder.setCustomBigContentView(notifViewBig)
		return builder
	}

	fun cancelNotification() {
		notificationManager.cancel(NOTIF_ID)
	}

	/**
	 * Builds the status notification without posting it, leaving both layouts as inflated with no
	 * texts or buttons set.
	 */
	fun buildNotification(): Notification {
		val notifView = RemoteViews(context.packageName, R.layout.view_notification)
		val notifViewBig = RemoteViews(context.packageName, R.layout.view_notification_big)
		return builder2(notifView, notifViewBig).build()
	}

	/**
	 * Pairs a button label with the broadcast Intent that showNotification wraps for that button.
	 */
	data class ActionWrapper(val text: String, val intent: Intent)
}
