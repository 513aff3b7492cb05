/*
 * Feeds hand-built JSON replies to ResponseParser and checks the fields it derives. It then checks
 * that AppSettings values outlive a cleared cache, and that the number, address, plate and date
 * formatters produce the expected strings.
 */
package unnamed

import java.util.Calendar
import java.util.TimeZone
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The reply parsers, the settings store and the formatters the screens show. */
@RunWith(RobolectricTestRunner::class)
class ModelRulesTest {

    @Test
    fun orderOfferIsReadFromTheReply() {
        val reply = JSONObject(
            """{"sts":37,"s_id":"s1","s_tm":100,"orders":[{"ID":77,"A_IN":"Lenina 5 [gate 2]","a_in_city":"3",
            "A_OUT_1":"Mira 1","a_out_city":"3","DAT":"2024-05-01 10:00:00","X":55.75,"Y":37.61,"tw":1,
            "p_dtl":[0,0,0,0,5],"h9":"hash"}]}"""
        )
        // Parses the reply's first order, passing 37, the same value as the reply's sts field.
        val order = ResponseParser.parseOrder(reply, 37)!!
        assertEquals(77L, order.id)
        // The bracketed note is cut from A_IN, leaving street and number, and X and Y become the
        // location.
        assertEquals("Lenina 5", order.in_address.address)
        assertEquals(GeoPoint(55.75, 37.61), order.in_address.location)
        assertNotNull(order.out_address)
        assertEquals(true, order.on_tomorrow)
        assertEquals(TaxoType.B2, order.taximeter_type)
        assertEquals(PaymentType.CARD_IN_CAR, order.paymentTypeSecond)
        assertEquals("s1", order.s_id)
    }

    @Test
    fun balanceHistoryIsTypedAndNewestFirst() {
        val reply = JSONObject(
            """{"hst":[{"B":500,"B_PREV":700,"DAT":"2024-05-01 10:00:00","BAL_NOTE":"fine"},
            {"B":900,"B_PREV":500,"DAT":"2024-05-02 10:00:00","BAL_NOTE":"top up"}]}"""
        )
        val items = ResponseParser.parseBalanceHistory(reply)
        // Items come back newest first and are typed by direction. The second reply row rose from
        // 500 to 900, a refill of 400. The first fell from 700 to 500, a write-off of -200.
        assertEquals(listOf(BalanceFilter.REFILL, BalanceFilter.WRITE_OFF), items.map { it.type })
        assertEquals(listOf(400, -200), items.map { it.amount })
        assertEquals(700, items[1].previousBalance)
    }

    @Test
    fun driverInfoIsReadFromTheReply() {
        val reply = JSONObject(
            """{"driver_info":{"phones":["79001112233","","79004445566"],"hobby":"chess"},
            "fio2":["Ivanov","Ivan","Ivanovich"],"fio":"Ivanov Ivan","balance":1500,"tac":4,"fr_rating":[[1,40],[2,50]]}"""
        )
        val info = ResponseParser.parseDriverInfo(91, reply)
        assertEquals("Ivanov", info.surname)
        assertEquals("79001112233", info.phone)
        // The empty phone is skipped and the first one becomes the main phone, so one additional
        // phone is left.
        assertEquals(listOf("79004445566"), info.additionalPhones)
        assertEquals(1500, info.balance)
        assertEquals(4, info.typeAutoId)
        assertEquals(4.5f, info.franchRating)
    }

    @Test
    fun settingsSurviveARestart() {
        AppSettings.putString("DRIVER_ID", "42")
        AppSettings.authLastCountryCodeIso.value = "KZ"
        // The string "true" is stored so the boolean read below can show that this string is not
        // taken as true.
        AppSettings.putString("FLAG", "true")
        // A new process starts with an empty cache and reads the rows back from SQLite.
        AppDatabase.SettingsDao.clearSettingsCache()
        assertEquals("42", AppSettings.getString("DRIVER_ID", null))
        assertEquals("KZ", AppSettings.authLastCountryCodeIso.value)
        // Only "1" reads as true.
        assertFalse(AppSettings.getBoolean("FLAG", true))
    }

    @Test
    fun formattersFollowTheirRules() {
        // Amounts are grouped by thousands with non-breaking spaces.
        assertEquals("1\u00A0234\u00A0567", NumberFormatter.Price(1234567).formatNumber(1234567.0, 0, true))
        // A note in brackets is cut out of the address.
        assertEquals("Main 5 x", AddressParser.parseAddress("Main 5 [gate 2] x", "3").first)
        // A plate splits into number and region.
        assertEquals(Pair("А123ВС", "78"), AddressParser.splitNumber("А123ВС78"))
        // Dates are shown in the zone they are formatted for.
        val date = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = 0 }
        // Time zero in UTC, shifted by the 180-minute offset, shows as 03:00.
        assertEquals("01.01.1970 03:00", DateFormats.dateTimeFormat.formatWithOffset(date, 180))
    }
}
