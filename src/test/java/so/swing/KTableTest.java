package so.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * KTable shows the full value of a cell too narrow for it as the tooltip, over the cell.
 */
public class KTableTest {

	/**
	 * A mouse event 2 pixels inside the cell's top-left corner.
	 */
	private static MouseEvent at(KTable table, int row, int column) {
		Rectangle cell = table.getCellRect(row, column, false);
		return new MouseEvent(table, MouseEvent.MOUSE_MOVED, 0, 0, cell.x + 2, cell.y + 2, 0, false);
	}

	@Test(timeout = 20000)
	public void truncatedCellShowsItsValueAsTooltipOverTheCell() throws Exception {
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					String longText = "a value far too long for a column forty pixels wide";
					KTable table = new KTable(new Object[][] { { longText, "b" }, { "0" + longText, "c" } },
							new Object[] { "A", "B" });
					// Width and preferred width are both set, so doLayout keeps the column at 40
					// pixels.
					table.getColumnModel().getColumn(0).setWidth(40);
					table.getColumnModel().getColumn(0).setPreferredWidth(40);
					table.setSize(table.getPreferredSize());
					table.doLayout();

					assertEquals(longText, table.getToolTipText(at(table, 0, 0)));
					Rectangle cell = table.getCellRect(0, 0, false);
					// The tooltip is placed at the cell's own top-left corner.
					assertEquals(cell.getLocation(), table.getToolTipLocation(at(table, 0, 0)));

					// A value that fits has no tooltip of its own, nor has a point below the rows.
					assertNull(table.getToolTipText(at(table, 0, 1)));
					assertNull(table.getToolTipLocation(at(table, 0, 1)));
					// y is three row heights down, below both rows.
					assertNull(table.getToolTipText(new MouseEvent(table, MouseEvent.MOUSE_MOVED, 0, 0,
							2, table.getRowHeight() * 3, 0, false)));

					// Sorted by column A, view row 0 shows the second model row.
					table.setAutoCreateRowSorter(true);
					table.getRowSorter().toggleSortOrder(0);
					assertEquals("0" + longText, table.getToolTipText(at(table, 0, 0)));
				}
			});
		} catch (InvocationTargetException e) {
			// Rethrows the assertion from the event thread, so JUnit reports it directly.
			throw (Error) e.getCause();
		}
	}
}
