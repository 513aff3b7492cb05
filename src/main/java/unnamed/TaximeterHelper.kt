/*
 * Runs the in-trip taximeter as a singleton. refreshState reads the driver status and the
 * executing order, then either tears everything down or starts a calculator: TariffTracker for B2
 * and B2_BY_A orders, TrackRecorder otherwise. It then restores that calculator's state from the
 * server and starts a 250 ms location poll. Each tick passes new fixes to LocationTracker, which
 * thins them into track points, feeds the calculator and uploads packets that only count once
 * acknowledged. Prices are computed locally from the calculator, the order and the waiting
 * figures. ServerCalculation checks them with the server and sends the closing status, while
 * listener registries receive totals, running state and block or unblock events.
 */
package unnamed

import android.content.Context
import android.location.Location
import java.util.Collections
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import org.json.JSONObject
import ru.seltetia.android.pult.application.PultApp
import ru.seltetia.android.pult.helper.LocationHelper
import unnamed.ErrorCodes.ErrorInfo
import unnamed.SoundRepository.SoundKind
import unnamed.OrderResponse.OrderResult
import unnamed.TransactionCallbacks.TransactionCallback

/**
 * Registers itself with PaidWaitingHelper when refreshState starts a calculator and unregisters in
 * destroy, so the waiting and transit callbacks below reach it only while a taximeter is set up.
 */
