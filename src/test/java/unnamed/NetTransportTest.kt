/*
 * Runs the app's request transport against a StubServer that is started fresh for each test, and
 * checks both what the callback receives and what the server stored. setUp marks the active
 * network as having internet and adds the server to ServerRotator. It then stores the phone under
 * PASSWORD, clears any AES key and registers the callback; tearDown undoes the registration and
 * stops the server. Results arrive asynchronously into the shared replies and errors lists, which
 * until checks after each idling of the main looper. Tests either send real requests through
 * RequestSender or feed JSON straight into ResponseProcessor to exercise dispatch by status.
 */
package unnamed

import android.location.Location
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import ru.seltetia.android.pult.application.PultApp
import stubserver.StubServer

/** The transport against the stand-in server: HTTP plain and AES, the key exchange, replies by sts, TCP lines. */
@RunWith(RobolectricTestRunner::class)
class NetTransportTest {
    private lateinit var server: StubServer
    /**
     * Each callback result in arrival order. Tests clear it before sending a request type again,
     * so await cannot match an older reply.
     */
    private val replies = ArrayList<Pair<RequestType, BaseResponse>>()
    /**
     * Request types whose callback reported an error; this list is never cleared within a test.
     */
    private val errors = ArrayList<RequestType>()
    private val callback = object : TransactionCallbacks.TransactionCallback {
        override fun onResponse(type: RequestType, response: BaseResponse) {
            replies.add(type to response)
        }

        override fun onError(type: RequestType) {
            errors.add(type)
        }
    }

    @Before
    fun setUp() {
        // Both ports are passed as 0; the ports actually used are read back with httpPort and
        // tcpPort for the ServerRotator entry.
        server = StubServer.start(0, 0)
        // The phone is online (Robolectric's network has no internet capability by default).
        val network = PultApp.getAppContext().getSystemService(ConnectivityManager::class.java)
        shadowOf(network).setNetworkCapabilities(network.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        // The entry joins host, HTTP port and TCP port with colons.
        ServerRotator.addServer(PultApp.getAppContext(), "${server.host()}:${server.httpPort()}:${server.tcpPort()}")
        // The tests below look the driver up by this same value in the drivers table, and expect
        // it in TCP lines as phone=.
        AppSettings.putString("PASSWORD", "79001234567")
        // The key of an earlier test's server means nothing to this one.
        CryptoManager.clearKeys()
        TransactionCallbacks.register(callback)
    }

    @After
    fun tearDown() {
        // The callback writes into this instance's lists, so it must not stay registered for the
        // next test.
        TransactionCallbacks.unregister(callback)
        server.stop()
    }

    /** Replies are handled on a background thread and handed on through the main looper. */
    private fun <T> until(what: String, found: () -> T?): T {
        // 20 s deadline; with 20 ms sleeps that is at most about a thousand polls.
        val until = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < until) {
            // Without idling, tasks posted to Robolectric's main looper would not run, and the
            // lists would stay empty.
            shadowOf(Looper.getMainLooper()).idle()
            found()?.let { return it }
            Thread.sleep(20)
        }
        fail("no $what; replies $replies, errors $errors")
        // fail returns Unit, so this throw gives the function an end of type Nothing and lets it
        // return T.
        throw IllegalStateException()
    }

    /**
     * Takes the first reply of the given type whose response is an instance of cls, so
     * BaseResponse matches any response of that type. Because earlier entries win, tests clear
     * replies before reusing a type.
     */
    private fun <T : BaseResponse> await(type: RequestType, cls: Class<T>): T =
        until("${cls.simpleName} for $type") { replies.firstOrNull { it.first == type && cls.isInstance(it.second) }?.let { cls.cast(it.second) } }

