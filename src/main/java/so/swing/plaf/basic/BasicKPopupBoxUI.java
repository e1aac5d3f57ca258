/*
 * Combo box UI that uses a BasicKComboPopupAdvanced as its popup and keeps that popup's editor in
 * step with the KPopupBox popupEditor property, once at install and then on each change of the
 * property.
 */
package so.swing.plaf.basic;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.ComboPopup;

import so.swing.KPopupBox;
import so.swing.PopupEditor;

/**
 * Base PopupBoxUI implementation.
 */
public class BasicKPopupBoxUI extends BasicKComboBoxUI {

    public static ComponentUI createUI(JComponent c) {
        return new BasicKPopupBoxUI();
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        // The cast below relies on popup having come from createPopup; a null editor leaves the
        // popup without one.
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
    protected PropertyChangeListener createPropertyChangeListener() {
        return new PopupPropertyChangeHandler();
    }

    public class PopupPropertyChangeHandler
            extends BasicKComboBoxUI.PropertyChangeHandler {

        public void propertyChange(PropertyChangeEvent e) {
            super.propertyChange(e);
            String propertyName = e.getPropertyName();
            // setPopupEditor ignores a null new value, so clearing the property keeps the old
            // editor in the popup.
            if ("popupEditor".equals(propertyName)) {
                ((BasicKComboPopupAdvanced) popup).setPopupEditor((PopupEditor) e.getNewValue());
            }
        }
    }
}
