package so.swing.model;

import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * Default spin box editor: a text field that commits on Enter.
 *
 * The combo box editor already has every method a spin box needs. getItem returns the original
 * object while its text is unchanged, otherwise the typed value (converted through the original
 * type's valueOf when it can be, else the text).
 */
public class DefaultSpinBoxEditor extends BasicComboBoxEditor implements SpinBoxEditor {
}
