/*
 * Runs the messages screen. A two-tab pager shows MessagesContentFragment pages for the important
 * and default message types, and there is a toolbar with a delete action and two buttons that mark
 * the current tab's type as read. MessagesPresenter drives the screen through MessageListView
 * callbacks: switching views for selection mode, showing a count in the toolbar, previewing a
 * message in a dialog and cancelling that message's notification. The pages call back through
 * getMessages, onMessageClick and onMessageLongClick. onRetry subscribes the presenter; onDismiss
 * unsubscribes it and dismisses the preview dialog.
 */
package ru.seltetia.android.pult.ui.fragment.main

import android.content.Context
import android.os.Bundle
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.tabs.TabLayout
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.application.PultApp
import ru.seltetia.android.pult.mvp.presenter.MessagesPresenter
import ru.seltetia.android.pult.ui.dialog.PreviewMessageDialog
import ru.seltetia.android.pult.ui.view.MViewPager
import unnamed.Analytics
import android.util.LruCache
import unnamed.Message
import unnamed.MessageNotifier
import unnamed.MessagesContentFragment
import unnamed.MessageListView
import unnamed.MvpFragmentBase
import unnamed.NotificationHelper
import unnamed.DisplayUtils

class MainMessagesFragment : MvpFragmentBase(), MessageListView {
    private var pagerAdapter: MessagesPagerAdapter? = null

    @InjectPresenter
    lateinit var presenter: MessagesPresenter
    /**
     * A custom pager whose pagingEnabled flag is toggled by showTabs and hideTabs.
     */
    private var viewPager2: MViewPager? = null
    private var toolbar: MaterialToolbar? = null
    /**
     * Created on the first showMessage and reused afterwards; onDismiss dismisses it.
     */
    private var messageDialog: PreviewMessageDialog? = null
    private var contentView: View? = null
    private var placeholderView: View? = null

