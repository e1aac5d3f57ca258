package so.swing.devedit;

import java.awt.Color;

/**
 * Helpers shared by the RadEditor classes.
 */
public class RadEditorTools {

	/**
	 * Returns a new array holding the default colour of each atom type, indexed by the
	 * AtomTypeConstants ids.
	 */
	public static Color[] getDefaultRadEditorColors() {
		// A fresh array each call, so callers may change it freely; sized by ID_COUNT, and any id
		// not set below stays null.
		Color[] colors = new Color[AtomTypeConstants.ID_COUNT];
		colors[AtomTypeConstants.NULL] = Color.black;
		colors[AtomTypeConstants.COMMENT1] = new Color(0x3f7f5f);
		colors[AtomTypeConstants.COMMENT2] = new Color(0x3f5fbf);
		colors[AtomTypeConstants.LITERAL1] = new Color(0x2a00ff);
		colors[AtomTypeConstants.LITERAL2] = new Color(0x7f007f);
		colors[AtomTypeConstants.LABEL] = new Color(0x805000);
		colors[AtomTypeConstants.KEYWORD1] = new Color(0x7f0055);
		colors[AtomTypeConstants.KEYWORD2] = new Color(0x008080);
		colors[AtomTypeConstants.KEYWORD3] = new Color(0x0000c0);
		colors[AtomTypeConstants.OPERATOR] = new Color(0x800000);
		colors[AtomTypeConstants.INVALID] = Color.red;
		return colors;
	}
}
