/*
 * Tests how the menu classes build menu items from Actions and keep the two linked. Each of the
 * three containers should pick the item class from the keys the Action holds. A listener should
 * copy text, visibility, selection and enabled state between an item and its Action. A custom
 * property map should block one property and leave the others on their default keys.
 */
package so.swing.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;

import org.junit.Test;

import so.swing.KMenu;
import so.swing.KPopupMenu;

public class SMenuTest {

	/**
	 * Builds an AbstractAction whose actionPerformed does nothing and, when key is non-null,
	 * stores value under key. The tests pass Boolean.FALSE for "selected" and "menu" and still
	 * expect a check box item or a submenu, so the item type follows whether the key is present,
	 * not its value.
	 */
	private static Action action(String name, String key, Object value) {
		Action a = new AbstractAction(name) {
			public void actionPerformed(ActionEvent e) {
			}
		};
		if (key != null) {
			a.putValue(key, value);
		}
		return a;
	}

	@Test
	public void kMenuPopupIsAKPopupMenu() {
		KMenu menu = new KMenu("File");
		JMenuItem item = menu.add(new JMenuItem("Open"));
		assertTrue(menu.getPopupMenu() instanceof KPopupMenu);
		assertSame(menu, menu.getPopupMenu().getInvoker());
		assertSame(menu.getPopupMenu(), item.getParent());
	}

	@Test
	public void addActionMakesTheItemTypeTheActionAsksFor() {
		// Bound method references on three fresh containers let the same assertions run against
		// each; every apply call appends one more item to that container.
		Function<Action, JMenuItem> popup = new SPopupMenu()::add;
		Function<Action, JMenuItem> menu = new SMenu("Edit")::add;
		Function<Action, JMenuItem> kpopup = new SKPopupMenu()::add;
		for (Function<Action, JMenuItem> add : Arrays.asList(popup, menu, kpopup)) {
			assertEquals(SCheckBoxMenuItem.class,
					add.apply(action("Bold", "selected", Boolean.FALSE)).getClass());
			assertEquals(SMenu.class, add.apply(action("More", "menu", Boolean.FALSE)).getClass());
			assertEquals(SMenuItem.class, add.apply(action("Cut", null, null)).getClass());
			// "selected" wins over "menu"
			Action both = action("Both", "selected", Boolean.TRUE);
			both.putValue("menu", Boolean.TRUE);
			assertEquals(SCheckBoxMenuItem.class, add.apply(both).getClass());
		}
	}

	@Test
	public void menuPclKeepsTextVisibleAndSelectedInStepBothWays() {
		Action a = action("Bold", "selected", Boolean.FALSE);
		// The item comes from add(Action), so the link between item and Action is whatever add
		// installs, not a listener the test attaches.
		JMenuItem item = new SPopupMenu().add(a);

		// Each pair checks both directions: an item setter writes the matching action value, then
		// putting an action value updates the item. Text pairs with Action.NAME, visibility with
		// "visible" and selection with "selected".
		item.setText("Fett");
		assertEquals("Fett", a.getValue(Action.NAME));
		a.putValue(Action.NAME, "Gras");
		assertEquals("Gras", item.getText());

		item.setVisible(false);
		assertEquals(Boolean.FALSE, a.getValue("visible"));
		a.putValue("visible", Boolean.TRUE);
		assertTrue(item.isVisible());

		item.setSelected(true);
		assertEquals(Boolean.TRUE, a.getValue("selected"));
		a.putValue("selected", Boolean.FALSE);
		assertFalse(item.isSelected());

		// Enabled state is checked only from item to action here.
		item.setEnabled(false);
		assertFalse(a.isEnabled());
	}

	@Test
	public void customMappingBlocksAPropertyAndFallsBackForOthers() {
		Map<String, String> map = new HashMap<String, String>();
		// A null target blocks "text" from being copied, "icon" is redirected to another key, and
		// properties absent from the map, such as the action command, keep their default key.
		map.put("text", null);
		map.put("icon", "ToolbarIcon");
		MenuPCL pcl = new MenuPCL(map);
		Action a = action("Name", null, null);
		// The action is set before the listener is registered, so the first property event already
		// has a target.
		pcl.setAction(a);
		SMenuItem item = new SMenuItem();
		item.addPropertyChangeListener(pcl);

		// NAME stays "Name" because the null mapping for "text" stops the copy; the action command
		// below still reaches ACTION_COMMAND_KEY through the fallback.
		item.setText("changed");
		assertEquals("Name", a.getValue(Action.NAME));
		item.setActionCommand("cmd");
		assertEquals("cmd", a.getValue(Action.ACTION_COMMAND_KEY));
	}
}
