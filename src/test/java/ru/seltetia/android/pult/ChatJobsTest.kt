package ru.seltetia.android.pult

import android.app.NotificationManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.firebase.messaging.RemoteMessage
import java.net.URLEncoder
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import ru.seltetia.android.pult.service.NotificationMessagingService
import ru.seltetia.android.pult.ui.activity.OrderDocumentsActivity
import ru.seltetia.android.pult.ui.activity.SupportDialogActivity
import ru.seltetia.android.pult.ui.dialog.DialogWrapper
import ru.seltetia.android.pult.ui.fragment.main.MainMessagesFragment
import ru.seltetia.android.pult.ui.screens.chat.ChatActivity
import stubserver.Store
import unnamed.AppDatabase
import unnamed.Codecs
import unnamed.MessageModel
import unnamed.MessageType2

/**
 * Jobs 45-49 (chats, the messages tab, support, push notices): the driver signs in from the app's
 * start against the stand-in server and goes to each screen the way the app opens it: the profile
 * tab's tiles, a push as Firebase hands it over, the server's messages and notices in the driver
 * service's coordinates replies.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ChatJobsTest {
    private val store get() = Start.server.store
    private val app get() = RuntimeEnvironment.getApplication()
    private val phone = "79001234567"

    /** The ordinary free orders are held by another driver's offer, so no offer interrupts. */
    @Before
    fun freeOrdersHeld() = Start.holdFreeOrders()

    private fun driver() = store.find("drivers", "phone", phone)

    /** The dispatcher's chat, which the city offers beside support: the profile tile «Написать нам», then the chat picked. */
    private fun logistChat(): ChatActivity {
        store.find("cities", "id", 1).getJSONObject("plt_sett").put("pltmchl", 1)
        Start.profileTile(Start.signIn(phone), "Написать нам")
        Start.clickDialog("Чат с логистом")
        Start.clickDialog("Выбрать")
        return Start.started(ChatActivity::class.java)
    }

    private fun shows(root: View, text: String) = Start.texts(root).any { it.contains(text) }

    /** The list's row now showing the text (rows are rebound and replaced as messages change). */
    private fun row(list: RecyclerView, text: String) =
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { shows(it, text) } ?: throw AssertionError("no row $text")

    private fun send(screen: ChatActivity, text: String) {
        screen.findViewById<EditText>(R.id.chat_input).setText(text)
        screen.findViewById<View>(R.id.chat_send).performClick()
    }

    /** A message the other side of a chat writes on the server (kind [t]: 0 text, 1 a base64 picture). */
    private fun written(chat: String, from: String, text: String, t: Int = 0) = store.add("chats",
        JSONObject().put("i", store.nextId("chats", "i")).put("id_dr", driver().opt("id_dr")).put("chat", chat)
            .put("from", from).put("t", t).put("d", text).put("dt", Store.now()))

    private fun sentByDriver(chat: String, text: String) =
        store.rows("chats").any { it.optString("chat") == chat && it.optString("from") == "driver" && it.optString("d") == text }

    @Test
    fun job45_dispatcherChatShowsTheHistorySendsAndReceives() {
        val screen = logistChat()
        val list = screen.findViewById<RecyclerView>(R.id.chat_list)
        Start.waitFor("history") { shows(list, "Добрый день! Вы на линии?") }
        println("Screenshot: ${Start.screenshot(screen, "job45")}")

        // The dispatcher writes meanwhile; the app learns of it from the answer to its own send.
        written("LOGIST", "logist", "Возьмите заказ на Арбате")
        send(screen, "На линии")
        Start.waitFor("sent") { sentByDriver("LOGIST", "На линии") }
        Start.waitFor("reply") { shows(list, "На линии") && shows(list, "Возьмите заказ на Арбате") }
    }

    @Test
    fun job45_aPictureThatCannotBeShownLeavesTheRestOfTheHistory() {
        // The dispatcher's picture came broken: its base64 holds no image.
        written("LOGIST", "logist", "bm8gaW1hZ2U=", t = 1)
        val list = logistChat().findViewById<RecyclerView>(R.id.chat_list)
        Start.waitFor("history") { shows(list, "Добрый день! Вы на линии?") }
    }

    @Test
    fun job45_clientChatOpensFromThePushesNotificationAndSends() {
        Start.signIn(phone)
        // Firebase hands over the client's chat message of order 4990 (the server's row i 2).
        val command = JSONObject().put("tp", 16).put("text", "Здравствуйте, я у подъезда").put("i", 2).put("io", 4990)
        Robolectric.buildService(NotificationMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(Bundle().apply {
            putString("command", Codecs.encodeText(URLEncoder.encode(command.toString(), "utf-8")))
        }))
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .single { shadowOf(it).contentText.contains("Здравствуйте, я у подъезда") }
        notification.contentIntent.send()

        val screen = Start.started(ChatActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.chat_list)
        Start.waitFor("client's message") { shows(list, "Здравствуйте, я у подъезда") }
        send(screen, "Выхожу")
        Start.waitFor("sent") { store.rows("chats").any { it.optLong("order") == 4990L && it.optString("d") == "Выхожу" } }
    }

    @Test
    fun job45_aMessageThatFailedIsSentAgainOnTap() {
        val screen = logistChat()
        val list = screen.findViewById<RecyclerView>(R.id.chat_list)
        Start.waitFor("history") { shows(list, "Добрый день! Вы на линии?") }
        // The server no longer knows the device, so the send is refused.
        val devices = store.where("devices", "id_dr", driver().opt("id_dr"))
        devices.forEach { store.remove("devices", it) }
        send(screen, "Повтор")
        Start.waitFor("shown") { shows(list, "Повтор") }
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!sentByDriver("LOGIST", "Повтор"))

        devices.forEach { store.add("devices", it) }
        // A tap on the driver's message that was not sent offers to send it again.
        Start.waitFor("resend question") {
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true || run { row(list, "Повтор").performClick(); false }
        }
        ShadowDialog.getLatestDialog().window!!.decorView.findViewById<View>(android.R.id.button1).performClick()
        Start.waitFor("sent again") { sentByDriver("LOGIST", "Повтор") }
    }

    @Test
    fun job46_messagesTabListsReadsAndDeletesMessages() {
        // The server's messages (MessageType2.IMPORTANT and SIMPLE), handed over in the service's coordinates reply.
        for ((tp, text) in listOf(MessageType2.IMPORTANT.type to "Завтра техосмотр в 10:00", MessageType2.SIMPLE.type to "Хорошей смены")) {
            store.add("messages", JSONObject().put("id", store.nextId("messages", "id")).put("id_dr", 101).put("DAT", Store.now()).put("tp", tp).put("text", text))
        }
        val main = Start.signInWithService(phone)
        Start.waitForTick("messages stored") { AppDatabase.MessageDao.getAllMessages().any { it.data == "Завтра техосмотр в 10:00" } }
        val important = AppDatabase.MessageDao.getAllMessages().first { it.data == "Завтра техосмотр в 10:00" }.id
        Start.tab(main, R.id.page_messages)
        lateinit var tab: View
        Start.waitFor("messages tab") {
            (main.supportFragmentManager.fragments.firstOrNull { it is MainMessagesFragment } as? MainMessagesFragment)
                ?.view?.also { tab = it } != null
        }
        // The first page holds the important messages, the other one the rest.
        val list = tab.findViewById<ViewPager>(R.id.view_pager).let { pager ->
            (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.left == 0 }.findViewById<RecyclerView>(R.id.messages_list)
        }
        Start.waitFor("important message") { shows(list, "Завтра техосмотр") }
        assertTrue(!shows(list, "Хорошей смены"))
        println("Screenshot: ${Start.screenshot(main, "job46")}")

        val shown = ShadowDialog.getShownDialogs().size
        row(list, "Завтра техосмотр").performClick()
        Start.waitFor("preview") { ShadowDialog.getShownDialogs().size > shown && ShadowDialog.getLatestDialog().isShowing }
        assertTrue(shows(ShadowDialog.getLatestDialog().window!!.decorView, "Завтра техосмотр в 10:00"))
        assertTrue(AppDatabase.MessageDao.getAllMessages().first { it.id == important }.read)
        ShadowDialog.getLatestDialog().dismiss()

        row(list, "Завтра техосмотр").performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        val toolbar = tab.findViewById<Toolbar>(R.id.toolbar)
        assertEquals("1", toolbar.title)
        toolbar.menu.performIdentifierAction(R.id.action_delete, 0)
        Start.waitFor("deleted") { AppDatabase.MessageDao.getAllMessages().none { it.id == important } && !shows(list, "Завтра техосмотр") }
    }

    @Test
    fun job47_feedbackGoesToSupportFromTheProfileMenu() {
        // The city offers only writing to support, so the tile opens it directly.
        Start.profileTile(Start.signIn(phone), "Написать нам")
        val screen = Start.started(SupportDialogActivity::class.java)
        assertEquals("TYPE_FEEDBACK", screen.intent.getStringExtra("EXTRA_TYPE"))

        screen.findViewById<EditText>(R.id.support_input).setText("Не работает навигатор")
        screen.findViewById<View>(R.id.support_send).performClick()
        Start.waitFor("feedback") { store.where("support", "id_dr", driver().opt("id_dr")).any { it.optString("t") == "Не работает навигатор" } }
        Start.waitFor("sent mark") {
            AppDatabase.SupportMessageDao.getSupportMessages(MessageType2.FEEDBACK)
                .any { it.text == "Не работает навигатор" && it.status == MessageModel.MessageStatus.SENT }
        }
        assertEquals("", screen.findViewById<EditText>(R.id.support_input).text.toString())
        println("Screenshot: ${Start.screenshot(screen, "job47")}")
    }

    @Test
    fun job48_phoneBookListsTheDispatcherDepartments() {
        Start.profileTile(Start.signIn(phone), "Телефоны")
        Start.waitFor("phone book") {
            ShadowDialog.getLatestDialog()?.isShowing == true && shows(ShadowDialog.getLatestDialog().window!!.decorView, "Диспетчерская")
        }
    }

    @Test
    fun job49_theServersNoticeShowsAndItsActionOpensTheOrderDocuments() {
        // A notice asking to send the order's documents again (bit 1 of "o"; document 2), in the server's store.
        store.add("notices", JSONObject().put("id_dr", 101).put("type", 0).put("title", "Документы")
            .put("text", "Пришлите фото накладной ещё раз").put("o", 2).put("id_order", 4990).put("id", 2))
        store.find("messages", "id", 1).put("delivered", true)
        Start.signInWithService(phone)
        Start.started(DialogWrapper::class.java, Start.TICKS) { it.getStringExtra("EXTRA_TYPE") == "TYPE_SHOW_PUSH_MESSAGE_PREVIEW" }
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue(shows(dialog, "Пришлите фото накладной ещё раз"))
        dialog.findViewById<View>(R.id.noticeAction).performClick()

        val documents = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == OrderDocumentsActivity::class.java.name }
        assertEquals(4990L, documents.getLongExtra("EXTRA_ORDER_ID_LONG", 0))
        assertTrue(documents.getIntArrayExtra("EXTRA_DOCS_IDS")!!.contentEquals(intArrayOf(2)))
    }
}
