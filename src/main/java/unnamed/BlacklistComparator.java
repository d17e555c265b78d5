package unnamed;

import java.util.Comparator;

/** Orders entries by number. */
public final class BlacklistComparator implements Comparator<BlacklistEntry> {
	@Override
	public int compare(BlacklistEntry a, BlacklistEntry b) {
		// Plain string order: "+10" sorts before "010"; a null number throws.
		return a.number.compareTo(b.number);
	}
}
