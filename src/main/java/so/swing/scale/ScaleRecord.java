/*
 * Holds one component's bounds, layout, border, sizes, margin, font, icons, tooltip, ban flags and
 * extra values, together with its current scale and the scale before it. Both scales default to
 * 100, and the constructor sets only the current one.
 */
package so.swing.scale;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.border.Border;

/** Values of a component kept for scaling.
*/
public class ScaleRecord {
	 Rectangle bounds = null;

	 LayoutManager layout = null;
	 Border border = null;

	 Dimension minimumSize = null;
	 Dimension maximumSize = null;
	 Dimension preferredSize = null;
	 Insets margin = null;

	 Font font = null;

	 Icon[] icon = null;
	 int scale = 100;
	 int scaleBefore = 100;
	 String tooltip = null;

	 int banFlags = 0;
	 
	 Hashtable additional = new Hashtable();

	 ScaleRecord( int scale ){ this.scale = scale; }

}
