/*
 * Builds Swing trees under a ScaleNode panel, changes the node's scale and checks fonts, row
 * heights, layout gaps, icons, dividers, column margins and borders against values taken
 * beforehand. Each scale change is followed by settle, and most assertions run on the event
 * thread. The tests also check that a tooltip or font set while scaled is treated as the new base
 * rather than undone. Back at 100, no component in the tree may still hold the scale listener.
 */
package so.swing.scale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import org.junit.Test;

/**
 * ScaleManager scales a node with its children and gives the originals back at 100.
 */
public class ScaleManagerTest {

	/**
	 * A BorderLayout with gaps 4 and 6 gives layout values whose doubling to 8 and 12 can be
	 * checked.
	 */
	static class Node extends JPanel implements ScaleNode {
		Node() {
			super(new BorderLayout(4, 6));
		}
	}

	@Test(timeout = 30000)
	public void nodeScalesItsTreeKeepsNewTooltipsAndLetsGoAt100() throws Exception {
		final Node node = new Node();
		final JLabel label = new JLabel("label");
		final JButton button = new JButton(new ImageIcon(new BufferedImage(16, 12, BufferedImage.TYPE_INT_ARGB)));
		final JTable table = new JTable(3, 2);
		final JComboBox combo = new JComboBox(new Object[] { "one", "two" });
		// Arrays let the anonymous Runnable store the base values read on the event thread, since
		// captured locals must be final.
		final float[] fonts = new float[3];
		final int[] rowHeight = new int[1];
		onEdt(new Runnable() {
			public void run() {
				label.setToolTipText("tip");
				node.add(label, BorderLayout.NORTH);
				node.add(new JScrollPane(table), BorderLayout.CENTER);
				node.add(button, BorderLayout.SOUTH);
				node.add(combo, BorderLayout.EAST);
				fonts[0] = label.getFont().getSize2D();
				fonts[1] = table.getFont().getSize2D();
				fonts[2] = combo.getFont().getSize2D();
				rowHeight[0] = table.getRowHeight();
			}
		});

		ScaleManager.setNodeScale(node, 200);
		settle();
		onEdt(new Runnable() {
			public void run() {
				assertEquals(200, ScaleManager.getScale(label));
				assertEquals(2 * fonts[0], label.getFont().getSize2D(), 0.01f);
				assertEquals(2 * fonts[1], table.getFont().getSize2D(), 0.01f);
				assertEquals(2 * fonts[2], combo.getFont().getSize2D(), 0.01f);
				assertEquals(2 * rowHeight[0], table.getRowHeight());
				BorderLayout layout = (BorderLayout) node.getLayout();
				assertEquals(8, layout.getHgap());
				assertEquals(12, layout.getVgap());
				assertSame(label, layout.getLayoutComponent(BorderLayout.NORTH));
				// The 16x12 icon doubles to 32x24.
				assertEquals(32, button.getIcon().getIconWidth());
				assertEquals(24, button.getIcon().getIconHeight());
				// While scaled, the tooltip only has to contain "tip"; back at 100 it must equal
				// the text exactly.
				assertTrue(label.getToolTipText().indexOf("tip") >= 0);
				assertTrue(isListened(label));
				// Set while at 200; it must still appear at 150 and be the exact text at 100, so
				// the new value replaces the base tooltip.
				label.setToolTipText("new tip");
			}
		});
		settle();

		ScaleManager.setNodeScale(node, 150);
		settle();
		onEdt(new Runnable() {
			public void run() {
				// The font is measured against the base, not the previous scale: 1.5 times the
				// base, not 0.75 times the 200 size.
				assertEquals(1.5f * fonts[0], label.getFont().getSize2D(), 0.01f);
				assertTrue(label.getToolTipText(), label.getToolTipText().indexOf("new tip") >= 0);
			}
		});

		ScaleManager.setNodeScale(node, 100);
		settle();
		onEdt(new Runnable() {
			public void run() {
				assertEquals(fonts[0], label.getFont().getSize2D(), 0.01f);
				assertEquals(fonts[1], table.getFont().getSize2D(), 0.01f);
				assertEquals(fonts[2], combo.getFont().getSize2D(), 0.01f);
				assertEquals(rowHeight[0], table.getRowHeight());
				assertEquals(16, button.getIcon().getIconWidth());
				assertEquals(4, ((BorderLayout) node.getLayout()).getHgap());
				assertEquals("new tip", label.getToolTipText());
				// collect also walks each table's header, which is reached separately from the
				// component children.
				List<Component> all = new ArrayList<Component>();
				collect(node, all);
				for (Component c : all) {
					// Every component, headers included, must be free of the scale listener after
					// the return to 100.
					assertFalse(c.toString(), isListened(c));
				}
			}
		});
	}