    @Test
    fun signInAndCoordinatesGoEncryptedAfterTheKeyExchange() {
        // No key exists yet, since setUp cleared it.
        RequestSender.send(PultRequests.enterApp())
        await(RequestType.ENTER, JsonResponse::class.java)
        // The first AES request waited for the exchange, so the server holds the key it sent under.
        assertTrue(CryptoManager.aesKey.isValid())
        // The newest aes_keys row on the server carries the same key_id as the client's key.
        assertEquals(CryptoManager.aesKey.id, server.store.rows("aes_keys").last().optString("key_id"))

        RequestSender.send(PultRequests.requestActivationCode(0))
        await(RequestType.REQUEST_ACTIVATION_CODE, ActivationCodeSentResponse::class.java)
        // Reads the code the server stored for the previous request from its codes table, and
        // sends it back.
        RequestSender.send(PultRequests.activatePult(server.store.rows("codes").last().optString("code")))
        await(RequestType.ACTIVATE_PULT, StatusOnlyResponse::class.java)
        // ENTER already has a reply from the first sign-in; without the clear, await would return
        // that one.
        replies.clear()
        RequestSender.send(PultRequests.enterApp())
        await(RequestType.ENTER, ApiResponse::class.java)
        // After activation, the driver id kept by AccountManager equals id_dr of the drivers row
        // with this phone.
        assertEquals(server.store.find("drivers", "phone", "79001234567").optString("id_dr"), AccountManager.getDriverId())

        RequestSender.send(PultRequests.sendCoordinates(Location("gps").apply { latitude = 55.75; longitude = 37.62 }))
        // The reply carries the server's flags, or offers a free order to the processing service.
        until("reply to the coordinates") { replies.firstOrNull { it.first == RequestType.SEND_COORDINATES || it.first == RequestType.SERVICE_PROCESSING } }
        // The server saved the sent latitude into column X, compared within 1e-6.
        assertEquals(55.75, server.store.find("drivers", "phone", "79001234567").optDouble("X"), 1e-6)
    }

    @Test
    fun withoutAKeyRequestsGoAsPlainForms() {
        CryptoManager.disableAes()
        RequestSender.send(PultRequests.enterApp())
        await(RequestType.ENTER, JsonResponse::class.java)
        // With AES disabled, ENTER still gets its reply and no key exchange happens on the server.
        assertTrue(server.store.rows("aes_keys").isEmpty())
    }

    @Test
    fun repliesAreDispatchedByStatus() {
        // Feeds the JSON as if it came over HTTP, skipping the network, and returns whatever
        // response class the dispatch produced.
        fun reply(type: RequestType, json: String): BaseResponse {
            replies.clear()
            ResponseProcessor.process(ResponseProcessor.ResponseSource.HTTP, type, JSONObject(json))
            return await(type, BaseResponse::class.java)
        }
        assertTrue(reply(RequestType.ENTER, """{"sts":80,"wcity":"TAXI"}""") is JsonResponse)
        assertTrue(reply(RequestType.REQUEST_ACTIVATION_CODE, """{"sts":79}""") is ActivationCodeSentResponse)
        assertTrue(reply(RequestType.ACTIVATE_PULT, """{"sts":126,"cnt_ques":0}""") is StatusOnlyResponse)
        val error = reply(RequestType.CONFIRM_POLICY, """{"sts":153,"custom_msg":"Нет"}""")
        assertEquals("Нет", (error as ErrorResponse).error.customMsg)
        // A status with no matching class here, 4242, comes back as ResponseError.
        assertTrue(reply(RequestType.GET_OFERTA, """{"sts":4242}""") is ResponseError)
    }

    @Test
    fun aRejectedKeyIsDroppedAndExchangedAgain() {
        RequestSender.send(PultRequests.enterApp())
        await(RequestType.ENTER, JsonResponse::class.java)
        // Kept to prove that the second exchange issues a different key id.
        val first = CryptoManager.aesKey.id

        // Status -405 reported as the server's answer: the callback gets an error and the client's
        // key becomes invalid.
        ResponseProcessor.process(ResponseProcessor.ResponseSource.HTTP, RequestType.ENTER, JSONObject("""{"sts":-405}"""))
        until("error for the rejected key") { errors.firstOrNull { it == RequestType.ENTER } }
        assertFalse(CryptoManager.aesKey.isValid())

        replies.clear()
        RequestSender.send(PultRequests.enterApp())
        await(RequestType.ENTER, JsonResponse::class.java)
        assertTrue(CryptoManager.aesKey.isValid())
        assertTrue(CryptoManager.aesKey.id != first)
        // One row per exchange; the first key's row is still there.
        assertEquals(2, server.store.rows("aes_keys").size)
    }

    @Test
    fun tcpLinesAreFramedBothWays() {
        // Even without a location, a TCP line is built; it is framed by asterisks and starts with
        // the TCP name and pass fields.
        val line = RequestFormatter.buildPayload(PultRequests.sendCoordinates(null))
        assertTrue(line, line.startsWith("*nameTCP=DRIVER_ANDROID&passTCP=") && line.endsWith("*"))
        assertTrue(line.contains("&phone=79001234567"))

        val json = """{"trans":${RequestType.SEND_COORDINATES.id},"sts":1,"F":3}"""
        // A received line is the JSON, URI-encoded, then encoded by StringCodec, placed after "*="
        // and closed with "*". Its trans field names the request type the reply is dispatched to.
        ResponseProcessor.receiveTcpMessage("*=" + Codecs.StringCodec.encode(Uri.encode(json)) + "*")
        assertEquals(1, await(RequestType.SEND_COORDINATES, BaseResponse::class.java).status)
    }
}
