package so.swing.plaf.synth;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

import so.swing.plaf.basic.BasicKComboBoxUI;

/**
 * KComboBox UI under Synth (Nimbus, GTK): the Basic KComboBox UI.
 */
public class SynthKComboBoxUI extends BasicKComboBoxUI {

    /**
     * A new delegate is returned for each component; none is shared.
     */
    public static ComponentUI createUI(JComponent c) {
        // Swing's UI defaults, Nimbus and GTK among them, call this static method by reflection on
        // this class.
        return new SynthKComboBoxUI();
    }
}
