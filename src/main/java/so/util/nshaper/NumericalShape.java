package so.util.nshaper;

/**
 * A set of ten decimal digits, named by its zero digit. A date pattern that starts with the
 * shape's prefix (see {@link #toPattern()}) is formatted with these digits.
 */
public class NumericalShape {

	private static final String PREFIX_START = "{nshape:";
	private static final char PREFIX_END = '}';

	private final char zeroDigit;

	/**
	 * @param zeroDigit the zero digit of the set; the other nine follow it in Unicode
	 */
	public NumericalShape(char zeroDigit) {
		this.zeroDigit = zeroDigit;
	}

	/**
	 * @return the zero digit
	 */
	public char getZeroDigit() {
		return zeroDigit;
	}

	/**
	 * @return the prefix that marks a pattern with this shape
	 */
	public String toPattern() {
		// With zero digit '0' this is "{nshape:0}", ten characters.
		return PREFIX_START + zeroDigit + PREFIX_END;
	}

	/**
	 * @param pattern a pattern, may be null
	 * @return the shape of the leftmost prefix of the pattern, null when it has none
	 */
	public static NumericalShape fromPattern(String pattern) {
		// Character 8 is the digit right after "{nshape:".
		return prefixLength(pattern, 0) == 0 ? null : new NumericalShape(pattern.charAt(PREFIX_START.length()));
	}

	/**
	 * @param pattern a pattern
	 * @return the pattern without any of the prefixes in front of it
	 */
	public static String stripPattern(String pattern) {
		int start = 0;
		// Removes every prefix in a row: "{nshape:0}{nshape:0}yyyy" gives "yyyy".
		for (int n; (n = prefixLength(pattern, start)) > 0; ) {
			start += n;
		}
		return pattern.substring(start);
	}

	private static int prefixLength(String pattern, int start) {
		// The prefix start, one digit and the closing brace: 8 + 2 = 10. Only a single character
		// fits between them.
		int n = PREFIX_START.length() + 2;
		if (pattern != null && pattern.startsWith(PREFIX_START, start) && pattern.length() >= start + n
				&& pattern.charAt(start + n - 1) == PREFIX_END) {
			return n;
		}
		return 0;
	}
}
