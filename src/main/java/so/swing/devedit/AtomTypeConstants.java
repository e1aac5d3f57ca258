/*
 * Byte codes for the atom types that the factories assign to runs of text; NULL marks plain text,
 * and ID_COUNT is one past the highest code.
 */
package so.swing.devedit;

public interface AtomTypeConstants {

	// normal
	public static final byte NULL = 0;

	public static final byte COMMENT1 = 1;
	public static final byte COMMENT2 = 2;
	public static final byte LITERAL1 = 3;
	public static final byte LITERAL2 = 4;
	public static final byte LABEL = 5;
	public static final byte KEYWORD1 = 6;
	public static final byte KEYWORD2 = 7;
	public static final byte KEYWORD3 = 8;
	public static final byte OPERATOR = 9;
	public static final byte INVALID = 10;

	// size ID count
	public static final byte ID_COUNT = 11;
}
