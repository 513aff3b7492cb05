/*
 * Shows what's-new entries inside a confirm dialog. It logs a screen view, builds the dialog with
 * a custom recycler layout, and then attaches a vertical list adapter over the given data to the
 * dialog's RecyclerView.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class WhatNewDialog(val context: Context, val data: List<WhatNewModel>) {
    fun show() {
        Analytics.trackScreen(context, "WhatNewsDialog")
        val confirmBuilder = ConfirmDialog.builder(context)
        confirmBuilder.setTitle(context.getString(R.string.whats_new))
        confirmBuilder.setPositiveButton(R.string.ok)
        confirmBuilder.setCustomView(R.layout.view_recycler_stripes_without_padding)
        val confirm = confirmBuilder.build()
        // If the builder returns null or the layout has no such view, setting up the list is
        // silently skipped.
        val recyclerView = confirm?.dialog?.findViewById<RecyclerView>(R.id.recyclerview)

        val adapter = WhatNewAdapter(context, data)
        recyclerView?.setLayoutManager(LinearLayoutManager(context))
        recyclerView?.setAdapter(adapter)

        confirm?.clear()
    }

    enum class ChangeType {
        VERSION,
        FEATURE,
        BUG,
        ;
    }
}
