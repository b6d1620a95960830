package vdcs.util;

/**
 * Number parsing that tolerates null, blanks and junk (they give 0).
 */
public class utilCommon {

	public static int toInt(String s) {
		return (int) toNum(s);
	}

	public static double toNum(String s) {
		if (s == null) return 0;
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
