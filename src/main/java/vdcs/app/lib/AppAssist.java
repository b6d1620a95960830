package vdcs.app.lib;

/**
 * Version helpers.
 */
public class AppAssist {

	/** "1.2.3" as a comparable number: each part takes three digits (1002003). */
	public static long versionNum(String version) {
		long num = 0;
		String[] parts = (version == null ? "" : version.trim()).split("\\.");
		for (int i = 0; i < 3; i++) {
			num = num * 1000 + (i < parts.length ? (long) vdcs.util.utilCommon.toNum(parts[i]) : 0);
		}
		return num;
	}
}
