package so.swing.devedit;

import java.awt.Color;

import javax.swing.text.Document;

/**
 * Extension of Document for RadEditor support.
 */
public interface RadEditorDocument extends Document {

	/**
	 * Gets the AtomFactory.
	 */
	public AtomFactory getAtomFactory();
	/**
	 * Sets the AtomFactory.
	 *
	 * @param factory the new AtomFactory
	 */
	public void setAtomFactory(AtomFactory factory);

	/**
	 * Gets the colors for this document.
	 */
	public Color[] getColors();
	/**
	 * Sets the colors for this document.
	 *
	 * @param c the new color array
	 */
	public void setColors(Color[] c);

	/**
	 * Tokenizes all lines.
	 */
	public void tokenizeLines();

	/**
	 * Tokenizes the specified lines.
	 * @param start The first line to tokenize
	 * @param len The number of lines to tokenize
	 */
	public void tokenizeLines(int start, int len);
}
