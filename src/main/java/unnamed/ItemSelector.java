package unnamed;

import java.util.HashSet;

/** The ids of the notes picked in edit mode. */
public class ItemSelector extends HashSet<Integer> {
	public void toggle(int id) {
		// remove returns false when the id was absent, so one call either adds or removes.
		if (!remove(id)) {
			add(id);
		}
	}
}
