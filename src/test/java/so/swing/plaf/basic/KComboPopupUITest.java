/*
 * Tests how BasicKComboPopupUI wraps the menu keyboard helper that BasicPopupMenuUI stores and
 * registers with MenuSelectionManager. The first test checks that a second popup UI installation
 * adds no further change listener. The second test uses reflection to take the standard helper out
 * of AppContext, clears the static wrapper and checks that a selection change still runs. It then
 * puts the prior state back in a finally block.
 */
package so.swing.plaf.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.PopupMenuUI;
import javax.swing.plaf.basic.BasicPopupMenuUI;

import org.junit.Test;

import so.swing.plaf.metal.MetalKComboPopupUI;
import sun.awt.AppContext;

public class KComboPopupUITest {

	@Test(timeout = 10000)
	public void installedUiWrapsTheMenuKeyboardHelperOnce() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			MenuSelectionManager msm = MenuSelectionManager.defaultManager();
			JPopupMenu first = new JPopupMenu();
			first.setUI((PopupMenuUI) MetalKComboPopupUI.createUI(first));
			// Count taken after the first installation; installing for the second popup must leave
			// it unchanged.
			int listeners = msm.getChangeListeners().length;
			JPopupMenu second = new JPopupMenu();
			second.setUI((PopupMenuUI) MetalKComboPopupUI.createUI(second));
			assertEquals(listeners, msm.getChangeListeners().length);
			assertTrue(first.getUI() instanceof BasicKComboPopupUI);
		});
	}

	@Test(timeout = 10000)
	public void menuSelectionStillWorksWhenNoStandardHelperIsFound() throws Exception {
		Field key = BasicPopupMenuUI.class.getDeclaredField("MENU_KEYBOARD_HELPER_KEY");
		Field wrapper = BasicKComboPopupUI.class.getDeclaredField("_menuKeyboardHelper");
		key.setAccessible(true);
		wrapper.setAccessible(true);
		// remove returns the stored helper, or null when none was stored; the finally block puts
		// back only a non-null one.
		Object helper = AppContext.getAppContext().remove(key.get(null));
		Object installed = wrapper.get(null);
		// Clearing the static wrapper makes updatePopupMenuListener build a new one while no
		// standard helper is present.
		wrapper.set(null, null);
		MenuSelectionManager msm = MenuSelectionManager.defaultManager();
		try {
			BasicKComboPopupUI.updatePopupMenuListener();
			// A selection change notifies the change listeners, including the new wrapper; the
			// test passes if that throws nothing.
			msm.setSelectedPath(null);
		} finally {
			// Unregisters whatever wrapper the call installed, then restores the previous wrapper
			// and helper so later tests see the original state.
			if (wrapper.get(null) != null) {
				msm.removeChangeListener((ChangeListener) wrapper.get(null));
			}
			wrapper.set(null, installed);
			if (helper != null) {
				AppContext.getAppContext().put(key.get(null), helper);
			}
		}
	}
}
