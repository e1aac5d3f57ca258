package so.util;

/**
 * Debug output of the library. The callers check the log level; the print methods always write.
 */
public class DebugOutput {

	/**
	 * Static methods only; no instances.
	 */
	private DebugOutput() {
	}

	/**
	 * Turns a log level setting into a number.
	 * @param s the setting, may be null
	 * @return the level, 0 when the setting is missing or not a number
	 */
	public static int parseLevel(String s) {
		if (s == null) {
			return 0;
		}
		try {
			// Spaces around the number are allowed: " 3 " gives 3, "high" gives 0.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Prints a message to standard output.
	 * @param msg the message, may be null
	 */
	public static void print(String msg) {
		System.out.println(msg);
	}

	/**
	 * Prints an error message to standard error.
	 * @param msg the message, may be null
	 */
	public static void error(String msg) {
		System.err.println(msg);
	}
}
