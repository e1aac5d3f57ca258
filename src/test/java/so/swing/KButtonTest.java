/*
 * These tests build KButton and SButton directly, without a window, and check their icons,
 * preferred size and flags. A click must reach an overridden actionPerformed, a passed listener or
 * the method named in a HookAction. The calls list records, in order, what ran.
 */
package so.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;

import org.junit.Test;

import so.swing.actions.HookAction;

public class KButtonTest {

	private final List<String> calls = new ArrayList<String>();

	@Test
	public void okButtonBuildsWithFallbackImageAndFiresItsAction() {
		// The counter is a one-element array so the anonymous subclass can increment it from
		// inside the enclosing method.
		final int[] pressed = {0};
		KButton button = new KButton(KButton.OK) {
			@Override
			public void actionPerformed() {
				pressed[0]++;
			}
		};
		Icon icon = button.getIcon();
		assertNotNull("fallback image", icon);
		assertNotNull(button.getRolloverIcon());
		// The preferred size is the icon size plus 2 in each dimension.
		assertEquals(new Dimension(icon.getIconWidth() + 2, icon.getIconHeight() + 2),
				button.getPreferredSize());
		assertEquals("OK", button.getActionCommand());
		assertFalse(button.isOpaque());
		button.doClick();
		assertEquals(1, pressed[0]);

		// The last constructor argument, "store", is the action command that the listener
		// receives.
		KButton withListener = new KButton("Save", "Store", e -> calls.add(e.getActionCommand()),
				"store");
		withListener.doClick();
		assertEquals("[store]", calls.toString());
	}

	@Test
	public void iconsClearedWithNullLeaveTheButtonWithoutThem() {
		KButton button = new KButton(KButton.OK);
		button.setPressedIcon(null);
		button.setRolloverIcon(null);
		button.setDisabledIcon(null);
		button.setIcon((Icon) null);
		assertNull(button.getIcon());
		assertNull(button.getRolloverIcon());
	}

	/**
	 * HookAction finds this package-private method by the name "hooked" and calls it with the
	 * click's event.
	 */
	void hooked(ActionEvent e) {
		calls.add("hooked");
	}

	@Test
	public void sButtonFromHookActionCallsHookAndWritesVisibleBack() {
		HookAction action = new HookAction("Run", this, "hooked");
		SButton button = new SButton(action);
		button.doClick();
		assertEquals("[hooked]", calls.toString());

		// Visibility is bound both ways. Hiding the button stores FALSE under the action's
		// "visible" key, and putting TRUE there shows the button again.
		button.setVisible(false);
		assertEquals(Boolean.FALSE, action.getValue("visible"));
		action.putValue("visible", Boolean.TRUE);
		assertTrue(button.isVisible());
	}

	@Test
	public void sButtonNamedByActionTakesImagesAndLongDescription() {
		HookAction action = new HookAction("Run", this, "hooked");
		// The "sbtn.name" value selects the button's images, and LONG_DESCRIPTION becomes its
		// tooltip.
		action.putValue("sbtn.name", "Save");
		action.putValue(Action.LONG_DESCRIPTION, "Store it");
		SButton button = new SButton(action);
		assertNotNull(button.getIcon());
		assertEquals("Store it", button.getToolTipText());
		assertFalse(button.isBorderPainted());
	}
}
