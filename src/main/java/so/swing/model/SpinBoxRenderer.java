/*
 * Supplies the component that draws one value of a KSpinBox.
 */
package so.swing.model;

import java.awt.Component;

import so.swing.KSpinBox;

public interface SpinBoxRenderer {

	public Component getComponent(KSpinBox spinBox, Object value);
}
