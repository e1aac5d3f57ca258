/*
 * Shows KPopupMenu popups under a button in a real, visible frame. It checks that a long item list
 * moves into nested continuation menus that stay on screen, while the index-based calls still see
 * one flat list. It also checks that shown popups are tracked for each window. Every test runs on
 * the event thread through invokeAndWait and needs a display. tearDown disposes every window so
 * that frames and popups do not carry over into the next test.
 */
package so.swing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class KPopupMenuTest {

	@After
	public void tearDown() throws Exception {
		// Disposes every window the JVM knows of, including any popup windows, on the event
		// thread.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	private static JButton buttonInFrame(String title, int x) {
		JFrame frame = new JFrame(title);
		JButton button = new JButton("Open");
		frame.getContentPane().add(button, "North");
		// The second frame in the window test is placed at x = 400, so the two 300-pixel-wide
		// frames do not overlap.
		frame.setBounds(x, 0, 300, 200);
		frame.setVisible(true);
		return button;
	}

	private static KPopupMenu popupWith(int items) {
		KPopupMenu popup = new KPopupMenu();
		for (int i = 0; i < items; i++) {
			popup.add(new JMenuItem("Item " + i));
		}
		return popup;
	}

	private static KPopupMenu shownUnderButton(int items) {
		JButton button = buttonInFrame("popup", 0);
		KPopupMenu popup = popupWith(items);
		// Shows the popup at the button's bottom edge. The height is known because the frame has
		// already been shown.
		popup.show(button, 0, button.getHeight());
		return popup;
	}

	private static String text(KPopupMenu popup, int index) {
		return ((JMenuItem) popup.getComponent(index)).getText();
	}

	@Test(timeout = 30000)
	public void twoHundredItemsStayOnScreenThroughNestedContinuation() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			KPopupMenu popup = shownUnderButton(200);

			// Counts and indices are the logical ones: item 150 is found by index even though it
			// physically sits in a continuation popup.
			assertEquals(200, popup.getComponentCount());
			assertEquals(200, popup.getComponents().length);
			assertEquals("Item 150", text(popup, 150));

			Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment()
					.getDefaultScreenDevice().getDefaultConfiguration().getBounds();
			Point at = popup.getLocationOnScreen();
			// The whole popup must fit inside the default screen's bounds.
			assertTrue(screen.contains(new Rectangle(at, popup.getSize())));

			// the overflow sits in a continue menu whose popup is continued again
			int depth = 0;
			// Starts at the popup that physically holds the last item and climbs through each
			// continuation popup's invoker to the popup that holds it. Each step is one level of
			// nesting.
			for (Component c = popup.getComponent(199).getParent(); c != popup;
					c = ((KPopupMenu) c).getInvoker().getParent()) {
				depth++;
			}
			assertTrue("nesting depth " + depth, depth >= 2);
		});
	}

	@Test(timeout = 30000)
	public void removingAndInsertingKeepsTheLogicalOrder() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			KPopupMenu popup = shownUnderButton(120);

			// Removing logical index 0 shifts every later item down by one, across the
			// continuation menus as well.
			popup.remove(0);
			assertEquals(119, popup.getComponentCount());
			assertEquals("Item 1", text(popup, 0));
			assertEquals("Item 119", text(popup, 118));

			// Insert and add also work on logical positions: 119 + 2 = 121 items, with "last" at
			// index 120.
			popup.insert(new JMenuItem("first"), 0);
			popup.add(new JMenuItem("last"));
			assertEquals(121, popup.getComponentCount());
			assertEquals("first", text(popup, 0));
			assertEquals("Item 1", text(popup, 1));
			assertEquals("last", text(popup, 120));

			popup.removeAll();
			assertEquals(0, popup.getComponentCount());
		});
	}

	@Test(timeout = 30000)
	public void shownPopupsAreThoseOfTheGivenWindowOnly() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JButton first = buttonInFrame("first", 0);
			JButton second = buttonInFrame("second", 400);
			Window firstWindow = SwingUtilities.getWindowAncestor(first);
			Window secondWindow = SwingUtilities.getWindowAncestor(second);
			KPopupMenu popup = popupWith(3);
			popup.show(first, 0, first.getHeight());

			assertArrayEquals(new KPopupMenu[] {popup}, KPopupMenu.getShownPopups(firstWindow));
			assertEquals(0, KPopupMenu.getShownPopups(secondWindow).length);

			// Closing the popups owned by the other window must leave this popup showing.
			KOptionPane.closeOwnedKPopupMenus(secondWindow);
			assertTrue(popup.isVisible());
			KOptionPane.closeOwnedKPopupMenus(firstWindow);
			assertFalse(popup.isVisible());
			assertEquals(0, KPopupMenu.getShownPopups(firstWindow).length);
		});
	}
}
