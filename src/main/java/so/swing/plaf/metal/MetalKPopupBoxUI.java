/*
 * Metal counterpart of the popup box UI: it builds a BasicKComboPopupAdvanced as the popup, passes
 * the KPopupBox editor to it at install, and passes each later popupEditor change on after the
 * Metal listener has handled the event.
 */
package so.swing.plaf.metal;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.ComboPopup;

import so.swing.KPopupBox;
import so.swing.PopupEditor;
import so.swing.plaf.basic.BasicKComboPopupAdvanced;

public class MetalKPopupBoxUI extends MetalKComboBoxUI {

    public static ComponentUI createUI(JComponent c) {
        return new MetalKPopupBoxUI();
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        // The component c must be a KPopupBox; a null editor leaves the popup without one.
        PopupEditor pEditor = ((KPopupBox) c).getPopupEditor();
        if (pEditor != null) {
            ((BasicKComboPopupAdvanced) popup).setPopupEditor(pEditor);
        }
    }

    @Override
    protected ComboPopup createPopup() {
        return new BasicKComboPopupAdvanced(comboBox);
    }

    @Override
    public PropertyChangeListener createPropertyChangeListener() {
        return new MetalPopupPropertyChangeHandler();
    }

    public class MetalPopupPropertyChangeHandler extends MetalKComboBoxUI.MetalPropertyChangeListener {

        public void propertyChange(PropertyChangeEvent e) {
            // The Metal handling runs first; a null new value is ignored by setPopupEditor, so the
            // previous editor stays.
            super.propertyChange(e);
            String propertyName = e.getPropertyName();
            if ("popupEditor".equals(propertyName)) {
                ((BasicKComboPopupAdvanced) popup).setPopupEditor(
                        (PopupEditor) e.getNewValue());
            }
        }
    }
}
