package so.swing.plaf.metal;

import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalComboBoxButton;
import javax.swing.plaf.metal.MetalComboBoxEditor;
import javax.swing.plaf.metal.MetalComboBoxIcon;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.OceanTheme;

import so.swing.plaf.basic.BasicKComboBoxUI;

/**
 * KComboBox UI under Metal: the Basic KComboBox UI with Metal's arrow button and editor.
 */
public class MetalKComboBoxUI extends BasicKComboBoxUI {

    public static ComponentUI createUI(JComponent c) {
        return new MetalKComboBoxUI();
    }

    @Override
    protected ComboBoxEditor createEditor() {
        return new MetalComboBoxEditor.UIResource();
    }

    /**
     * The button shows only the icon: the current value is painted by the combo box, left of
     * the button.
     */
    @Override
    protected JButton createArrowButton() {
        JButton button = new MetalComboBoxButton(comboBox, new MetalComboBoxIcon(), true,
                currentValuePane, listBox);
        button.setMargin(new Insets(0, 1, 1, 3));
        updateButtonForOcean(button);
        return button;
    }

    /**
     * Ocean paints the focus of a non-editable combo box itself, so the button paints it only
     * while the combo box is editable.
     */
    private void updateButtonForOcean(JButton button) {
        if (MetalLookAndFeel.getCurrentTheme() instanceof OceanTheme) {
            button.setFocusPainted(comboBox.isEditable());
        }
    }

    @Override
    public PropertyChangeListener createPropertyChangeListener() {
        return new MetalPropertyChangeListener();
    }

    public class MetalPropertyChangeListener extends BasicKComboBoxUI.PropertyChangeHandler {

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            super.propertyChange(e);
            if ("editable".equals(e.getPropertyName()) && arrowButton != null) {
                updateButtonForOcean(arrowButton);
            }
        }
    }
}
