package so.swing.plaf.motif;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

import so.swing.plaf.basic.BasicKPopupBoxUI;

/**
 * KPopupBox UI under Motif: the Basic KPopupBox UI.
 */
public class MotifKPopupBoxUI extends BasicKPopupBoxUI {

    /**
     * A new delegate is returned for each component; none is shared.
     */
    public static ComponentUI createUI(JComponent c) {
        // Swing's UI defaults call this static method by reflection on this class to make the
        // delegate.
        return new MotifKPopupBoxUI();
    }
}
