/*
 * Fragment that lists the messages its parent MainMessagesFragment holds for one argument type.
 * The parent supplies the list on reload, and taps and long presses are mapped back to messages
 * and passed to that parent. Every other method uses the views and adapter that onCreateView sets
 * up. Before that they are null, so those calls do nothing.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.ui.fragment.main.MainMessagesFragment

class MessagesContentFragment : BaseFragment() {
    private var recyclerView: RecyclerView? = null
    private var emptyView: View? = null

    private var adapter: MessagesAdapter? = null

    /**
     * Used when no ARGUMENT_TYPE argument is given. It is passed to the parent's getMessages to
     * pick which list to show.
     */
    private var argumentType: String = "TYPE_DEFAULT"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view: View? = inflater.inflate(R.layout.fragment_main_messages_list, container, false)

        argumentType = arguments?.getString("ARGUMENT_TYPE") ?: "TYPE_DEFAULT"

        // Method references let each row report taps back to this fragment, which resolves the row
        // to a message.
        adapter = MessagesAdapter(inflater.context, this::onItemClick, this::onItemLongClick)

        recyclerView = view?.findViewById(R.id.messages_list)
        emptyView = view?.findViewById(R.id.empty_view)

        val linearLayoutManager = LinearLayoutManager(inflater.context)
        // The list fills from the bottom, so a short list sits at the bottom and the last message
        // is shown first.
        linearLayoutManager.stackFromEnd = true
        recyclerView?.layoutManager = linearLayoutManager

        recyclerView?.adapter = adapter

        return view
    }

    /**
     * Logs the screen under a fixed name, then reloads the list from the parent.
     */
    override fun onRetry() {
        super.onRetry()

        Analytics.instance.trackFragmentScreen(this, "MainMessagesContentFragment")

        reloadMessages()
    }

    /**
     * Turns the adapter's selection mode on. A full data-set change redraws every row.
     */
    fun startLoading() {
        adapter?.selectionMode = true
        adapter?.notifyDataSetChanged()
    }

    fun stopLoading() {
        adapter?.selectionMode = false
        adapter?.notifyDataSetChanged()
    }

    fun reloadMessages() {
        val parent = parentFragment as? MainMessagesFragment
        // If the parent is not a MainMessagesFragment, the list becomes empty and the empty view
        // is shown.
        val messages = parent?.getMessages(argumentType) ?: emptyList()

        adapter?.setMessages(messages)
        adapter?.notifyDataSetChanged()

        // The empty placeholder is visible only when there are no messages, for example with zero
        // items from getMessages.
        emptyView?.visibility = if (messages.isEmpty()) View.VISIBLE else View.GONE
    }

    fun selectItems(ids: HashSet<Long>) {
        adapter?.updateSelection(ids)
        adapter?.notifyDataSetChanged()
    }

    private fun onItemClick(view: View) {
        val fragment = this

        // A view with no adapter position, or a missing RecyclerView, gives -1. The check below
        // then ignores the tap.
        val position = fragment.recyclerView?.getChildAdapterPosition(view) ?: -1

        if (position >= 0) {
            val message = fragment.adapter?.getMessageAt(position)

            if (message != null) {
                (fragment.parentFragment as? MainMessagesFragment)?.onMessageClick(message)
            }
        }
    }

    /**
     * Resolves the pressed row the same way as a tap, but forwards to the parent's long-click
     * handler.
     */
    private fun onItemLongClick(view: View) {
        val fragment = this

        val position = fragment.recyclerView?.getChildAdapterPosition(view) ?: -1

        if (position >= 0) {
            val message = fragment.adapter?.getMessageAt(position)

            val parent = fragment.parentFragment as? MainMessagesFragment

            if (message != null) {
                parent?.onMessageLongClick(message)
            }
        }
    }
}
