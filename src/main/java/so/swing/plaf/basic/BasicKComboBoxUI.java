package so.swing.plaf.basic;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;

import so.swing.KComboBox;
import so.swing.Wizard;

/**
 * ComboBoxUI of KComboBox: adds the wizard button and the table view in the popup.
 *
 * popup, comboBox and arrowButton hide the fields of BasicComboBoxUI, which keep the same values:
 * ScaleManager reads them from this class by reflection.
 */
public class BasicKComboBoxUI extends BasicComboBoxUI {

    protected ComboPopup popup;

    protected KComboBox comboBox;

    protected JButton arrowButton;

    /**
     * Shown while the combo box has wizard support on and a wizard set.
     */
    protected JButton wizardButton;

    private final WizardHandler wizardHandler = new WizardHandler();

    public static ComponentUI createUI(JComponent c) {
        return new BasicKComboBoxUI();
    }

    @Override
    public void installUI(JComponent c) {
        // Set first: super.installUI calls createPopup, which subclasses build from comboBox.
        comboBox = (KComboBox) c;
        super.installUI(c);
        // Copies the popup that super.installUI created into the field hidden here, so subclasses
        // and reflection see it.
        popup = super.popup;
    }

    @Override
    protected ComboPopup createPopup() {
        return new BasicKComboPopup(comboBox);
    }

    @Override
    protected PropertyChangeListener createPropertyChangeListener() {
        return new PropertyChangeHandler();
    }

    @Override
    protected void installComponents() {
        super.installComponents();
        // super.installComponents creates the arrow button, so it can only be copied after that
        // call.
        arrowButton = super.arrowButton;
        wizardButton = createWizardButton();
        wizardButton.addActionListener(wizardHandler);
        // Added to the combo box so the layout manager can place it; updateWizardButton then hides
        // it unless support is on and a wizard is set.
        comboBox.add(wizardButton);
        updateWizardButton();
    }

    @Override
    protected void uninstallComponents() {
        // Also detaches from the current wizard, which keeps this handler once the button has been
        // used.
        wizardButton.removeActionListener(wizardHandler);
        if (comboBox.getWizard() != null) {
            comboBox.getWizard().removeActionListener(wizardHandler);
        }
        super.uninstallComponents();
        arrowButton = null;
        wizardButton = null;
    }

    protected JButton createWizardButton() {
        JButton button = new JButton("...");
        button.setMargin(new Insets(0, 1, 0, 1));
        button.setFocusable(false);
        return button;
    }

    /**
     * Shows the wizard button only while wizard support is on and a wizard is set.
     */
    protected void updateWizardButton() {
        wizardButton.setVisible(comboBox.isWizardSupport() && comboBox.getWizard() != null);
        wizardButton.setEnabled(comboBox.isEnabled());
        // Visibility changes the width the combo box needs, so the cached minimum size has to be
        // recomputed.
        isMinimumSizeDirty = true;
        comboBox.revalidate();
    }

    /**
     * The visible wizard button is square, as high as the current value area.
     */
    private int getWizardButtonWidth() {
        if (wizardButton == null || !wizardButton.isVisible()) {
            return 0;
        }
        Insets insets = getInsets();
        // Uses the current height, so the width follows the combo box as it is resized.
        return comboBox.getHeight() - (insets.top + insets.bottom);
    }

    @Override
    protected Rectangle rectangleForCurrentValue() {
        Rectangle r = super.rectangleForCurrentValue();
        int width = getWizardButtonWidth();
        // Room for the button is taken at the trailing side: on the right in left-to-right,
        // otherwise on the left, where the value area shifts right.
        r.width -= width;
        if (!comboBox.getComponentOrientation().isLeftToRight()) {
            r.x += width;
        }
        return r;
    }

    @Override
    public Dimension getMinimumSize(JComponent c) {
        Dimension size = super.getMinimumSize(c);
        if (wizardButton != null && wizardButton.isVisible()) {
            // Adds a square button as wide as the minimum height inside the insets, matching
            // getWizardButtonWidth.
            size.width += size.height - (getInsets().top + getInsets().bottom);
        }
        return size;
    }

    @Override
    protected LayoutManager createLayoutManager() {
        return new KComboBoxLayoutManager();
    }

    /**
     * Lays out the combo box as usual, then puts the wizard button between the current value
     * and the arrow button.
     */
    public class KComboBoxLayoutManager extends ComboBoxLayoutManager {

        @Override
        public void layoutContainer(Container parent) {
            super.layoutContainer(parent);
            int width = getWizardButtonWidth();
            if (width > 0) {
                Rectangle r = rectangleForCurrentValue();
                // The button goes just past the shrunk value area on its trailing side, so it sits
                // before the arrow button.
                int x = comboBox.getComponentOrientation().isLeftToRight() ? r.x + r.width
                        : r.x - width;
                wizardButton.setBounds(x, r.y, width, r.height);
            }
        }
    }

    public class PropertyChangeHandler extends BasicComboBoxUI.PropertyChangeHandler {

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            super.propertyChange(e);
            String propertyName = e.getPropertyName();
            // A replaced wizard may still hold the handler from an earlier opening; dropping it
            // keeps the old wizard from selecting items.
            if ("Wizard".equals(propertyName) && e.getOldValue() != null) {
                ((Wizard) e.getOldValue()).removeActionListener(wizardHandler);
            }
            if ("WizardSupport".equals(propertyName) || "Wizard".equals(propertyName)
                    || "enabled".equals(propertyName)) {
                updateWizardButton();
            }
        }
    }

    /**
     * The wizard button hands the current item to the wizard and shows it; when the wizard fires,
     * the combo box stops listening and selects the wizard's item.
     */
    private class WizardHandler implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            Wizard wizard = comboBox.getWizard();
            if (wizard == null) {
                return;
            }
            if (e.getSource() == wizardButton) {
                // An editable combo box may hold typed text that is not yet selected, so the
                // editor's item is passed instead.
                Object item = comboBox.isEditable() ? comboBox.getEditor().getItem()
                        : comboBox.getSelectedItem();
                // Registered again on each opening, so a wizard set later also reports back,
                // and only once.
                wizard.removeActionListener(this);
                wizard.addActionListener(this);
                wizard.setItem(item);
                wizard.show();
            } else {
                // Any other source is the wizard firing; listening stops until the next opening.
                wizard.removeActionListener(this);
                comboBox.setSelectedItem(wizard.getItem());
            }
        }
    }
}
