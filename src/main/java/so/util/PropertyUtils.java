package so.util;

/**
 * Expands system property references in text.
 */
public class PropertyUtils {

	private PropertyUtils() {
	}

	/**
	 * Replaces each {$name} reference by the system property name; unknown names stay as they are.
	 * @param text the text, may be null
	 * @param flag passed by the callers; the expansion is the same either way
	 * @return the expanded text
	 */
	public static String expand(String text, boolean flag) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		int from = 0;
		int start;
		// With user.home set to /h, "{$user.home}/a" gives "/h/a". A "{$" with no closing brace
		// ends the scan, and the rest is copied as it is.
		while ((start = text.indexOf("{$", from)) >= 0) {
			int end = text.indexOf('}', start + 2);
			if (end < 0) {
				break;
			}
			String value = System.getProperty(text.substring(start + 2, end));
			sb.append(text, from, start).append(value != null ? value : text.substring(start, end + 1));
			// Expanded values are not scanned again.
			from = end + 1;
		}
		return sb.append(text.substring(from)).toString();
	}
}
