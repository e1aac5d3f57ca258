/*
 * Renders a spin box value with one reused label that shows the value's toString text in the spin
 * box's font.
 */
package so.swing.model;

import java.awt.Component;

import javax.swing.JLabel;

import so.swing.KSpinBox;

public class DefaultSpinBoxRenderer extends JLabel implements SpinBoxRenderer {

	public DefaultSpinBoxRenderer(){
	  // Opaque, so the label paints its own background.
	  setOpaque(true);
	}

	/**
	 * @see so.swing.model.SpinBoxRenderer#getComponent(KSpinBox, Object)
	 */
	public Component getComponent(KSpinBox spinBox, Object value) {
		// A null value is shown as a single space.
		if ( value != null ){
			setText( value.toString() );
		}else
			setText( " " );

		// apply font
		setFont( spinBox.getFont() );

		return this;
	}

}
