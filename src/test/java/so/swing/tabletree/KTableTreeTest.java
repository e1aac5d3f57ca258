package so.swing.tabletree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.plaf.multi.MultiTreeUI;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Test;

/**
 * KTableTree over a DefaultTableTreeModel: model changes, background loading and clicks on the
 * tree handles as the table shows them.
 */
public class KTableTreeTest {

	private JFrame frame;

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

	/** Runs the code on the event thread and waits for the events it queued. */
	static void onEdt(Runnable code) throws Exception {
		try {
			SwingUtilities.invokeAndWait(code);
			// The empty task runs only after the events the code queued, so they are handled
			// before this returns.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
		} catch (InvocationTargetException e) {
			// Assertion failures are Errors and must reach JUnit as they are.
			if (e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			throw (Exception) e.getCause();
		}
	}

	static Object[] row(Object... values) {
		return values;
	}

	private KTableTree show(TableTreeModel model) throws Exception {
		// The array carries the table out of the runnable.
		final KTableTree[] table = new KTableTree[1];
		final TableTreeModel fModel = model;
		onEdt(new Runnable() {
			public void run() {
				table[0] = new KTableTree(fModel);
				frame = new JFrame("KTableTreeTest");
				frame.getContentPane().add(new JScrollPane(table[0]));
				frame.setSize(400, 400);
				frame.setVisible(true);
			}
		});
		return table[0];
	}

	private static DefaultTableTreeModel model(TableTreeData data) {
		return new DefaultTableTreeModel(data, new String[] { "Name", "Size" },
				// The tree column is read-only: its handles take clicks all the same.
				new Class[] { String.class, Integer.class }, new boolean[] { false, true });
	}

	/** Presses the mouse on the table, the way a user's click reaches it. */
	static void press(KTableTree table, int x, int y) {
		long when = System.currentTimeMillis();
		table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, when,
				InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
		table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, when,
				0, x, y, 1, false, MouseEvent.BUTTON1));
	}

	/** Clicks the expand handle of the node shown in the row. */
	static void clickHandle(KTableTree table, int row) {
		Rectangle bounds = table.getTree().getRowBounds(row);
		// The handle lies one right child indent left of the node's bounds; the click goes to the
		// middle of the table row.
		int x = bounds.x - ((BasicTreeUI) table.getTree().getUI()).getRightChildIndent();
		press(table, x, table.getCellRect(row, 0, false).y + bounds.height / 2);
	}

	@Test(timeout = 20000)
	public void modelChangesFromAnyThreadShowInTheTable() throws Exception {
		final DefaultTableTreeModel model = model(new TableTreeData());
		final KTableTree table = show(model);

		// From this thread the model hands its events to the event thread and waits.
		final Node a = model.addMainNode(row("a", 1));
		final Node b = model.addMainNode(row("b", 2));
		model.addChildNode(a, row("a1", 3));
		model.setValueAt(Integer.valueOf(5), b, 1);
		onEdt(new Runnable() {
			public void run() {
				// The child stays hidden under its collapsed parent.
				assertEquals(2, table.getRowCount());
				assertEquals("a", table.getValueAt(0, 0));
				assertEquals(5, table.getValueAt(1, 1));

				table.setValueAt("b2", 1, 0);
				assertEquals("b2", b.getUserObject());
				model.setValueAt(Integer.valueOf(7), a, 1);
			}
		});
		onEdt(new Runnable() {
			public void run() {
				assertEquals(7, table.getValueAt(0, 1));
				assertEquals("b2", table.getValueAt(1, 0));
				model.removeNode(a);
			}
		});
		onEdt(new Runnable() {
			public void run() {
				assertEquals(1, table.getRowCount());
				assertEquals("b2", table.getValueAt(0, 0));
				model.clearNodes();
			}
		});
		onEdt(new Runnable() {
			public void run() {
				assertEquals(0, table.getRowCount());
				// A thread waiting for this one to show its node does not hold the model meanwhile.
				Thread worker = new Thread(() -> model.addMainNode(row("w", 8)));
				worker.start();
				// The worker waits for the event thread, which this runnable holds; adding here
				// must not block on the worker.
				while (worker.getState() != Thread.State.WAITING) {
					Thread.yield();
				}
				model.addMainNode(row("e", 9));
			}
		});
		onEdt(new Runnable() {
			public void run() {
				// Both the worker's node and this one are shown.
				assertEquals(2, table.getRowCount());
			}
		});
	}

	@Test(timeout = 20000)
	public void addPackNodesLoadsInTheBackgroundUntilWaitFinish() throws Exception {
		final DefaultTableTreeModel model = model(new TableTreeData());
		final KTableTree table = show(model);
		final List<Object> sources = new ArrayList<Object>();
		model.addTreeModelListener(new TreeModelListener() {
			public void treeStructureChanged(TreeModelEvent e) {
				sources.add(e.getSource());
			}
			public void treeNodesChanged(TreeModelEvent e) {
			}
			public void treeNodesInserted(TreeModelEvent e) {
			}
			public void treeNodesRemoved(TreeModelEvent e) {
			}
		});
		// Reloads in batches of 4 nodes while adding 3 main nodes with 2 children each.
		model.setReloadTreeCount(4);
		final CountDownLatch go = new CountDownLatch(1);
		// The adding waits at its first node until two other threads wait for its end.
		Map nodes = new LinkedHashMap() {
			public Object get(Object key) {
				try {
					go.await();
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				return super.get(key);
			}
		};
		// Nine nodes in all, in batches of 4, give three reloads.
		for (int i = 0; i < 3; i++) {
			nodes.put(row("n" + i, i), Arrays.asList(row("n" + i + "a", 10), row("n" + i + "b", 11)));
		}

		model.addPackNodes(nodes);
		Thread[] waiters = { new Thread(model::waitFinish), new Thread(model::waitFinish) };
		for (Thread waiter : waiters) {
			waiter.start();
			// Each waiter must block before the adding goes on, so it waits for a load still
			// running.
			while (waiter.getState() != Thread.State.WAITING) {
				Thread.yield();
			}
		}
		go.countDown();
		model.waitFinish();
		// The end wakes every waiting thread.
		for (Thread waiter : waiters) {
			waiter.join(10000);
			assertFalse(waiter.isAlive());
		}
		onEdt(new Runnable() {
			public void run() {
				// Each reload names the model as its source.
				assertEquals(Collections.nCopies(3, model), sources);
				assertEquals(3, table.getRowCount());
				for (int i = 0; i < 3; i++) {
					assertEquals("n" + i, table.getValueAt(i, 0));
				}
				// Expanding n2 shows its two children, five rows in all.
				clickHandle(table, 2);
			}
		});
		onEdt(new Runnable() {
			public void run() {
				assertEquals(5, table.getRowCount());
				assertEquals("n2b", table.getValueAt(4, 0));
				// Loaded on the event thread, the reload names the model too.
				model.addPackNodesInDispathThread(Collections.singletonMap(row("n3", 3), Arrays.asList()));
				// No flush was needed: this reload was sent before the call returned.
				assertEquals(Collections.nCopies(4, model), sources);
				// The event thread may wait for a background load as well.
				model.addPackNodes(Collections.singletonMap(row("n4", 4), Arrays.asList()));
				model.waitFinish();
			}
		});
		onEdt(new Runnable() {
			public void run() {
				// Row 4 holds n4 because the reloads left n2 collapsed: the rows are n0 to n4.
				assertEquals(Collections.nCopies(5, model), sources);
				assertEquals("n4", table.getValueAt(4, 0));
			}
		});
	}

	@Test(timeout = 20000)
	public void aRowGoneFromTheTreeHasNoNode() throws Exception {
		TableTreeData data = new TableTreeData();
		final Node a = data.addMainNode(row("a", 1));
		final Node b = data.addMainNode(row("b", 2));
		final DefaultTableTreeModel model = model(data);
		final KTableTree table = show(model);
		onEdt(new Runnable() {
			public void run() {
				// An edit that ends after its node was removed changes no other node.
				table.editCellAt(1, 1);
				model.removeNode(b);
				table.getCellEditor().stopCellEditing();
				assertEquals(1, a.getValueAt(1));

				// A tree whose UI is no BasicTreeUI cannot rebuild its rows: a missing one stays missing.
				JTree tree = new JTree(model);
				// Only the UI's type counts here, not what it holds.
				tree.setUI(new MultiTreeUI() {
					{
						uis.add(new BasicTreeUI());
					}
				});
				// Row 5 lies beyond the two rows the tree has.
				assertNull(new TableTreeModelAdapter(model, tree).nodeForRow(5));
			}
		});
	}

	@Test(timeout = 20000)
	public void handleClicksExpandAndCollapseAndTheSelectionFollowsItsNode() throws Exception {
		TableTreeData data = new TableTreeData();
		final Node a = data.addMainNode(row("a", 1));
		final Node b = data.addMainNode(row("b", 2));
		for (int i = 0; i < 3; i++) {
			data.addChildNode(a, row("a" + i, i));
		}
		final KTableTree table = show(model(data));
		onEdt(new Runnable() {
			public void run() {
				// A click on a row's other cell selects its node in the tree as well.
				press(table, table.getCellRect(1, 1, false).x + 5, table.getCellRect(1, 1, false).y + 5);
				assertSame(b, table.getTree().getSelectionPath().getLastPathComponent());

				// Expanding a shows a, a0, a1, a2 and b.
				clickHandle(table, 0);
				assertEquals(5, table.getRowCount());
				assertEquals("a2", table.getValueAt(3, 0));
				// The clicked row is selected, its node with it.
				assertEquals(0, table.getSelectedRow());
				assertSame(a, table.getTree().getSelectionPath().getLastPathComponent());

				table.setRowSelectionInterval(4, 4);
				assertSame(b, table.getTree().getSelectionPath().getLastPathComponent());
				// Collapsing from the tree keeps b selected, now in row 1.
				table.getTree().collapseRow(0);
				assertEquals(2, table.getRowCount());
				assertEquals(1, table.getSelectedRow());

				// The root is a's parent; selecting a1 expands a again and puts a1 in row 2.
				table.setSelected(new TreePath(new Object[] { a.getParent(), a, a.getChildAt(1) }));
				assertEquals(5, table.getRowCount());
				assertEquals(2, table.getSelectedRow());
				assertEquals(1, table.getSelectedRowCount());
				// Equal row heights keep each tree row beside its table row.
				assertEquals(table.getRowHeight(), table.getTree().getRowHeight());
			}
		});
	}
}
