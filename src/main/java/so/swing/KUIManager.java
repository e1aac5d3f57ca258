package so.swing;

import com.sun.java.swing.plaf.motif.MotifLookAndFeel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * UIManager class for Kernel user interface.
 */
public class KUIManager implements PropertyChangeListener {

	/**
	 * Initialization hook for the UIManager; currently does nothing.
	 */
	public static void initKUIManager() {
	}
	
	/**
	 * If necessary, changes to combo box ui manager
	 * @param oldLAF Previous look and feel
	 * @param newLAF New look and feel
	 */
	private static void changeLookAndFeel(LookAndFeel oldLAF, LookAndFeel newLAF) {
		// Basic is the fallback for any look and feel other than Metal, Motif or Windows.
		String basicPackageName = "so.kernel.client.swing.plaf.basic.";
		String prefix = "Basic";
		if(newLAF.getClass().equals(MetalLookAndFeel.class)) {
			basicPackageName = "so.kernel.client.swing.plaf.metal.";
			prefix = "Metal";
		} else if(newLAF.getClass().equals(MotifLookAndFeel.class)) {
			basicPackageName = "so.kernel.client.swing.plaf.motif.";
			prefix = "Motif";
		} else if(newLAF.getClass().getName().equals("com.sun.java.swing.plaf.windows.WindowsLookAndFeel")) {
			basicPackageName = "so.kernel.client.swing.plaf.windows.";
			prefix = "Windows";
		}
		// Example: under Metal this registers "so.kernel.client.swing.plaf.metal.MetalKComboBoxUI"
		// as the class for the "KComboBoxUI" UI key.
		UIManager.put("KComboBoxUI", basicPackageName + prefix + "KComboBoxUI");
	}

	/**
	 * When look and feel has been changed, changes combo box user interface manager
	 * @param evt Event associates to look and feel changing propery
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		String propertyName = evt.getPropertyName();
		if ("lookAndFeel".equals(propertyName)) {
			// Only the new look and feel is used; the old value is passed on but changeLookAndFeel
			// never reads it.
			changeLookAndFeel((LookAndFeel)evt.getOldValue(), (LookAndFeel)evt.getNewValue());
		}
	}
}
