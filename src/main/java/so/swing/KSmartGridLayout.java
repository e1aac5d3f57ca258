package so.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Grid layout whose rows and columns are not all alike: each row takes the largest height and each
 * column the largest width of the children in it. Children fill their cells in row order.
 */
public class KSmartGridLayout implements LayoutManager {

	private final int rows, cols;

	/**
	 * As with GridLayout, a non-zero row count wins and the columns follow from the number of
	 * children; with rows 0 the column count is used.
	 * 
	 * @param rows
	 *            the number of rows, or 0
	 * @param cols
	 *            the number of columns, used when rows is 0
	 */
	public KSmartGridLayout(int rows, int cols) {
		this.rows = rows;
		this.cols = cols;
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}

	/**
	 * @return { row heights, column widths }
	 */
	private int[][] measure(Container parent, boolean preferred) {
		int n = parent.getComponentCount();
		int nrows = rows, ncols = cols;
		if (nrows > 0) {
			// Ceiling division: 7 children on 3 rows give 3 columns; at least one column even with
			// no children.
			ncols = Math.max(1, (n + nrows - 1) / nrows);
		} else {
			// With rows 0 the column count must be positive, as it divides here.
			nrows = Math.max(1, (n + ncols - 1) / ncols);
		}
		int[] heights = new int[nrows];
		int[] widths = new int[ncols];
		for (int i = 0; i < n; i++) {
			Component c = parent.getComponent(i);
			Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
			// Child i sits in row i / ncols and column i % ncols: with 3 columns child 4 is row 1,
			// column 1.
			heights[i / ncols] = Math.max(heights[i / ncols], d.height);
			widths[i % ncols] = Math.max(widths[i % ncols], d.width);
		}
		return new int[][] { heights, widths };
	}

	private Dimension layoutSize(Container parent, boolean preferred) {
		int[][] m = measure(parent, preferred);
		Insets in = parent.getInsets();
		// Width is the sum of the column widths, height the sum of the row heights.
		return new Dimension(sum(m[1]) + in.left + in.right, sum(m[0]) + in.top + in.bottom);
	}

	private static int sum(int[] a) {
		int s = 0;
		for (int i = 0; i < a.length; i++) {
			s += a[i];
		}
		return s;
	}

	public void layoutContainer(Container parent) {
		// Layout always uses preferred sizes and not the parent's size, so spare room stays at the
		// right and bottom and a smaller parent cuts cells off.
		int[][] m = measure(parent, true);
		int[] heights = m[0], widths = m[1];
		Insets in = parent.getInsets();
		int y = in.top;
		for (int r = 0; r < heights.length; r++) {
			int x = in.left;
			for (int c = 0; c < widths.length; c++) {
				int i = r * widths.length + c;
				// The last row may be short; its empty cells still move x on.
				if (i < parent.getComponentCount()) {
					parent.getComponent(i).setBounds(x, y, widths[c], heights[r]);
				}
				x += widths[c];
			}
			y += heights[r];
		}
	}
}
