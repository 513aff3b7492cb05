/*
 * Supplies RecyclerView items whose view is a bare FrameLayout: create builds one that fills its
 * parent, gives it an id from IdGenerator and turns off saving its view state, and getFrameLayout
 * casts itemView back to that layout so callers can fill it.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class FrameViewHolder extends RecyclerView.ViewHolder {
	@NonNull
	public FrameLayout getFrameLayout() {
		return (FrameLayout) itemView;
	}

	public FrameViewHolder(@NonNull FrameLayout layout) {
		super(layout);
	}

	public static FrameViewHolder create(@NonNull ViewGroup parent) {
		Context context = parent.getContext();
		// Create a new FrameLayout with MATCH_PARENT layout params
		FrameLayout layout = new FrameLayout(context);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		int id = IdGenerator.nextId();
		layout.setId(id);
		layout.setSaveEnabled(false);
		return new FrameViewHolder(layout);
	}
}