    private var rootLayout2: ConstraintLayout? = null
    /**
     * The dialog's action callback reads this field at click time, so an action applies to the
     * message shown last.
     */
    private var lastMessage: Message? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout: View = inflater.inflate(R.layout.main_messages_fragment, container, false)
        rootLayout2 = layout.findViewById(R.id.root_layout)
        viewPager2 = layout.findViewById(R.id.view_pager)
        val tabLayout: TabLayout = layout.findViewById(R.id.tab_layout)
        // childFragmentManager nests the pages inside this fragment, so they are saved and
        // restored with it.
        pagerAdapter = MessagesPagerAdapter(childFragmentManager)
        viewPager2?.adapter = pagerAdapter
        tabLayout.setupWithViewPager(viewPager2)
        contentView = layout.findViewById(R.id.content_layout)
        placeholderView = layout.findViewById(R.id.placeholder)
        // This must run after contentView and placeholderView are found; applyTopInset pads those
        // fields, and while they are null no padding is applied.
        applyTopInset(layout.context)
        toolbar = layout.findViewById(R.id.toolbar)
        toolbar?.inflateMenu(R.menu.messages_menu)
        // handleMenuItem returns true for every item id, so every menu click counts as handled.
        toolbar?.setOnMenuItemClickListener { return@setOnMenuItemClickListener handleMenuItem(it) }
        toolbar?.setNavigationOnClickListener { handleNavigationClick(it) }
        layout.findViewById<View>(R.id.action_button_first).setOnClickListener { handleFirstActionClick(it) }
        layout.findViewById<View>(R.id.action_button_second).setOnClickListener { handleSecondActionClick(it) }
        return layout
    }

    override fun hideTabs() {
        viewPager2?.pagingEnabled = true
    }

    override fun hideToolbar() {
        // Animates the visibility changes below within the root layout.
        rootLayout2?.run { TransitionManager.beginDelayedTransition(this) }
        contentView?.visibility = View.VISIBLE
        placeholderView?.visibility = View.GONE
    }

    override fun openMessage(id: Int) {
        (activity ?: PultApp.context)?.let {
            NotificationHelper.cancel(it, NotificationHelper.NotificationCategory.MESSAGES, id)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        contentView?.visibility = View.GONE
        return super.onOptionsItemSelected(item)
    }

    override fun onRetry() {
        super.onRetry()
        Analytics.instance.trackFragmentScreen(this, TAG)
        presenter.subscribe()
    }

    override fun onDismiss() {
        super.onDismiss()
        presenter.unsubscribe()
        messageDialog?.dismiss()
    }

    override fun showMessage(message: Message) {
        activity?.let {
            // The action callback is attached only once, when the dialog is first built.
            if (messageDialog == null) {
                messageDialog = PreviewMessageDialog(it).apply {
                    setActionCallback { action ->
                        lastMessage?.let {
                            applyDialogAction(it, action)
                        }
                    }
                }
            }
            // Set before showing, so a tap in the dialog acts on this message.
            lastMessage = message
            messageDialog?.showMessage(message)
        }
    }

    override fun showEmptyState() {
        // Runs only when the adapter exists and has pages, then asks each attached
        // MessagesContentFragment child to reload; other child fragments fail the as? cast and are
        // skipped.
        if (pagerAdapter != null && pagerAdapter?.count!! > 0) {
            childFragmentManager.fragments.forEach {
                (it as? MessagesContentFragment)?.reloadMessages()
            }
        }
    }

    override fun enterSelectMode() {
        getCurrentPage()?.startLoading()
    }

    override fun exitSelectMode() {
        getCurrentPage()?.stopLoading()
    }

    override fun updateCount(size: Int) {
        // The title shows only the number; a size of 3 gives "3".
        toolbar?.title = size.toString()
    }

    override fun showToolbar() {
        rootLayout2?.run { TransitionManager.beginDelayedTransition(this) }
        // INVISIBLE keeps the content's layout space while the placeholder covers it; hideToolbar
        // reverses both views.
        contentView?.visibility = View.INVISIBLE
        placeholderView?.visibility = View.VISIBLE
    }

    override fun showTabs() {
        viewPager2?.pagingEnabled = false
    }

    override fun selectMessages(ids: HashSet<Long>) {
        getCurrentPage()?.selectItems(ids)
    }

    private fun getCurrentPage(): MessagesContentFragment? {
        // With no pager the index falls back to -1 and null is returned; otherwise getItem goes
        // through the cache, which builds the page if it is missing.
        val page = viewPager2?.currentItem ?: -1
        return if (page < 0) null else pagerAdapter?.getItem(page) as MessagesContentFragment
    }

    /**
     * Falls back to page 0, the important type, when there is no pager.
     */
    private fun getCurrentType(): String = getTypeForPage(viewPager2?.currentItem ?: 0)

    /**
     * Page 0 maps to TYPE_IMPORTANT; any other index, such as 1, maps to TYPE_DEFAULT.
     */
    fun getTypeForPage(page: Int) = when (page) {
        0 -> TYPE_IMPORTANT
        else -> TYPE_DEFAULT
    }

    fun getMessages(type: String): List<MessagesPresenter.SelectableMessage> = presenter.filterByType(type)

    /**
     * The presenter's answer decides whether the back press is consumed.
     */
    override fun shouldHandleBack(): Boolean = presenter.exitSelectionMode()


    fun applyDialogAction(message: Message, action: PreviewMessageDialog.Action) {
        activity?.let {
            // Does nothing when the fragment has no activity.
            MessageNotifier.handleAction(it, message, action)
        }
    }

    fun onMessageClick(message: Message) {
        presenter.onMessageClicked(message)
    }

    fun onMessageLongClick(message: Message) {
        presenter.onMessageLongClicked(message)
    }

    private fun handleMenuItem(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.action_delete -> {
                presenter.deleteSelected()
                true
            }
            else -> true
        }
    }

    private fun handleNavigationClick(view: View) {
        presenter.onBackPressed()
    }

    private fun handleFirstActionClick(view: View) {
        // The current tab decides the type: tab 1 marks TYPE_DEFAULT messages.
        presenter.markTypeRead(getCurrentType())
    }

    private fun handleSecondActionClick(view: View) {
        presenter.markTypeReadOnly(getCurrentType())
    }

    private fun applyTopInset(context: Context) {
        // For example, a 56-pixel toolbar and a 24-pixel status bar give 80 pixels of top padding
        // on both views; the dimension is truncated to an Int first.
        val toolbarHeight = context.resources.getDimension(R.dimen.default_toolbar_height).toInt()
        val topInset = DisplayUtils.instance.getStatusBarHeight(context)
        val height = toolbarHeight + topInset
        contentView?.setPadding(0, height, 0, 0)
        placeholderView?.setPadding(0, height, 0, 0)
    }

    /**
     * LruCache calls create on a miss in get, so getItem builds a page on demand; a capacity of
     * pageCount holds both pages without eviction.
     */
    private inner class PageFragmentCache(maxSize: Int) : LruCache<Any, Any>(maxSize) {
        override fun create(key: Any?): Any? = createPage((key as Number).toInt())

        private fun createPage(position: Int): MessagesContentFragment {
            val page = MessagesContentFragment()
            val args = Bundle()
            // The page gets the same type that getTypeForPage gives for its position.
            args.putString(ARGUMENT_TYPE, getTypeForPage(position))
            page.arguments = args
            return page
        }
    }

    inner class MessagesPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Sized to pageCount, so both tabs' pages stay cached.
         */
        private val fragmentCache = PageFragmentCache(pageCount)

        override fun getCount(): Int = pageCount

        override fun getPageTitle(position: Int) = if (position == 0) getString(R.string.tab_title_important) else getString(R.string.tab_title_default)

        /**
         * The Int position is boxed as the key, which is why create converts it back through
         * Number.
         */
        override fun getItem(position: Int): Fragment = fragmentCache[position] as Fragment

        // Keeps the page restored by the pager so getItem returns the live instance
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The cast holds because only MessagesContentFragment pages are ever put in the cache.
            val result = super.instantiateItem(container, position) as MessagesContentFragment
            fragmentCache.put(position, result)
            return result
        }
    }

    companion object {
        /**
         * Sets both the tab count and the page cache capacity.
         */
        private const val pageCount: Int = 2
        private const val TAG: String = "MainMessagesFragment"
        private const val TYPE_IMPORTANT: String = "TYPE_IMPORTANT"
        private const val TYPE_DEFAULT: String = "TYPE_DEFAULT"
        /**
         * Bundle key under which each page receives its message type.
         */
        private const val ARGUMENT_TYPE: String = "ARGUMENT_TYPE"
    }
}
