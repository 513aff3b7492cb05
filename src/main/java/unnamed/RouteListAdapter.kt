/*
 * Shows an ordered list of route points in a RecyclerView, with buttons on each row for the
 * current location and for deletion, and a title touch area that starts drag reordering. Which
 * controls appear depends on each item's flags and on the mode and scope set through
 * setTypeAndEditMode. A drag is reported to the DragStartListener through onStartDrag and onMove.
 * The last target is kept in dropPosition, and onItemSelected redraws that row a frame later. Row
 * callbacks receive the row view, and the touch handler resolves positions through the
 * RecyclerView captured in onAttachedToRecyclerView.
 */
package unnamed

import ru.seltetia.android.pult.R

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import ru.seltetia.android.pult.helper.LocationHelper
import ru.seltetia.android.pult.mvp.presenter.CreateOrderPresenter
import ru.seltetia.android.pult.ui.view.FontableTextView

class RouteListAdapter(
    private val context: Context,
    val on_click: (View) -> Unit,
    val on_loc_click: (View) -> Unit,
    val on_delete_click: (View) -> Unit,
    val mDragStartListener: DragStartListener
) : RecyclerView.Adapter<RouteListAdapter.RouteViewHolder>(), DraggableAdapter {

    
    private var routes: List<CreateOrderPresenter.AddressItem>? = null
    private val inflater = LayoutInflater.from(context)
    private var routeType: CreateOrderPresenter.Mode = CreateOrderPresenter.Mode.CREATE
    private var editMode: CreateOrderPresenter.OrderScope = CreateOrderPresenter.OrderScope.FULL
    /**
     * Target of the most recent onItemMove; it stays 0 until a move has been reported.
     */
    private var dropPosition = 0
    private val defaultColor = ContextColors.getColor(context, R.color.button_default)
    private val highlightColor = ContextColors.getColor(context, R.color.action_active)
    private val activeColor = ContextColors.getColor(context, R.color.text_active)
    private val inactiveColor = ContextColors.getColor(context, R.color.text_inactive)

    private var recyclerView: RecyclerView? = null

    override fun onBindViewHolder(holder: RouteViewHolder, position: Int) {
        val route = routes?.getOrNull(position)

        // If the list is null or the position is past its end, binding is skipped.
        if (route == null) {
            return
        }

        // The point label is derived from the position, so labels follow the new order once moved
        // rows are rebound.
        holder.titleView.text = AddressFormatter.pointLabel(context, position).toString()
        holder.subtitleView.text = route.address?.name ?: context.getString(R.string.select_address)
        // The divider is hidden only under the last row; for example, with 3 items rows 0 and 1
        // show it and row 2 does not.
        holder.divider.visibility = if (position < itemCount - 1) View.VISIBLE else View.GONE

        val routeAddress = route.address?.name
        holder.subtitleView.text = routeAddress ?: context.getString(R.string.select_address)

        // The location button appears for a point already set to the current location, or for the
        // editable first point while an order is being created.
        if (
            route.currentLocation ||
            (route.enabledForEdit && position == 0 && routeType == CreateOrderPresenter.Mode.CREATE)
        ) {
            holder.locationButton.visibility = View.VISIBLE
            if (route.currentLocation) {
                holder.locationButton.isEnabled = false
                holder.locationButton.setColorFilter(highlightColor)
            } else {
                // In the second case the button stays clickable and is highlighted only when the
                // point's coordinates are near the device location; a missing address or point
                // counts as not near.
                val isEnabled: Boolean = route.address?.point?.let {
                    LocationHelper.isNearLocation(it)
                } ?: false
                holder.locationButton.isEnabled = true
                holder.locationButton.setColorFilter(if (isEnabled) highlightColor else defaultColor)
            }
        } else {
            holder.locationButton.visibility = View.GONE
        }

        // Delete is offered for any editable point, even in EDIT mode with a non-FULL scope, where
        // the drag handle is hidden.
        holder.deleteButton.visibility = if (route.enabledForEdit) {
            View.VISIBLE
        } else {
            View.GONE
        }

        holder.dragHandle.visibility = if (isDeletable(route)) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Only a non-empty comment shows the extra line; a null or empty comment hides it.
        val comment = route.address?.comment
        if (comment != null && comment.isNotEmpty()) {
            holder.addressView.visibility = View.VISIBLE
            holder.addressView.text = comment
        } else {
            holder.addressView.visibility = View.GONE
        }

        // The subtitle uses the active color only when an address is chosen and the point is
        // editable, while the title depends on editability alone.
        holder.subtitleView.setTextColor(if (routeAddress != null && route.enabledForEdit) activeColor else inactiveColor)
        holder.titleView.setTextColor(if (route.enabledForEdit) activeColor else inactiveColor)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RouteViewHolder {
        val view = inflater.inflate(R.layout.view_route_item, parent, false)

        return RouteViewHolder(view)
    }

    override fun getItemCount(): Int = routes?.size ?: 0

    /**
     * Keeps the caller's list reference without notifying the RecyclerView; both binding and the
     * touch handler read this list, so the caller refreshes the view after setting it.
     */
    fun setRoutes(list: List<CreateOrderPresenter.AddressItem>) {
        this.routes = list
    }

    /**
     * Changes which controls appear, but only on rows bound after this call.
     */
    fun setTypeAndEditMode(type: CreateOrderPresenter.Mode, edit_mode: CreateOrderPresenter.OrderScope) {
        this.routeType = type
        this.editMode = edit_mode
    }

    override fun onItemDismiss(position: Int) {}

    /**
     * The adapter's own list is not reordered here: the move is forwarded to the listener, its
     * target is remembered for onItemSelected, and every move is accepted.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        mDragStartListener.onMove(fromPosition, toPosition)
        dropPosition = toPosition
        return true
    }

    /**
     * Captured so the title touch handler can map its row to an adapter position.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        super.onAttachedToRecyclerView(recyclerView)
    }

    /**
     * Editable points can be dragged in CREATE mode, or in EDIT mode only with FULL scope; an
     * editable point in EDIT mode with any other scope cannot be dragged.
     */
    private fun isDeletable(itemAdapterItem: CreateOrderPresenter.AddressItem): Boolean {
        return itemAdapterItem.enabledForEdit
            && (routeType == CreateOrderPresenter.Mode.CREATE ||
            (routeType == CreateOrderPresenter.Mode.EDIT && editMode == CreateOrderPresenter.OrderScope.FULL))
    }

    @SuppressLint("ClickableViewAccessibility")
    inner class RouteViewHolder(itemView: View): RecyclerView.ViewHolder(itemView), DraggableViewHolder {
        val titleView = itemView.findViewById<FontableTextView>(R.id.title)
        val subtitleView = itemView.findViewById<FontableTextView>(R.id.address)
        val addressView = itemView.findViewById<FontableTextView>(R.id.info)
        val dragHandle = itemView.findViewById<ImageView>(R.id.drag_handle)
        val locationButton = itemView.findViewById<ImageView>(R.id.set_location)
        val deleteButton = itemView.findViewById<ImageView>(R.id.delete_address)
        val divider = itemView.findViewById<View>(R.id.divider)

        init {
            // The row, location and delete callbacks all receive the row view rather than an
            // adapter position.
            itemView.setOnClickListener(on_click)

            locationButton.setOnClickListener {
                on_loc_click.invoke(itemView)
            }

            deleteButton.setOnClickListener { on_delete_click.invoke(itemView) }

            // Pressing the title starts a drag only for an item that can be dragged.
            titleView.setOnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    // A missing RecyclerView or NO_POSITION (-1) gives no valid position, so no
                    // drag starts.
                    val pos = recyclerView?.getChildAdapterPosition(itemView)
                    if (pos != null && pos >= 0) {
                        val item = routes?.getOrNull(pos)

                        if (item != null && isDeletable(item)) {
                            mDragStartListener.onStartDrag(this)
                        }
                    }
                }
                // Returning false leaves the touch unconsumed, so the title's other touch handling
                // still runs.
                false
            }
        }

        /**
         * Redraws the row at the last drop target, which is not necessarily this holder's row.
         */
        override fun onItemSelected() {
            // Delayed by 16 ms, about one frame at 60 Hz, before redrawing the row at the last drop
            // position.
            Handler().postDelayed(
                {
                    notifyItemChanged(dropPosition)
                },
                16
            )
        }

        /**
         * Restores full opacity when the drag interaction ends.
         */
        override fun onItemClear() {
            itemView.alpha = 1.0f
        }
    }
}