object TaximeterHelper : TariffTracker.Listener, PaidWaitingHelper.WaitingListener,
  PaidWaitingHelper.TransitWaitingListener {

	private const val TAG = "TaximeterHelper"

	//region vars
	private var currentCalculator: TrackBase? = null
	/**
	 * Private copy of the last fix that onLocationTick passed on, used only to skip repeated
	 * fixes; destroy clears it.
	 */
	private var lastLocation: Location? = null
	private var gpsEnabled = true
	/**
	 * Set once the server replies with calc_by_route=1; stays true for every later check until
	 * destroy clears it.
	 */
	private var calcByRouteRequested = false
	/**
	 * -1 means nothing has been published yet, so the next notifyTotals always finds a change;
	 * lastWaitSec works the same way.
	 */
	private var lastCalcSec: Long = -1
	private var lastWaitSec: Long = -1
	/**
	 * Limits the price-mismatch alert in calculateTotal to one per calculator lifetime; destroy
	 * clears it.
	 */
	private var mismatchReported = false
	/**
	 * Scheduled by startLocationPolling and cancelled only by destroy.
	 */
	private val locationPoller = RepeatingTimer()
	//endregion

	class RouteSummary(val timeSec: Long, val distanceKm: Double, val price: Int)
	/**
	 * isMinimalkaUsed is true when the scaled minimum fare was at least the calculated total, so
	 * the minimum was charged.
	 */
	class PriceResult(val price: Int, val isMinimalkaUsed: Boolean)

	//region listeners
	interface TotalsListener {

		fun onRunningChanged(isRunning: Boolean)

		fun onTotalsChanged(
				totalTimeSec: Long, totalWaitingSec: Long, totalDistanceKm: Double,
				priceWaiting: Int, totalPrice: Int
		)

		fun onTariffChanged(tariff: DistrictTariff?)
	}

	object CalculationListeners : CallbackRegistry<TotalsListener>() {

		override fun addCallback(callback: TotalsListener) {
			super.addCallback(callback)
			// Clearing lastCalcSec makes the following notifyTotals see a change, so every
			// registered listener, the new one included, gets the current totals at once, provided
			// a calculator exists.
			lastCalcSec = -1L
			notifyTotals()
		}
	}

	interface TaximeterStateListener {

		fun onTimeUpdated(totalTimeSec: Long)

		fun onBlocked()

		fun onUnblocked()
	}

	object CalculationStateListeners : CallbackRegistry<TaximeterStateListener>()
	//endregion

	//region location logic
	private object LocationTracker {

		// если меньше/равно то не пишем
		private const val MIN_DISTANCE = 0.05

		// в мс - если больше то пишем не смотря на дистанцию
		private val MIN_NOT_SEND_INTERVAL = TimeUnit.SECONDS.toMillis(30)

		// в мс
		private val SEND_INTERVAL = TimeUnit.MINUTES.toMillis(1)

		// в мс
		private val SEND_TIMEOUT = TimeUnit.MINUTES.toMillis(1)

		private const val MIN_ACCURACY = 6

		/**
		 * The whole track of the current order. The first sentCount entries have been acknowledged
		 * by the server and the rest are pending. Reads and multi-step changes hold the list's own
		 * lock.
		 */
		private val way = Collections.synchronizedList(ArrayList<TrackPoint>())
		private var sentCount = 0
		private var lastPoint: TrackPoint? = null
		private var lastPointTime: Long = -1
		private var lastSendTime: Long = -1
		/**
		 * Start time of the packet in flight. Each send callback compares it with its own start,
		 * so the reply to a packet that a reset or a newer send has replaced neither moves
		 * sentCount nor clears sending.
		 */
		private val lastSendStart: AtomicLong = AtomicLong(-1)
		private var sending = AtomicBoolean(false)

		/**
		 * Records one fix into the track. It needs a non-null fix, GPS enabled, a running
		 * calculator and a known server-time offset, and it does nothing while the calculator
		 * reports isCalculating.
		 */
		fun onLocation(
				rawLocation: Location?,
				forceWrite: Boolean
		) {
			if(rawLocation == null) return

			if(!isGpsEnabled || !isRunning) return

			// Points are stamped with server time, so nothing is recorded until the offset to the
			// server clock is known.
			if(!ServerTime.hasOffset()) return

			val rLoc = rawLocation.toPoint(MIN_ACCURACY)

			val activeServer = isServerActive

			if(currentCalculator?.isCalculating() == true) return

			// The track starts with the order's first address when that has a location, otherwise
			// with the current fix. It becomes lastPoint, so the current fix below is measured
			// against it.
			if(lastPoint == null) {

				val currentOrder = ExecutingOrders.getExecutingOrder()
				val orderStartFirstCoord = currentOrder?.addresses?.firstOrNull()?.location

				// когда ещё нет координат - запишем их с записью из заказа

				val firstPoint = if(orderStartFirstCoord != null) {
					logDebug(TAG, "init first point (order)")
					TrackPoint(orderStartFirstCoord, ServerTime.getServerTimeMillis(), activeServer)
				} else {
					logDebug(TAG, "init first point")
					TrackPoint(rLoc, ServerTime.getServerTimeMillis(), activeServer)
				}
				lastPoint = firstPoint.clone()
				addPoint(firstPoint)
			}

			val currLoc = TrackPoint(rLoc, ServerTime.getServerTimeMillis(), activeServer)

			// если точка с такой же секундой, то сдвигаем её на +1000
			if(lastPoint!!.timestamp / 1000 == currLoc.timestamp / 1000)
				currLoc.timestamp += 1000

			// A point is kept when forced, when it lies more than MIN_DISTANCE from lastPoint as
			// RouteGeometry measures it, or when more than 30 s have passed since the last kept
			// point. lastPointTime starts at -1, so the first fix after a reset always passes the
			// time test.
			val shouldAdd = forceWrite
					|| RouteGeometry.distanceBetween(lastPoint!!, currLoc) > MIN_DISTANCE
					|| abs(lastPointTime - System.currentTimeMillis()) > MIN_NOT_SEND_INTERVAL

			if(shouldAdd) {
				lastPointTime = System.currentTimeMillis()

				// While server-side waiting is active, the point is still recorded and uploaded
				// but is not fed to the calculator.
				if(!activeServer) {
					currentCalculator?.updateLocation(currLoc, lastPoint!!)
				}

				addPoint(currLoc)

				lastPoint = currLoc.clone()
			}

			// A flush is tried on every accepted fix, whether it was kept or not, so time-based
			// sends go on while the car stands still.
			flushPoints()
		}

		// добавляет координату в список (потокобезопасно)
		private fun addPoint(
				loc: TrackPoint
		) = synchronized(way) {
			way.add(loc.clone())
		}

		private fun flushPoints() {
			if(!isRunning) return

			// A send in progress blocks flushing for up to SEND_TIMEOUT; after that the old send
			// is ignored and a new one may start.
			if(sending.get() && System.currentTimeMillis() - lastSendStart.get() <= SEND_TIMEOUT) return

			val actualSize = synchronized(way) { way.size }

			if(actualSize <= 0) return

			// проверяем не пора ли отсылать
			// но если ещё не отсылали, то начинаем сразу
			val canSend = (actualSize - sentCount) >= 50
					|| (lastSendTime != -1L || actualSize > 3)
					&& (lastSendTime == -1L || abs(System.currentTimeMillis() - lastSendTime) > SEND_INTERVAL)

			// && binds tighter than ||. So canSend holds when at least 50 points are unsent, or
			// when the track has over 3 points or a send has already happened, and in addition
			// either no send has happened yet or the last one was over a minute ago. Example: a
			// fresh track first sends at 4 points, then about once a minute.
			if(!canSend) return

			// Set before the upload, so a failed send still waits SEND_INTERVAL before the next
			// timed attempt unless 50 points pile up.
			lastSendTime = System.currentTimeMillis()

			sendPoints()
		}

		/**
		 * Clears the track and all send bookkeeping. Setting lastSendStart to -1 makes the
		 * callback of any packet still in flight count as outdated.
		 */
		fun reset() {
			lastPoint = null
			lastPointTime = -1
			lastSendTime = -1
			way.clear()
			sentCount = 0
			sending.set(false)
			lastSendStart.set(-1)
		}

		/**
		 * Sends the next packet at once, skipping the flushPoints timing rules.
		 */
		fun requestSend(onSend: (Boolean) -> Unit) {
			sendPoints(onSend)
		}

		private fun sendPoints(
				onSend: ((Boolean) -> Unit)? = null
		) {
			// The send time in milliseconds, as text, identifies the packet; the reply must echo
			// it as acceptedPackId.
			val packId = System.currentTimeMillis().toString()

			val packetPoints: MutableList<TrackPoint> = arrayListOf()

			synchronized(way) {
				// нарезаем пакет, проверяем чтобы не вышли за границы коллекции
				val size = way.size
				if(size > 0) {
					val start = sentCount
					// At most 99 points go per packet, starting at sentCount. Example: sentCount
					// 120 and size 300 give indices 120 to 218; the rest follow in later packets.
					val end = min(size, start + 99)
					packetPoints.addAll(way.subList(start, end))
				}
			}

			// Nothing pending counts as success, which lets requestTotalWithRetry go on to the
			// price check.
			if(packetPoints.isEmpty()) {
				onSend?.invoke(true)
				return
			}

			sending.set(true)
			val sendStart = System.currentTimeMillis()
			lastSendStart.set(sendStart)

			val startSize = sentCount
			val endSize = startSize + packetPoints.size
			currentCalculator?.let {
				// The request carries the calculator's durationSecs; with no calculator nothing is
				// sent.
				val request = PultRequests.TaximeterApi.sendLocationPart(it.durationSecs, packetPoints, packId)
				RequestSender.sendRepeated(
						request,
						object: TransactionCallback {
							override fun onResponse(type: RequestType, response: BaseResponse) {
								val current = lastSendStart.get() == sendStart
								val result = response is TariffsAcceptedEvent && response.acceptedPackId == packId
								if(result && current) {
									// sentCount moves forward only when the server acknowledges
									// this exact packId and no reset or newer packet has followed,
									// so a failed packet is sent again from the same offset.
									sentCount += packetPoints.size
									logDebug(TAG, "location, sent $startSize-$endSize")
								} else {
									logDebug(TAG, "location, not sent")
								}

								if(current) sending.set(false)
								onSend?.invoke(result)
							}

							override fun onError(type: RequestType) {
								logDebug(TAG, "location, not sent")
								if(lastSendStart.get() == sendStart) sending.set(false)
								onSend?.invoke(false)
							}
						})
			}
		}

		/**
		 * Counts a send as active only within SEND_TIMEOUT of its start, the same window
		 * flushPoints uses.
		 */
		fun isSending() = sending.get() && System.currentTimeMillis() - lastSendStart.get() < SEND_TIMEOUT

		fun getAllPoints(): List<TrackPoint> {
			synchronized(way) {
				return way.toList()
			}
		}

		/**
		 * Snapshot of the points from sentCount onward, which the server has not acknowledged.
		 */
		fun getPendingPoints(): MutableList<TrackPoint> {
			val newPoints: MutableList<TrackPoint> = arrayListOf()

			synchronized(way) {
				if(way.size > 0) {
					newPoints.addAll(way.subList(sentCount, way.size))
				}
			}

			return newPoints
		}

		/**
		 * Puts the server's points in front of the track and marks exactly that many as sent, so
		 * only points recorded after them stay pending. lastPoint is taken from the track's end
		 * only when none exists yet.
		 */
		fun setPoints(
				rawWayPoints: List<TrackPoint>
		) = synchronized(way) {
			sentCount = rawWayPoints.size
			way.addAll(0, rawWayPoints)
			if(lastPoint == null && way.isNotEmpty())
				lastPoint = way.last().clone()
		}

	}

	/**
	 * Server round trips for the final price, order closing and state restore. The two flags keep
	 * at most one total check and one restore in flight.
	 */
	object ServerCalculation {

		private val restoring = AtomicBoolean(false)
		private val isRestoring = AtomicBoolean(false)
		private var requestCount = 0
		private var lastCheckTime: Long = -1

		/**
		 * Forces the current fix into the track, waits out any upload in progress, then sends the
		 * pending points and goes on to checkPrice. Calls made while a check is underway are
		 * dropped without any callback.
		 */
		fun requestTotalWithRetry(
				onResult: (summary: TripCostSummary) -> Unit,
				onError: (ErrorInfo) -> Unit,
				loopCount: Int = 0
		) {
			// чтобы работал только один запрос
			if(restoring.get()) return

			val executingOrder = ExecutingOrders.getExecutingOrder()
			if(executingOrder == null) {
				onError(ErrorInfo.orderNotFound())
				WorkStatusManager.markStarted()
				return
			}

			// True when this call comes within a minute of the previous one. A repeated request
			// may then go ahead even though locations could not be uploaded, and it sends the
			// unsent points with the check instead.
			val recentSpamCheck = requestCount > 0
					&& abs(System.currentTimeMillis() - lastCheckTime) < TimeUnit.MINUTES.toMillis(1)

			requestCount++
			lastCheckTime = System.currentTimeMillis()

			// Only the first attempt forces a point, so retries add none.
			if(loopCount == 0) {
				LocationTracker.onLocation(LocationHelper.recentLocation, true)
			}

			val calculator = currentCalculator

			if(calculator == null) {
				onError(ErrorInfo.unknownError())
				return
			}

			// The calculator's durationSecs must equal the executing order's orderId, otherwise
			// the order counts as not found.
			if(executingOrder.orderId != calculator.durationSecs) {
				onError(ErrorInfo.orderNotFound())
				return
			}

			if(LocationTracker.isSending()) {
				restoring.set(false)
				logDebug(TAG, "wait for locs sent")
				// Waits 2000 ms after the first attempt and 5000 ms after the second. On the third
				// attempt it fails with locationsNotSent unless recentSpamCheck lets it continue.
				if(loopCount < 2) {
					runDelayed(2000 + loopCount * 3000L) {
						requestTotalWithRetry(onResult, onError, loopCount + 1)
					}
					return
				} else if(!recentSpamCheck) {
					onError(ErrorInfo.locationsNotSent())
					return
				}
			}

			// restoring stays set until the upload reply arrives. blockCalculating(10) tells state
			// listeners the meter is blocked while the server works.
			restoring.set(true)
			blockCalculating(10)
			LocationTracker.requestSend { success ->
				restoring.set(false)
				logDebug(TAG, "send locs $success")
				if(!success && !recentSpamCheck) {
					unblockCalculating()
					onError(ErrorInfo.locationsNotSent())
				} else {
					// recentError makes checkPrice attach the pending points, since they could not
					// be uploaded.
					checkPrice(executingOrder, calculator, onResult, onError, recentError = !success && recentSpamCheck)
				}
			}
		}

		/**
		 * Sends the local check price, distance in meters and optional points, then handles the
		 * reply. A calc_by_route request retries the check, and a RetryResponse repeats it. A
		 * stale order reloads orders and fails. A ResponseError payload otherwise becomes the
		 * TripCostSummary.
		 */
		fun checkPrice(
				order: OrderModel,
				calculator: TrackBase,
				onResult: (summary: TripCostSummary) -> Unit,
				onError: (ErrorInfo) -> Unit,
				loopCount: Int = 0,
				recentError: Boolean = false
		) {
			logDebug(TAG, "check $loopCount ${calculator.getStatsText()}")
			logDebug(TAG, "check pr=${calculatePrice().price} wait=${waitingCost} opt=${optionsTotal} oper=${operPay}")

			val points: List<TrackPoint> = if(recentError) LocationTracker.getPendingPoints() else emptyList()
			val orderVersion = ExecutingOrders.getExecutingOrder()?.updateVersion ?: 0
			// The check price is rounded with the waiting cost taken out; calculateTotal adds the
			// waiting cost and fee back to the server's total_sum.
			val currencyPriceResult = getCheckPrice()
			val request = PultRequests.TaximeterApi.restoreStateWithPoints(
					calculator.durationSecs,
					orderVersion,
					currencyPriceResult.price,
					RouteGeometry.kmToMeters(calculator.getDistanceKm()),
					calcByRouteRequested,
					points
			)
			RequestSender.sendRepeated(request, object: TransactionCallback {
				override fun onResponse(type: RequestType, response: BaseResponse) {
					if(response is ResponseError) {
						// сервер просит расчёт по маршруту - повторяем запрос
						if(!calcByRouteRequested && response.response.optInt("calc_by_route", 0) == 1) {
							calcByRouteRequested = true
							if(loopCount < 2) {
								checkPrice(order, calculator, onResult, onError, loopCount + 1)
							} else {
								ExecutingOrders.loadOrders(true)
								onError(ErrorInfo.unknownError())
							}
						} else {
							val summary = calculateTotal(order, response.response, calculator.getDistanceKm())
							if(summary == null) {
								onError(ErrorInfo.unknownError())
							} else {
								// Blocks calculating again for the summary's blockSec before
								// handing the summary over.
								blockCalculating(summary.blockSec)
								onResult(summary)
							}
						}
					} else if(response is RetryResponse) {
						// The retry does not pass recentError, so it carries no points.
						checkPrice(order, calculator, onResult, onError, loopCount + 1)
					} else if(response is OrderResponse && response.result == OrderResult.NEED_UPDATE_ORDER) {
						ExecutingOrders.loadOrders()
						onError(ErrorInfo.orderUpdateRequired())
					} else {
						onError(response.toErrorInfo())
					}
				}

				// A connection failure unblocks calculating as well as reporting the error.
				override fun onError(type: RequestType) {
					onError(ErrorInfo.connectionError())
					unblockCalculating()
				}
			})
		}

		fun setOrderStatus(
				setStatus: Int,
				paymentB: PaymentType,
				cAutoB: Int,
				upV: Int,
				isCompletedAndPaidConfirmed: Boolean,
				onSuccess: () -> Unit,
				onError: (ErrorInfo, BaseResponse?) -> Unit
		) {
			// The order id comes from the calculator's durationSecs; without a calculator the call
			// fails with no response.
			val orderId = currentCalculator?.durationSecs ?: run {
				onError(ErrorInfo.orderNotFound(), null)
				return
			}

			val request = PultRequests.TaximeterApi.closeTaximeterOrder(orderId, paymentB, cAutoB, upV, isCompletedAndPaidConfirmed, setStatus)

			RequestSender.sendRepeated(request, object: TransactionCallback {
				override fun onResponse(type: RequestType, response: BaseResponse) {
					if(response is OrderClosedResponse) {
						// Resets the tracker directly, since destroy skips its own reset when no
						// calculator exists.
						LocationTracker.reset()
						// destroy then clears the calculator, poller and flags; removeOrder uses
						// the orderId read before destroy.
						destroy()
						WorkStatusManager.markStarted()

						onSuccess()

						SoundPlayer.playSound(SoundKind.ORDER_COMPLETED)
						OrderRepository.removeOrder(orderId)
					} else if(response is OrderResponse) {
						if(response.result == OrderResult.NEED_UPDATE_ORDER) {
							ExecutingOrders.loadOrders()
							onError(ErrorInfo.orderUpdateRequired(), response)
						} else {
							onError(ErrorInfo.unknownError(), response)
						}
					} else {
						onError(response.toErrorInfo(), response)
					}
				}

				override fun onError(type: RequestType) {
					onError(ErrorInfo.connectionError(), null)
				}
			})
		}

		// восстанавливает состояние таксометра с сервера
		fun restoreState(orderId: Long, upV: Int) {
			// Repeated calls are dropped until the current request finishes, whether it succeeds
			// or fails.
			if(isRestoring.get()) return

			logDebug(TAG, "restore_state")

			isRestoring.set(true)
			val request = PultRequests.TaximeterApi.restoreTaximeterState(orderId, upV)
			RequestSender.sendRepeated(request, object: TransactionCallback {
				override fun onResponse(type: RequestType, response: BaseResponse) {
					isRestoring.set(false)
					logDebug(TAG, "restore_state OK")
					if(response is PromoWayResult) {
						// Server points enter the track as already sent. If the calculator allows
						// moving, its way is rebuilt from them on the HEAVY dispatcher. start, the
						// promo discount and the multiplier are applied right away, without
						// waiting for that rebuild.
						LocationTracker.setPoints(response.ways)
						if(currentCalculator?.isMovingAllowed() == true) {
							Dispatchers.execute({
								if (currentCalculator is TariffTracker)
									(currentCalculator as TariffTracker).restoreWay(response.ways)
								else if (currentCalculator is TrackRecorder)
									(currentCalculator as TrackRecorder).restoreWay(response.ways)
							}, Dispatchers.Priority.HEAVY)
						}
						currentCalculator?.start()
						currentCalculator?.setPromoDiscount(response.promoDiscount)
						currentCalculator?.setPriceMultiple(response.priceMultiplier)
					} else {
						showError(response.toErrorInfo())
					}
				}

				override fun onError(type: RequestType) {
					logDebug(TAG, "restore_state ERROR")
					isRestoring.set(false)
					showError(ErrorInfo.connectionError())
				}
			})
		}

		/**
		 * Any reply that isn't an ErrorResponse maps to unknownError.
		 */
		private fun BaseResponse.toErrorInfo() = (this as? ErrorResponse)?.error ?: ErrorInfo.unknownError()

	}
	//endregion

	//region rest api
	val isRunning
		get() = currentCalculator?.isRunning() ?: false

	/**
	 * Check price: rounded, with the waiting cost taken back out.
	 */
	private fun getCheckPrice() = calculatePrice(true)

	/**
	 * Takes the larger of the scaled minimum fare and the scaled total plus waiting cost. It
	 * subtracts the promo discount, adds the fixed price, operator pay and scaled options, rounds,
	 * and never returns below 0. Example: multiplier 1.5, minimum 100 gives 150, total 80 gives
	 * 120 plus waiting 20 equals 140. Since 150 >= 140 the minimum is used.
	 */
	fun calculatePrice(forCheckOrder: Boolean = false): PriceResult {

		val multiplier = currentCalculator?.getPriceMultiple() ?: 1.0

		var priceMin: Int = ((currentCalculator?.getMinFinPrice() ?: 0) * multiplier).toInt()
		val priceWaiting = waitingCost
		val promoDiscount = currentCalculator?.getPromoDiscount() ?: 0
		val totalCalculated = ((currentCalculator?.getTotalPrice() ?: 0) * multiplier).toInt() + priceWaiting
		val isMinimalKaUsed = priceMin >= totalCalculated
		if(!isMinimalKaUsed) priceMin = totalCalculated
		val pr = priceMin - promoDiscount + fixedPrice + operPay + (optionsTotal * multiplier).toInt()
		// Both paths round first. The check price then subtracts the waiting cost, while the
		// displayed price adds the waiting fee.
		val roundedPr = if(forCheckOrder) (roundPrice(pr) - priceWaiting) else (roundPrice(pr) + waitingFee)
		val priceResult = if(roundedPr >= 0) roundedPr else 0

		return PriceResult(priceResult, isMinimalKaUsed)
	}

	// Округляем до нужного значения используемое валюты (рубль, тенге и т д)
	private fun roundPrice(price: Int): Int {
		// Rounds half up to the step configured for the order's first payment type. Example: step
		// 10 turns 347 into 350 and 344 into 340. With no order, no map entry or a step of 0 or
		// less, the price stays as it is.
		return ExecutingOrders.getExecutingOrder()?.let { order ->
			val currencyMap = PultSettings.getCurrencyMap()
			val roundVale = currencyMap?.get(order.paymentTypeFirst.internalId) ?: -1

			return if(roundVale > 0) {
				val modulus = price % roundVale
				if(modulus >= roundVale / 2.0) price + roundVale - modulus else price - modulus
			} else price
		} ?: price
	}

	val routeSummary: RouteSummary?
		get() {
			val calc = currentCalculator ?: return null
			// Time comes from getWaitSeconds, the same value notifyTotals reports as total time.
			val sec = calc.getWaitSeconds()
			val dist = calc.getDistanceKm()
			val priceResult = calculatePrice()
			return RouteSummary(sec, dist, priceResult.price)
		}

	val isGpsEnabled
		get() = gpsEnabled

	val fixedPrice
		get() = max(ExecutingOrders.getExecutingOrder()?.accelClientPrice ?: 0, 0)

	val operPay
		get() = max(ExecutingOrders.getExecutingOrder()?.operPay ?: 0, 0)

	private val optionsTotal: Int
		get() {
			val order = ExecutingOrders.getExecutingOrder()
			// Options count only when the executing order matches the calculator.
			return if(order != null && order.orderId == currentCalculator?.durationSecs) order.optionsPriceSum else 0
		}

	private val waitingFee
		get() = max(ExecutingOrders.getExecutingOrder()?.parkingPrice ?: 0, 0)

	val waitingCost: Int
		get() {
			// Zero when there are no waiting seconds, no calculator state or a minute price of 0
			// or less.
			val waitingSec = waitingSec
			val waitingCost = if(waitingSec > 0) {
				val calcState = currentCalculator?.createState()
				val min = calcState?.minutePrice ?: 0.0
				if(min > 0.0) PaidWaitingHelper.calculateWaitingCost(waitingSec, min) else 0
			} else 0
			return max(waitingCost, 0)
		}

	val routeCoefficient
		get() = currentCalculator?.getPriceMultiple() ?: 1.0

	// внутри - серверное время ожидания (любое) + фиксированное время ожидания по заказу
	val waitingSec: Long
		get() {
			// The order's fixed waiting minutes are added, plus the PaidWaitingHelper seconds
			// while server waiting is active. Example: waiting21Mins 3 and waiting4Mins 2 give 300
			// s. All of it counts only when the order matches the calculator.
			val order = ExecutingOrders.getExecutingOrder()
			var seconds: Long = 0

			if(order != null && order.orderId == currentCalculator?.durationSecs) {
				if(order.waiting21Mins > 0) seconds += order.waiting21Mins * 60L
				if(order.waiting4Mins > 0) seconds += (order.waiting4Mins * 60).toLong()

				if(isServerActive) {
					seconds += PaidWaitingHelper.waitingSeconds
				}
			}

			return seconds
		}

	val tariff: TaxiTariff?
		get() = currentCalculator?.getTariff()

	val isServerActive
		get() = PaidWaitingHelper.isActiveFor(currentCalculator?.durationSecs ?: -1)
	//endregion

	fun onResume() {
		refreshState()
	}

	fun onStart() {
		refreshState()
	}

	@Synchronized
	private fun notifyTotals() {
		val calc = currentCalculator ?: return
		val totalSec = calc.getWaitSeconds()
		val totalWaitSec = waitingSec
		val notify = !(lastCalcSec == totalSec && lastWaitSec == totalWaitSec)
		lastCalcSec = totalSec
		lastWaitSec = totalWaitSec

		if(!notify) return

		val totalKm = calc.getDistanceKm()
		val totalWaitingCost = waitingCost
		val totalPrice = calculatePrice().price

		CalculationListeners.copyCallbacks().forEach {
			it.onTotalsChanged(totalSec, totalWaitSec, totalKm, totalWaitingCost, totalPrice)
		}
	}

	override fun onTariffChanged(tariff: DistrictTariff?) {
		CalculationListeners.copyCallbacks().forEach {
			it.onTariffChanged(tariff)
		}
	}

	fun destroy() {
		// Cleanup runs only while a calculator exists. When none does, callbacks and the poller
		// are left as they are.
		if(currentCalculator == null) return

		logDebug(TAG, "destroy")

		// The tracker is reset before the calculator is stopped and dropped.
		LocationTracker.reset()

		currentCalculator?.stop()
		currentCalculator = null

		CalculationListeners.copyCallbacks().forEach {
			// The calculator is already null here, so every listener receives
			// onRunningChanged(false).
			it.onRunningChanged(isRunning)
		}

		locationPoller.cancel()

		calcByRouteRequested = false
		lastCalcSec = -1L
		lastWaitSec = -1L
		lastLocation = null
		PaidWaitingHelper.removeCallback(this)
		PaidWaitingHelper.TransitWaitingListeners.removeCallback(this)
		mismatchReported = false
	}

	fun refreshState() {
		// A status that isn't in the pass list, or a NO_COORDINATES or NO_CONNECTION status that
		// wasn't preceded by one, tears the taximeter down.
		val xi = WorkStatusManager.getStatus()
		val previous = WorkStatusManager.getPreviousStatus()

		// CLIENT_IN_CAR, BY_ROUTE, AT_UNLOADING - сразу пропускает
		// NO_COORDINATES, NO_CONNECTION - пропускает, если предыдущий статус был CLIENT_IN_CAR, BY_ROUTE или AT_UNLOADING
		// если ни в каком режиме клиента в машине - то завершаем работу расчёта
		if(xi != DriverStatus.CLIENT_IN_CAR && xi != DriverStatus.BY_ROUTE && xi != DriverStatus.AT_UNLOADING
				&& ((xi != DriverStatus.NO_COORDINATES && xi != DriverStatus.NO_CONNECTION)
						|| (previous != DriverStatus.CLIENT_IN_CAR && previous != DriverStatus.BY_ROUTE && previous != DriverStatus.AT_UNLOADING))
		) {
			destroy()
			return
		}

		val executingOrder = ExecutingOrders.getExecutingOrder()

		// если таксометра нет вообще в расчёте - то выходим
		if(executingOrder == null || executingOrder.taximeterType == TariffType.NONE) {
			destroy()
			return
		}

		// проверяем в запущенном ли таксометр заказ и рассчитыватель
		val calc = currentCalculator
		val calculatorInvalid = calc == null
				|| calc.durationSecs != executingOrder.orderId

		// A calculator is created when there is none, when it belongs to another order, or when it
		// isn't running; afterwards state is restored from the server and polling starts.
		if(calculatorInvalid || !isRunning) {

			logDebug(TAG, "start ${executingOrder.orderId} ${executingOrder.taximeterType}")

			PaidWaitingHelper.addCallback(this)
			PaidWaitingHelper.TransitWaitingListeners.addCallback(this)

			if(executingOrder.taximeterType == TariffType.B2
					|| executingOrder.taximeterType == TariffType.B2_BY_A) {
				currentCalculator = TariffTracker(executingOrder, this)
			} else {
				val tariff = executingOrder.specTariff
				if(tariff != null) {
					currentCalculator = TrackRecorder(executingOrder, tariff, executingOrder.taximeterType)
				} else {
					showError(ErrorInfo.tariffNotFound())
				}
			}

			CalculationListeners.copyCallbacks().forEach {
				it.onRunningChanged(isRunning)
			}

			ServerCalculation.restoreState(executingOrder.orderId, executingOrder.updateVersion)

			startLocationPolling()
		}

	}

	fun updateTariff() {
		refreshState()
		val executingOrder = ExecutingOrders.getExecutingOrder()
		val calculator = currentCalculator
		// для перерасчёта тарифов (если изменился тариф, или сам заказ)
		if(calculator is TariffTracker && executingOrder != null) {
			val oldParams = calculator.order
			val newParams = OrderParams(executingOrder)
			// Only a change in the order parameters' hashCode replaces the calculator's order and
			// starts a background recalculation.
			if(oldParams != null && oldParams.hashCode() != newParams.hashCode()) {
				calculator.order = newParams
				scheduleRecalculation()
			}
		}
	}

	private fun scheduleRecalculation() {
		val calculator = currentCalculator
		// The background task reads currentCalculator again, so a calculator dropped in the
		// meantime is skipped.
		if(calculator is TariffTracker && calculator.isRunning()) {
			// recalc tariffs on background
			Dispatchers.execute({
				(currentCalculator as? TariffTracker)?.restoreWay(LocationTracker.getAllPoints())
			}, Dispatchers.Priority.HEAVY)
		}
	}

	override fun onWaitingStarted(orderId: Long) {
		// Waiting start and stop, and transit start and stop below, force the current fix into the
		// track.
		LocationTracker.onLocation(LocationHelper.recentLocation, true)
	}

	override fun onWaitingStopped(orderId: Long) {
		LocationTracker.onLocation(LocationHelper.recentLocation, true)
	}

	override fun onWaitingUpdated(orderId: Long, seconds: Long, cost: Int) {

	}

	override fun onChangesDetected(hasChange: Boolean) {
		if(hasChange) {
			scheduleRecalculation()
		}
	}

	override fun onTariffNotFound() {

	}

	override fun onTariffCleared() {
		// Losing the tariff is logged as a connection error.
		ToastHelper.logError(ErrorInfo.connectionError())
	}

	override fun beforeTransitStart() {
		LocationTracker.onLocation(LocationHelper.recentLocation, true)
	}

	override fun beforeTransitStop() {
		LocationTracker.onLocation(LocationHelper.recentLocation, true)
	}

	private fun onLocationTick() {
		// Runs every 250 ms. A fix is passed on only when its coordinates, time or provider differ
		// from the last one, while totals are checked on every tick.
		if(isRunning) {
			val location = LocationHelper.recentLocation
			if(location != null) {
				if(lastLocation == null
						|| location.latitude != lastLocation!!.latitude
						|| location.longitude != lastLocation!!.longitude
						|| location.time != lastLocation!!.time
						|| location.provider != lastLocation!!.provider) // повторные координаты пропускаем
				{
					LocationTracker.onLocation(location, false)
					if(lastLocation == null)
						// Keeps its own copy of the fix through Android's copy constructor and
						// set, for the next comparison.
						lastLocation = Location(location)
					else
						lastLocation!!.set(location)
				}
			}
			notifyTotals()
		}
	}

	private fun startLocationPolling() {
		// First tick at once, then every 250 ms until destroy cancels it.
		locationPoller.schedule(
				{
					onLocationTick()
				}, 0L, 250L, TimeUnit.MILLISECONDS
		)
	}

	fun setGpsEnabled(enabled: Boolean) {
		// While disabled, onLocation drops every fix.
		if(gpsEnabled != enabled) {
			logDebug(TAG, "gps_enabled=$enabled")
			gpsEnabled = enabled
		}
	}

	fun runWhenServerActive(onActive: (success: Boolean, error: ErrorInfo?) -> Unit) {
		// When server waiting is active it is stopped, otherwise waiting in transit is started
		// with the calculator's current state; onActive receives the result either way.
		if(isServerActive) {
			PaidWaitingHelper.stopWaitingInTransit { success, _, error: ErrorInfo? -> onActive(success, error) }
		} else {
			PaidWaitingHelper.startWaitingInTransit({ success: Boolean, error: ErrorInfo? -> onActive(success, error) }, currentCalculator?.createState())
		}
	}

	// снимает блокировку таймера
	fun unblockCalculating() {
		// Forces a fresh point, clears the calculator's timeout and notifies listeners, but only
		// while running.
		if(isRunning) {
			logDebug(TAG, "unblock_calculating")
			LocationTracker.onLocation(LocationHelper.recentLocation, true)
			currentCalculator?.clearTimeout()
			CalculationStateListeners.copyCallbacks().forEach { it.onUnblocked() }
		}
	}

	fun blockCalculating(blockTimeSec: Long) {
		// setDuration receives the block time and listeners get onBlocked, only while running.
		if(isRunning) {
			logDebug(TAG, "block_calculating")
			currentCalculator?.setDuration(blockTimeSec)
			CalculationStateListeners.copyCallbacks().forEach { it.onBlocked() }
		}
	}

	// запрос итоговой цены с сервера
	fun requestTotal(onResult: (summary: TripCostSummary) -> Unit, onError: (ErrorInfo) -> Unit) {
		val recheck = {
			ServerCalculation.requestTotalWithRetry(
					onResult = onResult,
					onError = onError
			)
		}
		// When server waiting is active it is stopped first, and a failure to stop ends the
		// request with the error or transitWaitingError.
		if(isServerActive) {
			runWhenServerActive { success: Boolean, error: ErrorInfo? ->
				if(success) {
					recheck()
				} else {
					onError(error ?: ErrorInfo.transitWaitingError())
				}
			}
		} else {
			recheck()
		}
	}

	fun sendPaymentStatus(
			setStatus: Int,
			paymentB: PaymentType,
			cAutoB: Int,
			upV: Int,
			isCompletedAndPaidConfirmed: Boolean,
			onSuccess: () -> Unit,
			onError: (ErrorInfo, BaseResponse?) -> Unit
	) {
		// Delegates to ServerCalculation.setOrderStatus.
		ServerCalculation.setOrderStatus(setStatus, paymentB, cAutoB, upV, isCompletedAndPaidConfirmed, onSuccess, onError)
	}

	private fun showError(error: ErrorInfo) {
		// Shows nothing when no app context is available.
		val context: Context? = PultApp.getAppContext()
		if(context != null) {
			ToastHelper.showError(context, error)
		}
	}

	//region Calculate
	private fun calculateTotal(
			order: OrderModel,
			response: JSONObject,
			routeDistanceKm: Double
	): TripCostSummary? {

		// Builds the trip summary from local figures and the server's JSON.
		val waitingCost = waitingCost
		val waitingFee = waitingFee
		val operPay = operPay

		val calc = currentCalculator ?: return null

		val currencyPriceResult = calculatePrice()

		var result = currencyPriceResult.price

		val totalTimeSec = calc.getTotalSeconds()

		var priceMin = calc.getTotalPriceInt()
		var priceKm = calc.getDistanceCostInt()
		var priceOpt = optionsTotal
		var priceDef = calc.getSupplyPriceInt()
		var minimalFin = calc.getMinFinPrice()
		val promoDiscount = calc.getPromoDiscount()
		val limit = response.optInt("trip_limit_sum", 0)

		val fixForWait: Int = fixedPrice

		// With check_server=1 the server's price parts replace the local ones. The total becomes
		// total_sum plus the waiting cost and fee, and the minimum fare is reported as 0.
		if(response.optInt("check_server", 0) == 1) {
			val checkResponse = response.optJSONObject("check")
			if(checkResponse != null) {
				priceMin = checkResponse.optInt("price_min", -1)
				priceKm = checkResponse.optInt("price_km")
				priceOpt = checkResponse.optInt("price_opt")
				priceDef = checkResponse.optInt("price")
			}

			result = response.optInt("total_sum", 0) + TaximeterHelper.waitingCost + TaximeterHelper.waitingFee

			// A mismatch with the local price sends one alert per calculator lifetime.
			if(!mismatchReported && result != currencyPriceResult.price) {
				mismatchReported = true
				val typeText = "Taximeter price doesn't match 2.43 beta (${BuildConstants.version})"
				val msgText = "${currencyPriceResult.price} != $result\n" +
						"driver_id=${AccountManager.driverId} " +
						"order_id=${order.orderId} " +
						"city=${AccountManager.driverCity}"
				RequestSender.sendRepeated(PultRequests.sendAlert(typeText, msgText, "0"))
			}

			minimalFin = 0
		}

		// block_sec falls back to 120000 when missing.
		val summary = TripCostSummary(
				order,
				result,
				totalTimeSec, waitingSec,
				routeDistanceKm,
				response.optLong("block_sec", 120000L),
				priceWait = waitingCost,
				priceParking = waitingFee,
				priceMin = priceMin, priceKm = priceKm, priceOpt = priceOpt, supplyAutoPrice = priceDef,
				operPay = operPay,
				minimalka = minimalFin,
				minimalkaUsed = currencyPriceResult.isMinimalkaUsed,
				promoDiscountPrice = promoDiscount,
				tripLimitSum = limit, accelerationPrice = fixForWait
		)

		logDebug(TAG, "calculate_total_data $response")
		logDebug(TAG, "calculate_total_data $summary")

		return summary
	}
	//endregion
}
