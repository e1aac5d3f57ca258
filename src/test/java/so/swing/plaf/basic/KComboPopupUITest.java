package so.swing.plaf.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.plaf.PopupMenuUI;

import org.junit.Test;

import so.swing.plaf.metal.MetalKComboPopupUI;

public class KComboPopupUITest {

	@Test(timeout = 10000)
	public void installedUiWrapsTheMenuKeyboardHelperOnce() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			MenuSelectionManager msm = MenuSelectionManager.defaultManager();
			JPopupMenu first = new JPopupMenu();
			first.setUI((PopupMenuUI) MetalKComboPopupUI.createUI(first));
			int listeners = msm.getChangeListeners().length;
			JPopupMenu second = new JPopupMenu();
			second.setUI((PopupMenuUI) MetalKComboPopupUI.createUI(second));
			assertEquals(listeners, msm.getChangeListeners().length);
			assertTrue(first.getUI() instanceof BasicKComboPopupUI);
		});
	}
}
