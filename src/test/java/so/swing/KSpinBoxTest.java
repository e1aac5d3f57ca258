/*
 * Drives KSpinBox through its ActionMap actions and its text editor on the event thread. It checks
 * stepping, wrapping only when reiterate is on, an empty model, typed numbers in a
 * NumberSpinBoxModel, and the Metal focus border.
 */
package so.swing;

import static org.junit.Assert.assertEquals;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.Test;

import so.swing.model.NumberSpinBoxModel;

public class KSpinBoxTest {

    /**
     * Calls the bound action directly, with no key event, so the box needs neither focus nor a
     * window.
     */
    private static void perform(KSpinBox spin, String actionKey) {
        spin.getActionMap().get(actionKey).actionPerformed(
                new ActionEvent(spin, ActionEvent.ACTION_PERFORMED, actionKey));
    }

    @Test(timeout = 20000)
    public void upAndDownActionsMoveTheSelection() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            KSpinBox spin = new KSpinBox(new Object[] {"a", "b", "c"});
            assertEquals("a", spin.getSelectedItem());
            // "selectPrevious" moves forward through the list, from a to b. Two more steps end on
            // c, so without reiterate the selection stops at the end instead of wrapping.
            perform(spin, "selectPrevious");
            assertEquals("b", spin.getSelectedItem());
            perform(spin, "selectPrevious");
            perform(spin, "selectPrevious");
            assertEquals("c", spin.getSelectedItem());
            perform(spin, "selectNext");
            perform(spin, "selectNext");
            perform(spin, "selectNext");
            assertEquals("a", spin.getSelectedItem());
            // With reiterate on, selectNext from the first item wraps to the last item, c.
            spin.setReiterate(true);
            perform(spin, "selectNext");
            assertEquals("c", spin.getSelectedItem());
        });
    }

    @Test(timeout = 20000)
    public void endOnAnEmptyBoxSelectsNothing() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            KSpinBox spin = new KSpinBox(new Object[0]);
            // On an empty model the end action leaves the selection null instead of failing.
            perform(spin, "endPassThrough");
            assertEquals(null, spin.getSelectedItem());
        });
    }

    @Test(timeout = 20000)
    public void typedNumberIsSelectedOnEnter() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            KSpinBox spin = new KSpinBox(new NumberSpinBoxModel(0, 10));
            spin.setEditable(true);
            JTextField field = (JTextField) spin.getEditor().getEditorComponent();
            assertEquals(field, spin.getEditor().getEditorComponent());

            field.setText("7");
            // postActionEvent fires the field's action as pressing Enter would.
            field.postActionEvent();
            assertEquals(7, spin.getSelectedItem());
            assertEquals(7, spin.getSelectedIndex());
            assertEquals(7, spin.getEditor().getItem());

            // Spinning starts from the typed text, not from the last selection.
            field.setText("3");
            perform(spin, "selectPrevious");
            // Starting from the typed 3, one selectPrevious gives 4, and the new value is written
            // back into the field.
            assertEquals(4, spin.getSelectedItem());
            assertEquals("4", field.getText());

            field.setText("99");
            field.postActionEvent();
            // 99 is above the model's maximum and is expected to select 10.
            assertEquals(10, spin.getSelectedItem());
        });
    }

    @Test(timeout = 20000)
    public void focusedSpinBoxGetsTheMetalFocusRing() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Overrides hasFocus so that the border paints its focused state without real keyboard
            // focus.
            KSpinBox spin = new KSpinBox(new Object[] {"a"}) {
                public boolean hasFocus() {
                    return true;
                }
            };
            new JPanel().add(spin);
            BufferedImage out = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
            Graphics g = out.getGraphics();
            new KSpinBox.MetalBorder().paintBorder(spin, g, 0, 0, 40, 20);
            g.dispose();
            // A pixel just inside the left edge, at mid-height, must be the Metal focus colour.
            assertEquals(MetalLookAndFeel.getFocusColor().getRGB(), out.getRGB(2, 10));
        });
    }
}
