/*
 * Metal version of the combo popup menu delegate; it inherits the replacement of the standard menu
 * keyboard helper unchanged.
 */
package so.swing.plaf.metal;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

import so.swing.plaf.basic.BasicKComboPopupUI;

/**
 * The PopupMenu UI delegate for KComboPopup.
 */
public class MetalKComboPopupUI extends BasicKComboPopupUI {

    public static ComponentUI createUI(JComponent x) {
        return new MetalKComboPopupUI();
    }
}
