package ru.seltetia.android.pult

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import ru.seltetia.android.pult.ui.activity.MainActivity
import ru.seltetia.android.pult.ui.activity.OrderDocumentsActivity
import ru.seltetia.android.pult.ui.activity.SupportDialogActivity
import ru.seltetia.android.pult.ui.dialog.DialogWrapper
import ru.seltetia.android.pult.ui.fragment.main.MainMessagesFragment
import ru.seltetia.android.pult.ui.fragment.main.MainProfileFragment
import ru.seltetia.android.pult.ui.screens.chat.ChatActivity
import stubserver.Store
import unnamed.AppDatabase
import unnamed.AppSettings
import unnamed.DeviceIdProvider
import unnamed.BadgeItem
import unnamed.FeedType
import unnamed.MessageModel
import unnamed.MessageType2
import unnamed.NoticeItem

/**
 * Jobs 45-49 (chats, the messages tab, support, push notices): the driver signs in from the app's
 * start against the stand-in server and goes to each screen the way the app opens it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ChatJobsTest {
    private val store get() = Start.server.store
    private val app get() = RuntimeEnvironment.getApplication()

    private fun waitFor(what: String, done: () -> Boolean) {
        val until = System.currentTimeMillis() + 20000
        while (!done()) {
            if (System.currentTimeMillis() > until) fail("no $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Signs in on the start screen by phone, on a device the server knows already (see SIGNIN.md). */
    private fun signIn(phone: String = "79001234567"): JSONObject {
        val driver = store.find("drivers", "phone", phone)
        for (row in store.where("devices", "id_dr", driver.opt("id_dr"))) store.remove("devices", row)
        store.add("devices", JSONObject().put("id_dr", driver.opt("id_dr")).put("device", DeviceIdProvider.udid))
        val activity = Start.launch()
        activity.findViewById<EditText>(R.id.view_phone_number).setText(phone)
        activity.findViewById<View>(R.id.send_code_button).performClick()
        waitFor("sign-in") { AppSettings.getBoolean("IS_REGISTERED", false) }
        return driver
    }

    private fun <T : Activity> open(screen: Class<T>, intent: Intent?): T =
        Robolectric.buildActivity(screen, intent).setup().get()

    private fun <T : Activity> next(from: Activity, screen: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing started")
        assertEquals(screen.name, intent.component!!.className)
        return open(screen, intent)
    }

    private fun shows(root: View, text: String) = Start.texts(root).any { it.contains(text) }

    /** The list's row now showing the text (rows are rebound and replaced as messages change). */
    private fun row(list: RecyclerView, text: String) =
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { shows(it, text) } ?: throw AssertionError("no row $text")

    private fun chat(type: String, orderId: Long = 0) = open(ChatActivity::class.java,
        Intent(app, ChatActivity::class.java).putExtra("EXTRA_CHAT_TYPE_STR", type).putExtra("EXTRA_ORDER_ID_LONG", orderId))

    private fun send(screen: Activity, text: String) {
        screen.findViewById<EditText>(R.id.chat_input).setText(text)
        screen.findViewById<View>(R.id.chat_send).performClick()
    }

    /** A message the other side of a chat writes on the server. */
    private fun written(driver: JSONObject, chat: String, from: String, text: String) = store.add("chats",
        JSONObject().put("i", store.nextId("chats", "i")).put("id_dr", driver.opt("id_dr")).put("chat", chat)
            .put("from", from).put("t", 0).put("d", text).put("dt", Store.now()))

    private fun sentByDriver(chat: String, text: String) =
        store.rows("chats").any { it.optString("chat") == chat && it.optString("from") == "driver" && it.optString("d") == text }

    @Test
    fun job45_dispatcherChatShowsTheHistorySendsAndReceives() {
        val driver = signIn()
        val screen = chat("LOGIST")
        val list = screen.findViewById<RecyclerView>(R.id.chat_list)
        waitFor("history") { shows(list, "Добрый день! Вы на линии?") }
        println("Screenshot: ${Start.screenshot(screen, "job45")}")

        // The dispatcher writes meanwhile; the app learns of it from the answer to its own send.
        written(driver, "LOGIST", "logist", "Возьмите заказ на Арбате")
        send(screen, "На линии")
        waitFor("sent") { sentByDriver("LOGIST", "На линии") }
        waitFor("reply") { shows(list, "На линии") && shows(list, "Возьмите заказ на Арбате") }
    }

    @Test
    fun job45_clientChatOpensFromTheChatPreviewAndSends() {
        signIn()
        val preview = open(DialogWrapper::class.java, Intent(app, DialogWrapper::class.java)
            .putExtra("EXTRA_TYPE", "TYPE_SHOW_CLIENT_CHAT_MESSAGE_PREVIEW")
            .putExtra("EXTRA_MESSAGE_PREVIEW_TEXT", "Здравствуйте, я у подъезда")
            .putExtra("EXTRA_ORDER_ID_LONG", 4990L))
        waitFor("preview") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val actions = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.actions)
        actions.getChildAt(0).performClick()

        val screen = next(preview, ChatActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.chat_list)
        waitFor("client's message") { shows(list, "Здравствуйте, я у подъезда") }
        send(screen, "Выхожу")
        waitFor("sent") { store.rows("chats").any { it.optLong("order") == 4990L && it.optString("d") == "Выхожу" } }
    }

    @Test
    fun job45_aMessageThatFailedIsSentAgainOnTap() {
        val driver = signIn()
        val screen = chat("LOGIST")
        val list = screen.findViewById<RecyclerView>(R.id.chat_list)
        waitFor("history") { shows(list, "Добрый день! Вы на линии?") }
        // The server no longer knows the device, so the send is refused.
        val devices = store.where("devices", "id_dr", driver.opt("id_dr"))
        devices.forEach { store.remove("devices", it) }
        send(screen, "Повтор")
        waitFor("shown") { shows(list, "Повтор") }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!sentByDriver("LOGIST", "Повтор"))

        devices.forEach { store.add("devices", it) }
        // A tap on the driver's message that was not sent offers to send it again.
        waitFor("resend question") {
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true || run { row(list, "Повтор").performClick(); false }
        }
        ShadowDialog.getLatestDialog().window!!.decorView.findViewById<View>(android.R.id.button1).performClick()
        waitFor("sent again") { sentByDriver("LOGIST", "Повтор") }
    }

    @Test
    fun job46_messagesTabListsReadsAndDeletesMessages() {
        signIn()
        // Server messages the service stored as they came (MessageType2.IMPORTANT and SIMPLE).
        val important = AppDatabase.MessageDao.saveMessage(MessageType2.IMPORTANT.type, null, "Завтра техосмотр в 10:00",
            System.currentTimeMillis(), false, null, null, null, 0.0, 0.0, "m1")
        AppDatabase.MessageDao.saveMessage(MessageType2.SIMPLE.type, null, "Хорошей смены",
            System.currentTimeMillis(), false, null, null, null, 0.0, 0.0, "m2")
        val main = open(MainActivity::class.java, null)
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.page_messages
        lateinit var tab: View
        waitFor("messages tab") {
            (main.supportFragmentManager.fragments.firstOrNull { it is MainMessagesFragment } as? MainMessagesFragment)
                ?.view?.also { tab = it } != null
        }
        // The first page holds the important messages, the other one the rest.
        val list = tab.findViewById<ViewPager>(R.id.view_pager).let { pager ->
            (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.left == 0 }.findViewById<RecyclerView>(R.id.messages_list)
        }
        waitFor("important message") { shows(list, "Завтра техосмотр") }
        assertTrue(!shows(list, "Хорошей смены"))
        println("Screenshot: ${Start.screenshot(main, "job46")}")

        row(list, "Завтра техосмотр").performClick()
        waitFor("preview") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(shows(ShadowDialog.getLatestDialog().window!!.decorView, "Завтра техосмотр в 10:00"))
        assertTrue(AppDatabase.MessageDao.getAllMessages().first { it.id == important }.read)
        ShadowDialog.getLatestDialog().dismiss()

        row(list, "Завтра техосмотр").performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        val toolbar = tab.findViewById<Toolbar>(R.id.toolbar)
        assertEquals("1", toolbar.title)
        toolbar.menu.performIdentifierAction(R.id.action_delete, 0)
        waitFor("deleted") { AppDatabase.MessageDao.getAllMessages().none { it.id == important } && !shows(list, "Завтра техосмотр") }
    }

    private fun profile(): Pair<MainActivity, MainProfileFragment> {
        val main = open(MainActivity::class.java, null)
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.page_profile
        lateinit var profile: MainProfileFragment
        waitFor("profile tab") {
            (main.supportFragmentManager.fragments.firstOrNull { it is MainProfileFragment } as? MainProfileFragment)
                ?.also { profile = it }?.view != null
        }
        return main to profile
    }

    @Test
    fun job47_feedbackGoesToSupportFromTheProfileMenu() {
        val driver = signIn()
        val (main, profile) = profile()
        // The city offers only writing to support, so the menu item opens it directly.
        profile.presenter.handleMenuItem(BadgeItem.WRITE_US)
        val screen = next(main, SupportDialogActivity::class.java)
        assertEquals("TYPE_FEEDBACK", screen.intent.getStringExtra("EXTRA_TYPE"))

        screen.findViewById<EditText>(R.id.support_input).setText("Не работает навигатор")
        screen.findViewById<View>(R.id.support_send).performClick()
        waitFor("feedback") { store.where("support", "id_dr", driver.opt("id_dr")).any { it.optString("t") == "Не работает навигатор" } }
        waitFor("sent mark") {
            AppDatabase.SupportMessageDao.getSupportMessages(MessageType2.FEEDBACK)
                .any { it.text == "Не работает навигатор" && it.status == MessageModel.MessageStatus.SENT }
        }
        assertEquals("", screen.findViewById<EditText>(R.id.support_input).text.toString())
        println("Screenshot: ${Start.screenshot(screen, "job47")}")
    }

    @Test
    fun job48_phoneBookListsTheDispatcherDepartments() {
        signIn()
        val (_, profile) = profile()
        profile.presenter.handleMenuItem(BadgeItem.PHONE_BOOK)
        waitFor("phone book") {
            ShadowDialog.getLatestDialog()?.isShowing == true && shows(ShadowDialog.getLatestDialog().window!!.decorView, "Диспетчерская")
        }
    }

    @Test
    fun job49_pushNoticeShowsAndItsActionOpensTheOrderDocuments() {
        signIn()
        // A notice asking to send the order's documents again (options bit 1, document 2).
        val notice = NoticeItem(FeedType.UNKNOWN, "Документы", "Пришлите фото накладной ещё раз", 2L, 4990L, 2)
        val wrapper = open(DialogWrapper::class.java, Intent(app, DialogWrapper::class.java)
            .putExtra("EXTRA_TYPE", "TYPE_SHOW_PUSH_MESSAGE_PREVIEW").putExtra("EXTRA_MESSAGE_OBJ", notice))
        waitFor("notice") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue(shows(dialog, "Пришлите фото накладной ещё раз"))
        dialog.findViewById<View>(R.id.noticeAction).performClick()

        val documents = shadowOf(app).nextStartedActivity ?: shadowOf(wrapper).nextStartedActivity
        assertEquals(OrderDocumentsActivity::class.java.name, documents.component!!.className)
        assertEquals(4990L, documents.getLongExtra("EXTRA_ORDER_ID_LONG", 0))
        assertTrue(documents.getIntArrayExtra("EXTRA_DOCS_IDS")!!.contentEquals(intArrayOf(2)))
    }
}
