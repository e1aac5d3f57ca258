/*
 * Tests that an SButton built from an Action uses the action's TOOLBAR_ICON rather than its
 * SMALL_ICON. It also checks that the button keeps the action's "visible" value and its toolbar
 * icon in step both ways: button setters write into the action, and action changes reach the
 * button.
 */
package so.swing.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.junit.Test;

public class ToolbarSButtonTest {

	/**
	 * Each call creates a new blank icon, so assertSame tells them apart.
	 */
	private static Icon icon(int size) {
		return new ImageIcon(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB));
	}

	private static Action action() {
		return new AbstractAction("Tool") {
			public void actionPerformed(ActionEvent e) {
			}
		};
	}

	@Test
	public void takesToolbarIconAtConstructionAndOnChange() {
		Icon small = icon(16);
		Icon toolbar = icon(24);
		Action a = action();
		a.putValue(Action.SMALL_ICON, small);
		a.putValue(SButton.TOOLBAR_ICON, toolbar);

		SButton button = new SButton(a);
		// With both keys set, the constructor takes the toolbar icon.
		assertSame(toolbar, button.getIcon());

		Icon other = icon(32);
		a.putValue(SButton.TOOLBAR_ICON, other);
		assertSame(other, button.getIcon());
		// SMALL_ICON changes never reach the toolbar button
		a.putValue(Action.SMALL_ICON, icon(8));
		assertSame(other, button.getIcon());
	}

	@Test
	public void keepsVisibleAndIconInStepWithAction() {
		Action a = action();
		SButton button = new SButton(a);

		button.setVisible(false);
		// setVisible on the button writes the new state back into the action under "visible".
		assertEquals(Boolean.FALSE, a.getValue("visible"));
		a.putValue("visible", Boolean.TRUE);
		assertEquals(true, button.isVisible());
		a.putValue("visible", Boolean.FALSE);
		assertFalse(button.isVisible());

		Icon set = icon(20);
		button.setIcon(set);
		// setIcon stores the icon back into the action under TOOLBAR_ICON.
		assertSame(set, a.getValue(SButton.TOOLBAR_ICON));
	}
}