	@Test(timeout = 30000)
	public void fontSetInAScalePassTableMarginDividerAndLineBorderFollowTheScale() throws Exception {
		final Node node = new Node();
		final JLabel label = new JLabel("label");
		final JTable table = new JTable(1, 1);
		final JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JLabel("l"), new JLabel("r"));
		onEdt(new Runnable() {
			public void run() {
				node.add(label, BorderLayout.NORTH);
				node.add(table, BorderLayout.CENTER);
				node.add(split, BorderLayout.SOUTH);
				table.getColumnModel().setColumnMargin(10);
				table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				// Of the two divider locations, the last one, 200, scaled by 150 gives the 300
				// asserted after settle.
				split.setDividerLocation(100);
				split.setDividerLocation(200);
				ScaleManager.setNodeScale(node, 150);
				// A 20 pt font set while the node is at 150 is taken as the base size, so at 200
				// it becomes 40, not about 26.7.
				ScaleManager.setFont(label, label.getFont().deriveFont(20f));
			}
		});
		settle();
		assertEquals(300, split.getDividerLocation());
		onEdt(new Runnable() {
			public void run() {
				table.setRowHeight(22);
				table.setRowHeight(26);
			}
		});
		settle();
		ScaleManager.setNodeScale(node, 200);
		settle();
		assertEquals(40f, label.getFont().getSize2D(), 0.01f);
		assertEquals(44, table.getRowHeight());
		// The column's unbounded max width stays Integer.MAX_VALUE instead of being multiplied.
		assertEquals(Integer.MAX_VALUE, table.getColumnModel().getColumn(0).getMaxWidth());
		ScaleManager.setNodeScale(node, 100);
		settle();
		assertEquals(10, table.getColumnModel().getColumnMargin());
		// doScaleBorder is called directly: a 1-pixel LineBorder at 200 comes back 2 pixels thick.
		assertEquals(2, ((LineBorder) ScaleManager.doScaleBorder(label, new LineBorder(Color.RED, 1), 200)).getThickness());
	}

	/** Whether the scale listener is still registered on c in any way. */
	private static boolean isListened(Component c) {
		Object listener = ScaleManager.scaleListener;
		for (PropertyChangeListener l : c.getPropertyChangeListeners()) {
			// Listeners registered for a named property are returned wrapped in
			// PropertyChangeListenerProxy, so the wrapped listener is compared too.
			if (l == listener || l instanceof PropertyChangeListenerProxy
					&& ((PropertyChangeListenerProxy) l).getListener() == listener) {
				return true;
			}
		}
		// The same listener object is also looked for among component and container listeners.
		if (Arrays.asList(c.getComponentListeners()).contains(listener)) {
			return true;
		}
		return c instanceof Container
				&& Arrays.<ContainerListener> asList(((Container) c).getContainerListeners()).contains(listener);
	}

	private static void collect(Component c, List<Component> all) {
		all.add(c);
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				collect(child, all);
			}
		}
		if (c instanceof JTable) {
			collect(((JTable) c).getTableHeader(), all);
		}
	}

	private static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Lets the scale bans, cleared two event-queue turns later, run out. */
	private static void settle() throws Exception {
		// Each empty invokeAndWait returns only after everything queued before it has run, so four
		// rounds cover the two turns the bans need.
		for (int i = 0; i < 4; i++) {
			onEdt(new Runnable() {
				public void run() {
				}
			});
		}
	}
}
