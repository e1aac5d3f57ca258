/*
 * Tests sorting a KTableTree through a TableTreeSorterModel. show builds main nodes b, a and c,
 * where b has children by and bx, and wires header clicks to the model. Synthetic clicks are then
 * sent to header cells, and the tests check the shown row order and which node stays selected.
 * Each step runs through onEdt, which also waits for events the step queued. The boolean test
 * calls sortByColumn on a model with no window and reads the reordered root children.
 */
package so.swing.tabletree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static so.swing.tabletree.KTableTreeTest.onEdt;
import static so.swing.tabletree.KTableTreeTest.row;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.table.JTableHeader;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Test;

/**
 * Sorting a KTableTree by clicks on its header, every level at once, with the selected node kept.
 */
public class TableTreeSorterModelTest {

	/**
	 * Set by show on the event thread and read by later steps, so every access goes through onEdt.
	 */
	private JFrame frame;
	private KTableTree table;
	private Node a, b, c, bx;

	@After
	public void dispose() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				if (frame != null) {
					frame.dispose();
				}
			}
		});
	}

	private void show() throws Exception {
		TableTreeData data = new TableTreeData();
		// Counts 9, 10 and 100 differ in numeric and text order; the children by and bx are added
		// out of name order, so a name sort must swap them.
		b = data.addMainNode(row("b", 9));
		data.addChildNode(b, row("by", 100));
		bx = data.addChildNode(b, row("bx", 20));
		a = data.addMainNode(row("a", 10));
		c = data.addMainNode(row("c", 100));
		final TableTreeSorterModel model = new TableTreeSorterModel(data, new String[] { "Name", "Count" },
				new Class[] { String.class, Integer.class }, new boolean[] { false, false });
		onEdt(new Runnable() {
			public void run() {
				table = new KTableTree(model);
				// Connects clicks on this table's header to sorting in the model.
				model.addMouseListenerToHeaderInTable(table);
				frame = new JFrame("TableTreeSorterModelTest");
				frame.getContentPane().add(new JScrollPane(table));
				frame.setSize(300, 300);
				frame.setVisible(true);
			}
		});
	}

	/** Clicks the header of the column and waits for the sort and the selection to be restored. */
	private void clickHeader(final int column) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				JTableHeader header = table.getTableHeader();
				Rectangle r = header.getHeaderRect(column);
				// Clicks the centre of the column's header cell.
				header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
						0, r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
			}
		});
	}

	private void assertRows(final Object... names) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				assertEquals(names.length, table.getRowCount());
				for (int i = 0; i < names.length; i++) {
					assertEquals(names[i], table.getValueAt(i, 0));
				}
			}
		});
	}

	@Test(timeout = 20000)
	public void integerColumnSortsByNumberAndAgainInReverseKeepingTheSelection() throws Exception {
		show();
		onEdt(new Runnable() {
			public void run() {
				// a is selected before sorting so the tests can check that it survives the sort.
				table.setSelected(new TreePath(a.getPath()));
			}
		});
		clickHeader(1);
		// 9 < 10 < 100, where text order would give 10, 100, 9.
		assertRows("b", "a", "c");
		// A second click on the same column reverses the order to c, a, b.
		clickHeader(1);
		assertRows("c", "a", "b");
		onEdt(new Runnable() {
			public void run() {
				assertSame(a, table.getTree().getSelectionPath().getLastPathComponent());
				// a stays selected and, being the middle value, sits at row 1 either way.
				assertEquals(1, table.getSelectedRow());
			}
		});
	}

	@Test(timeout = 20000)
	public void stringColumnSortsEveryLevelAndTheSelectedChildStaysShown() throws Exception {
		show();
		onEdt(new Runnable() {
			public void run() {
				// Selecting bx expands b, so five rows are shown.
				table.setSelected(new TreePath(bx.getPath()));
			}
		});
		assertRows("b", "by", "bx", "a", "c");
		clickHeader(0);
		// The parent of the selected child is expanded again after the sort.
		assertRows("a", "b", "bx", "by", "c");
		onEdt(new Runnable() {
			public void run() {
				assertSame(bx, table.getTree().getSelectionPath().getLastPathComponent());
				// bx follows a and b, so it ends up at row 2.
				assertEquals(2, table.getSelectedRow());
			}
		});
	}

	@Test
	public void booleanColumnSortsEmptyValuesFirst() {
		TableTreeData data = new TableTreeData();
		Node f = data.addMainNode(row("f", Boolean.FALSE));
		// This row has only a name, so its Done value is empty.
		Node e = data.addMainNode(row("e"));
		Node t = data.addMainNode(row("t", Boolean.TRUE));
		TableTreeSorterModel model = new TableTreeSorterModel(data, new String[] { "Name", "Done" },
				new Class[] { String.class, Boolean.class }, new boolean[] { false, false });
		// An ascending sort here gives empty, then TRUE, then FALSE.
		model.sortByColumn(1, true);
		// Sorting reorders the children of the model's root itself, not just the rows a table
		// shows.
		Node root = (Node) model.getRoot();
		assertSame(e, root.getChildAt(0));
		assertSame(t, root.getChildAt(1));
		assertSame(f, root.getChildAt(2));
	}
}
