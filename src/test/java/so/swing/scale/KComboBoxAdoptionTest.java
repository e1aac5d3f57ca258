/*
 * Checks that, under Metal, building ScaleManager's container iterator for a KComboBox records one
 * combo popup and two buttons as the combo's adopted children.
 */
package so.swing.scale;

import static org.junit.Assert.assertEquals;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.Test;

import so.swing.KComboBox;
import so.util.WeakCollection;

public class KComboBoxAdoptionTest {

    /**
     * ScaleManager reads the popup and wizard button from BasicKComboBoxUI's own fields, so the
     * Metal UI must keep them there.
     */
    @Test(timeout = 20000)
    public void metalComboBoxAdoptsPopupWizardAndArrowButtons() throws Exception {
        UIManager.setLookAndFeel(new MetalLookAndFeel());
        SwingUtilities.invokeAndWait(() -> {
            KComboBox combo = new KComboBox(new Object[] {"a"});
            // The iterator itself is discarded; the test reads the adoption recorded for the combo
            // afterwards.
            ScaleManager.getContainerIterator(combo);
            WeakCollection adopted = ComponentAdoption.getAdoptedChildren(combo);
            int popups = 0;
            int buttons = 0;
            // Counts adopted children by type; the combo is never shown and its wizard support
            // stays off, yet two buttons are expected.
            for (int i = 0; i < adopted.size(); i++) {
                Object child = adopted.get(i);
                popups += child instanceof ComboPopup ? 1 : 0;
                buttons += child instanceof JButton ? 1 : 0;
            }
            assertEquals(1, popups);
            assertEquals(2, buttons);
        });
    }
}
