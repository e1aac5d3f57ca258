/*
 * These tests cover KMenuButton, a button that also opens a popup of child actions. They dispatch
 * synthetic mouse events on the event thread and read the popup state from MenuSelectionManager's
 * selected path. Each action appends its name to runs, so the list's text shows which actions ran
 * and in what order. Checks that depend on the popup run in a later invokeAndWait, so that work
 * posted by the earlier events has run first.
 */
package so.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class KMenuButtonTest {

	private final List<String> runs = new ArrayList<String>();

	@After
	public void tearDown() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// The selected path is cleared first so a popup left open does not affect the next
			// test. Every window is disposed, not only the ones this test opened.
			MenuSelectionManager.defaultManager().clearSelectedPath();
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	private Action action(final String name) {
		return new AbstractAction(name) {
			public void actionPerformed(ActionEvent e) {
				runs.add(name);
			}
		};
	}

	/**
	 * The default x of 5 is near the left edge, away from the arrow area on the right.
	 */
	private static void mouse(KMenuButton button, int id) {
		mouse(button, id, 5);
	}

	private static void mouse(KMenuButton button, int id, int x) {
		// BUTTON1_DOWN_MASK together with BUTTON1 makes the event a left-button event with a click
		// count of 1.
		button.dispatchEvent(new MouseEvent(button, id, System.currentTimeMillis(),
				InputEvent.BUTTON1_DOWN_MASK, x, 5, 1, false, MouseEvent.BUTTON1));
	}

	private KMenuButton showButton() {
		KMenuButton button = new KMenuButton(action("main"));
		button.add(action("child"));
		JFrame frame = new JFrame("menu button");
		frame.getContentPane().add(button, "North");
		frame.setBounds(0, 0, 300, 200);
		frame.setVisible(true);
		return button;
	}

	/**
	 * The path length is 0 when no menu is open; the tests expect exactly 1 while the popup is
	 * showing.
	 */
	private static int openPopups() {
		return MenuSelectionManager.defaultManager().getSelectedPath().length;
	}

	@Test(timeout = 30000)
	public void pressShowsPopupAndChosenChildActionRuns() throws Exception {
		final KMenuButton[] button = new KMenuButton[1];
		SwingUtilities.invokeAndWait(() -> {
			button[0] = showButton();
			mouse(button[0], MouseEvent.MOUSE_PRESSED);
			mouse(button[0], MouseEvent.MOUSE_RELEASED);
		});
		SwingUtilities.invokeAndWait(() -> {
			MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
			assertTrue("a popup is open", path.length > 0 && path[0] instanceof JPopupMenu);
			JPopupMenu popup = (JPopupMenu) path[0];
			assertTrue(popup.isVisible());
			assertSame(button[0], popup.getInvoker());
			assertTrue(button[0].isSelected());
			// the press that opened the menu does not run the button's own action
			assertEquals("[]", runs.toString());
			((JMenuItem) popup.getComponent(0)).doClick();
		});
		assertEquals("[child]", runs.toString());
	}

	@Test(timeout = 30000)
	public void arrowOnlyModeClicksTheMainAreaAndOpensOnTheArrow() throws Exception {
		final KMenuButton[] button = new KMenuButton[1];
		SwingUtilities.invokeAndWait(() -> {
			button[0] = showButton();
			// In arrow-only mode, a press at x = 5 runs the main action and opens no popup.
			button[0].setOnlyArrorwAreaActivatePopup(true);
			mouse(button[0], MouseEvent.MOUSE_PRESSED);
			mouse(button[0], MouseEvent.MOUSE_RELEASED);
		});
		SwingUtilities.invokeAndWait(() -> {
			assertEquals("[main]", runs.toString());
			assertEquals(0, openPopups());
			// Three pixels in from the right edge lies inside the arrow area.
			int arrowX = button[0].getWidth() - 3;
			mouse(button[0], MouseEvent.MOUSE_PRESSED, arrowX);
			mouse(button[0], MouseEvent.MOUSE_RELEASED, arrowX);
		});
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(1, openPopups());
			assertEquals("[main]", runs.toString());
		});
	}

	@Test(timeout = 30000)
	public void buttonActionRunsAgainAfterThePressThatOpenedTheMenu() throws Exception {
		final KMenuButton[] button = new KMenuButton[1];
		final Action child = action("child");
		SwingUtilities.invokeAndWait(() -> {
			button[0] = new KMenuButton(action("main"));
			button[0].add(child);
			JFrame frame = new JFrame("menu button");
			frame.getContentPane().add(button[0], "North");
			frame.setBounds(0, 0, 300, 200);
			frame.setVisible(true);
			mouse(button[0], MouseEvent.MOUSE_PRESSED);
			mouse(button[0], MouseEvent.MOUSE_RELEASED);
		});
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(1, openPopups());
			// The popup is closed so the following doClick does not act on an open menu.
			MenuSelectionManager.defaultManager().clearSelectedPath();
		});
		SwingUtilities.invokeAndWait(() -> {
			// activated by keyboard, as the space key does
			button[0].doClick();
			// The main action still runs after the earlier press that opened the menu, so that
			// press left no state that suppresses it.
			assertEquals("[main]", runs.toString());
			// this time the mouse leaves the button before it is released
			mouse(button[0], MouseEvent.MOUSE_PRESSED);
			// Leaving the button between press and release still ends with the popup open, and the
			// main action does not run again.
			mouse(button[0], MouseEvent.MOUSE_EXITED);
			mouse(button[0], MouseEvent.MOUSE_RELEASED);
		});
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(1, openPopups());
			MenuSelectionManager.defaultManager().clearSelectedPath();
		});
		SwingUtilities.invokeAndWait(() -> {
			// With its only child removed, press and release run the main action at once. The
			// second "main" is checked within the same task.
			button[0].remove(child);
			mouse(button[0], MouseEvent.MOUSE_PRESSED);
			mouse(button[0], MouseEvent.MOUSE_RELEASED);
			assertEquals("[main, main]", runs.toString());
		});
	}
}
