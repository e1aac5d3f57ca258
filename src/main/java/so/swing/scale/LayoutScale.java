/*
 * Produces copies of a container's BorderLayout or GridBagLayout scaled by a percentage: gaps,
 * internal padding and insets are multiplied by scale / 100, and every child is registered again
 * with the new layout. scaleLayout returns null for any other layout class. BorderLayout regions
 * are read from that class's private fields by reflection, and the Field objects are cached in a
 * static array after the first lookup.
 */
package so.swing.scale;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.lang.reflect.Field;

import javax.swing.JComponent;

public class LayoutScale {

	/** Specifies - is this layout class scalable or not ? */
	public static boolean isLayoutScalable( Class layout ){
		// Compares exact classes, so a subclass reports false here even though the instanceof
		// checks in scaleLayout accept it.
		if( BorderLayout.class == layout ) return true;
		if( GridBagLayout.class == layout ) return true;
		return false;
	}

	public static LayoutManager scaleLayout( JComponent comp, LayoutManager original, int scale ){
		if( original instanceof BorderLayout )
			return scaleBorderLayout( comp, (BorderLayout)original, scale );

		if( original instanceof GridBagLayout )
			return scaleGridBagLayout( comp, (GridBagLayout)original, scale );

		return null;
	}

	/** @return - layout with zoomed Grid Constraints
	 */
	private static GridBagLayout scaleGridBagLayout( JComponent comp, GridBagLayout original, int scale ){
		// At 100% the same instance is returned, with no copying.
		if( scale == 100 ) return original;

		GridBagLayout layout = new GridBagLayout();
		for( int i=0; i<comp.getComponentCount(); i++ ){
			Component c = comp.getComponent( i );
			GridBagConstraints cn = original.getConstraints( c );
			cn = zoomGridBagConstraints( cn, scale );
			if( cn != null )
				layout.addLayoutComponent( c, cn );
		}

		return layout;
	}

	/** Clones the constraints and scales paddings and insets.
	 */
	private static GridBagConstraints zoomGridBagConstraints( GridBagConstraints constr, int scale ){
		// The clone has its own Insets copy, so scaling it leaves the original constraints
		// untouched.
		GridBagConstraints res = (GridBagConstraints) constr.clone();

		// For example, ipadx 5 at 150% gives 750 / 100 = 7.
		res.ipadx = res.ipadx * scale /100;
		res.ipady = res.ipady * scale /100;

		Insets ins = res.insets;
		if( ins != null ){
			ins.bottom = ins.bottom * scale /100;
			ins.top = ins.top * scale /100;
			ins.left = ins.left * scale /100;
			ins.right = ins.right * scale /100;
		}

		return res;
	}

	////////////////////// Constraint names and matching private BorderLayout fields

	private final static String[] 	borderConstraints =
		{ "Center", "North", "South", "East", "West", "First", "Last", "Before", "After" };

	/**
	 * Must stay index-aligned with borderConstraints: entry i names the field that holds the
	 * component for constraint i.
	 */
	private final static String[] borderFields =
		{ "center", "north", "south", "east", "west", "firstLine", "lastLine", "firstItem", "lastItem" };

	/**
	 * Filled lazily, one Field per region, on the first scaling call.
	 */
	private final static Field[] borderFieldsDirect =
		{ null, null, null, null, null, null, null, null, null };

	/** @return zoomed with <tt>scale%</tt> copy of original Border Layout.
	*/
	private static BorderLayout scaleBorderLayout( JComponent comp, BorderLayout original, int scale ){
		if( scale == 100 ) return original;

		// For example, an hgap of 5 at 150% becomes 7.
		BorderLayout newLayout = new BorderLayout(
			original.getHgap()*scale/100, original.getVgap()*scale/100 );

		for( int i=0; i<borderConstraints.length; i++ ){
			try {

				if( borderFieldsDirect[i] == null ){
					borderFieldsDirect[i] = BorderLayout.class.getDeclaredField( borderFields[i] );
					borderFieldsDirect[i].setAccessible(true);
				}

				Field f = borderFieldsDirect[i];
				Component c = (Component)f.get( original );

				String constraint = borderConstraints[i];

				// Empty regions are skipped.
				if( c != null )
					newLayout.addLayoutComponent( c, constraint );
			} catch( Exception e ){
				e.printStackTrace();
				// Any reflection failure returns the unscaled original, and the partly filled new
				// layout is dropped.
				return original;
			}

		}
		return newLayout;
	}

}
