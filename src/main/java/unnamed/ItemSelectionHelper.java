/*
 * Wraps an item action with deselect and select notifications sent through each item's listener.
 * These are sent only when the registry holds a VersionCheck.
 */
package unnamed;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ItemSelectionHelper {
	public final VersionCheck helper;

	public ItemSelectionHelper(FeatureRegistry container) {
		this.helper = container.get(VersionCheck.class);
	}

	public final void select(Set<CaptureSessionHandle> items) {
		for (CaptureSessionHandle item : items) {
			item.getListener().onSelected(item);
		}
	}

	public final void deselect(Set<CaptureSessionHandle> items) {
		for (CaptureSessionHandle item : items) {
			item.getListener().onDeselected(item);
		}
	}

	/*
	* When the helper is present, the items listed ahead of the given one are
	* deselected before the action runs and selected after it.
	*/
	public void dispatchMove(CaptureSessionHandle item, List<CaptureSessionHandle> before, List<CaptureSessionHandle> after, ItemAction action) {
		if (hasHelper()) {
			// LinkedHashSet keeps the list order and sends one callback per distinct item.
			Set<CaptureSessionHandle> toDeselect = new LinkedHashSet<>();
			// Items are compared by identity and collected up to the given item. If the item is
			// absent from before, every item in before is deselected. For before = [a, b, item,
			// c], only a and b are.
			for (CaptureSessionHandle beforeItem : before) {
				if (beforeItem == item) {
					break;
				}
				toDeselect.add(beforeItem);
			}
			deselect(toDeselect);
		}
		action.perform(item);
		if (hasHelper()) {
			Set<CaptureSessionHandle> shouldSelect = new LinkedHashSet<>();
			for (CaptureSessionHandle afterItem : after) {
				if (afterItem == item) {
					break;
				}
				shouldSelect.add(afterItem);
			}
			select(shouldSelect);
		}
	}

	public boolean hasHelper() {
		return this.helper != null;
	}

	@FunctionalInterface
	public interface ItemAction {
		void perform(CaptureSessionHandle item);
	}
}
