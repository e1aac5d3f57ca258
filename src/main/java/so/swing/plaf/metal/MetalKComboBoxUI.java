package so.swing.plaf.metal;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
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

    /**
     * Metal's arrow button keeps its own width rather than a square.
     */
    @Override
    protected void installDefaults() {
        super.installDefaults();
        // Set after super.installDefaults so no value it loads can override false.
        squareButton = false;
    }

    private static boolean usingOcean() {
        return MetalLookAndFeel.getCurrentTheme() instanceof OceanTheme;
    }

    /**
     * Under Ocean the current value gets Metal's double frame.
     */
    @Override
    public void paintCurrentValueBackground(Graphics g, Rectangle bounds, boolean hasFocus) {
        super.paintCurrentValueBackground(g, bounds, hasFocus);
        if (usingOcean()) {
            g.setColor(MetalLookAndFeel.getControlDarkShadow());
            // drawRect covers width+1 pixels, so this frame spans x to x+width, one column past
            // bounds; the inner frame spans x+1 to x+width-1.
            g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height - 1);
            g.setColor(MetalLookAndFeel.getControlShadow());
            g.drawRect(bounds.x + 1, bounds.y + 1, bounds.width - 2, bounds.height - 3);
        }
    }

    /**
     * Under Ocean the value is painted inside the frame, as high as the arrow button's inner
     * area.
     */
    @Override
    public void paintCurrentValue(Graphics g, Rectangle bounds, boolean hasFocus) {
        if (usingOcean()) {
            Insets insets = arrowButton.getInsets();
            // For example, bounds (0,0,100,20) with button insets of 3 top and bottom become
            // (2,3,97,14): 2 in from the left edge and 1 short of the right.
            bounds = new Rectangle(bounds.x + 2, bounds.y + insets.top, bounds.width - 3,
                    bounds.height - (insets.top + insets.bottom));
        }
        super.paintCurrentValue(g, bounds, hasFocus);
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
        if (usingOcean()) {
            // Called again when "editable" changes, so the setting follows the current state.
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
            // arrowButton is null before installComponents and after uninstall, when no button
            // exists to update.
            if ("editable".equals(e.getPropertyName()) && arrowButton != null) {
                updateButtonForOcean(arrowButton);
            }
        }
    }
}
