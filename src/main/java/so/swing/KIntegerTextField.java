package so.swing;

/**
 * Text field for an integer within a range.
 */
public class KIntegerTextField extends KTextField {

	private static final long serialVersionUID = -3088520391164531781L;

	/** range limits */
	private final int min, max;

	/**
	 * Creates a field wide enough for the longer limit, showing the value.
	 * 
	 * @param min
	 *            the lowest value
	 * @param max
	 *            the highest value
	 * @param value
	 *            the value shown first
	 */
	public KIntegerTextField(int min, int max, int value) {
		// Columns come from the longer limit as text: min -100 and max 50 give 4 columns.
		super(String.valueOf(value),
				Math.max(String.valueOf(min).length(), String.valueOf(max).length()));
		this.min = min;
		this.max = max;
	}

	/**
	 * Returns the typed number held within min..max. Text that is no number yet, as an empty field
	 * or a lone minus sign, gives min, so a document listener may call this at any time.
	 * 
	 * @return the value
	 */
	public int getIntegerValue() {
		long value;
		try {
			// Parsed as long, so a number beyond int range is still clamped rather than rejected:
			// "99999999999" with max 100 gives 100.
			value = Long.parseLong(getText().trim());
		} catch (NumberFormatException e) {
			return min;
		}
		// Clamping before the cast keeps the value inside int; text beyond long's range fails to
		// parse and gives min.
		return (int) Math.max(min, Math.min(max, value));
	}
}
